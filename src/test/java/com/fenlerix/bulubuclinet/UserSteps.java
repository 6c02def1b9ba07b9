package com.fenlerix.bulubuclinet;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** What a user does on the screens, done through the app's own views, menus and intents. */
final class UserSteps {

    private UserSteps() {
    }

    /** The launcher screen, after the update log's OK if it shows, with the operation hint already seen. */
    @SuppressWarnings("unchecked")
    static ActivityController<Main2Activity> launch() throws Exception {
        freshDatabase();
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putBoolean("isOperationHintShowed", true).commit();
        ActivityController<Main2Activity> controller =
                (ActivityController<Main2Activity>) start(AppLaunch.launchIntent());
        if (dialog() != null) pressDialog(AlertDialog.BUTTON_POSITIVE);
        return controller;
    }

    /** Each test has its own app data; the helper singleton would outlive it in the sandbox. */
    static void freshDatabase() {
        ReflectionHelpers.setStaticField(DataBaseHelper.class, "instance", null);
    }

    static ActivityController<? extends Activity> start(Intent intent) throws Exception {
        Class<? extends Activity> type =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        idle();
        return controller;
    }

    /** Follows the intent that the screen started: it pauses, and the next screen starts. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> ActivityController<T> follow(ActivityController<? extends Activity> from) throws Exception {
        Intent next = shadowOf(from.get()).getNextStartedActivity();
        from.pause().stop();
        return (ActivityController<T>) start(next);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static AlertDialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? (AlertDialog) dialog : null;
    }

    /** The first view of the given type in the open dialog. */
    static <V extends View> V inDialog(Class<V> type) {
        return find(dialog().getWindow().getDecorView(), type);
    }

    private static <V extends View> V find(View view, Class<V> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                V found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Types a name into the open dialog and accepts it. */
    static void answer(String text) {
        inDialog(EditText.class).setText(text);
        pressDialog(AlertDialog.BUTTON_POSITIVE);
    }

    /** Every text that the open dialog shows, buttons aside. */
    static String dialogText() {
        return AppLaunch.texts(dialog().getWindow().getDecorView());
    }

    static void pressDialog(int which) {
        dialog().getButton(which).performClick();
        idle();
    }

    static boolean menu(Toolbar toolbar, int id) {
        idle();
        boolean done = toolbar.getMenu().performIdentifierAction(id, 0);
        idle();
        return done;
    }

    /** The Back key, pressed and released. */
    static void back(Activity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
    }

    static void tap(Activity activity, int position) {
        ListView list = activity.findViewById(R.id.list);
        list.performItemClick(null, position, position);
        idle();
    }

    static void longPress(Activity activity, int position) {
        ListView list = activity.findViewById(R.id.list);
        list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
        idle();
    }

    /** The second column of each listed row: the name or excerpt shown. */
    static List<String> rows(Activity activity) {
        ListView list = activity.findViewById(R.id.list);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            rows.add(((Item) list.getItemAtPosition(i)).getItem_02());
        }
        return rows;
    }
}
