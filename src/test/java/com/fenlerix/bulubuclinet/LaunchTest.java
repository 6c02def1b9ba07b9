/*
 * Starts the app from its launcher intent and checks the root list screen's title and its
 * empty-list view. It also checks that the update log dialog appears on the first launch but not
 * again once its OK has been pressed.
 */
package com.fenlerix.bulubuclinet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void launcherOpensTheEmptyRootWithTheUpdateLogOnce() throws Exception {
        Main2Activity activity = (Main2Activity) AppLaunch.launch();
        assertEquals(activity.getString(R.string.app_name), activity.getSupportActionBar().getTitle());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.listComment).getVisibility());
        AlertDialog log = UserSteps.dialog();
        assertNotNull(log);
        assertEquals(activity.getString(R.string.update_log_message),
                ((TextView) log.findViewById(android.R.id.message)).getText().toString());

        UserSteps.pressDialog(AlertDialog.BUTTON_POSITIVE);
        // Clears the recorded dialogs so that the null check below sees only what the second
        // launch opens.
        ShadowDialog.reset();
        AppLaunch.launch();
        assertNull(UserSteps.dialog());
    }
}
