package com.fenlerix.bulubuclinet;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start: does the host's part under Robolectric. It asks the package manager for the app's
 * launch intent, starts that activity to resumed and prints what the screen shows. Run it with
 * mvn -q test -Dtest=AppLaunch
 */
@RunWith(RobolectricTestRunner.class)
public class AppLaunch {

    /** The intent that the package manager gives for starting the app. */
    static Intent launchIntent() {
        Context context = RuntimeEnvironment.getApplication();
        return context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
    }

    /** Starts the activity that the launch intent names, to resumed. */
    static Activity launch() throws Exception {
        return UserSteps.start(launchIntent()).get();
    }

    @Test
    public void start() throws Exception {
        Activity activity = launch();
        System.out.println("activity: " + activity.getClass().getSimpleName());
        System.out.println("title: " + ((AppCompatActivity) activity).getSupportActionBar().getTitle());
        ListView list = activity.findViewById(R.id.list);
        for (int i = 0; i < list.getCount(); i++) {
            Item item = (Item) list.getItemAtPosition(i);
            System.out.println("row: " + item.getItem_01() + " | " + item.getItem_02() + " | " + item.getItem_03());
        }
        TextView comment = activity.findViewById(R.id.listComment);
        if (comment.getVisibility() == View.VISIBLE) System.out.println("list: " + comment.getText());
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) System.out.println("dialog: " + texts(dialog.getWindow().getDecorView()));
        }
    }

    static String texts(View view) {
        if (view instanceof TextView && !(view instanceof Button)) {
            CharSequence text = ((TextView) view).getText();
            return text.length() > 0 ? text + " " : "";
        }
        StringBuilder builder = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                builder.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return builder.toString();
    }
}
