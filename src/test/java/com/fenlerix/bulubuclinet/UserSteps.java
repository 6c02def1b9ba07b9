package com.fenlerix.bulubuclinet;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.widget.ListView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** What a user does on the screens, done through the app's own views, menus and intents. */
final class UserSteps {

    private UserSteps() {
    }

    /** The launcher screen, after the update log's OK, with the operation hint already seen. */
    @SuppressWarnings("unchecked")
    static ActivityController<Main2Activity> launch() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putBoolean("isOperationHintShowed", true).commit();
        ActivityController<Main2Activity> controller = (ActivityController<Main2Activity>) start(
                RuntimeEnvironment.getApplication().getPackageManager()
                        .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName()));
        pressDialog(AlertDialog.BUTTON_POSITIVE);
        return controller;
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
