/*
 * Exercises the folder picker that opens after move or copy is chosen in a list's edit menu.
 * Helpers build a root holding folders Dest and Src, with Sub and a note inside Src. They then
 * check every item in Src and follow the started intent into the picker, and applyToDest also
 * chooses Dest, presses the top-right button and follows back to the list. Tests cover moving,
 * copying, refusing a move into the moved folder or below it, which picker rows are enabled and
 * dimmed, Back navigation, creating a folder and cancelling.
 */
package com.fenlerix.bulubuclinet;

import static com.fenlerix.bulubuclinet.FolderListTest.createFolder;
import static com.fenlerix.bulubuclinet.FolderListTest.editMenu;
import static com.fenlerix.bulubuclinet.FolderListTest.sorted;
import static com.fenlerix.bulubuclinet.UserSteps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class PickerTest {

    /** Root: folders Dest and Src; Src holds folder Sub and a note "hello". The list shows Src. */
    static ActivityController<Main2Activity> sourceFolder() throws Exception {
        ActivityController<Main2Activity> list = launch();
        createFolder(list.get(), "Dest");
        createFolder(list.get(), "Src");
        tap(list.get(), rows(list.get()).indexOf("Src"));
        createFolder(list.get(), "Sub");
        return EditorTest.note(list, "hello");
    }

    /** Checks every item, picks the action in the edit menu and follows into the picker. */
    static ActivityController<Main3Activity> pickAll(ActivityController<Main2Activity> list, int action) throws Exception {
        // The long press starts checking with the first row; a second row, when present, is tapped
        // to check it too, so Src's two items end up checked.
        longPress(list.get(), 0);
        if (rows(list.get()).size() > 1) tap(list.get(), 1);
        assertTrue(editMenu(list.get(), action));
        return follow(list);
    }

    /** Checks all in Src, picks the action, chooses Dest and applies it: the list comes back. */
    static ActivityController<Main2Activity> applyToDest(int action, String label, String toast) throws Exception {
        ActivityController<Main3Activity> picker = pickAll(sourceFolder(), action);
        assertEquals(label, ((Button) picker.get().findViewById(R.id.buttonTopRight)).getText().toString());
        // Tapping a folder row in the picker enters it, so the applied target is the folder
        // currently shown.
        tapRow(picker, "Dest");
        picker.get().findViewById(R.id.buttonTopRight).performClick();
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        // After applying, the picker starts the list screen again, showing the source folder.
        return follow(picker);
    }

    static void tapRow(ActivityController<Main3Activity> picker, String name) {
        tap(picker.get(), rows(picker.get()).indexOf(name));
    }

    static String openNote(ActivityController<Main2Activity> list, String name) throws Exception {
        tap(list.get(), rows(list.get()).indexOf(name));
        ActivityController<MainActivity> editor = follow(list);
        return EditorTest.board(editor.get());
    }

    @Test
    public void moveTakesTheCheckedItemsIntoTheChosenFolder() throws Exception {
        ActivityController<Main2Activity> list = applyToDest(R.id.move, "Move", "Moved");
        assertEquals("Src", list.get().getSupportActionBar().getTitle());
        // A move leaves the source folder empty.
        assertEquals(Collections.emptyList(), rows(list.get()));

        back(list.get());
        tap(list.get(), rows(list.get()).indexOf("Dest"));
        // Row order is not asserted, so names are compared sorted.
        assertEquals(Arrays.asList("Sub", "hello"), sorted(rows(list.get())));
        assertEquals("hello", openNote(list, "hello"));
    }

    @Test
    public void moveIntoTheMovedFolderOrBelowIsRefused() throws Exception {
        ActivityController<Main2Activity> list = sourceFolder();
        back(list.get());
        // Only Src itself is checked here, so Src is what the picker would move.
        longPress(list.get(), rows(list.get()).indexOf("Src"));
        assertTrue(editMenu(list.get(), R.id.move));
        ActivityController<Main3Activity> picker = follow(list);
        tapRow(picker, "Src");
        picker.get().findViewById(R.id.buttonTopRight).performClick();
        // Targeting the moved folder itself is refused with the invalid-move message.
        assertEquals(picker.get().getString(R.string.dialog_message_text_invalid_move), dialogText().trim());
        pressDialog(android.support.v7.app.AlertDialog.BUTTON_POSITIVE);
        // Inside Src, choosing its subfolder as the target is refused too, and no screen is
        // started.
        tapRow(picker, "Sub");
        picker.get().findViewById(R.id.buttonTopRight).performClick();
        assertNotNull(dialog());
        assertNull(shadowOf(picker.get()).peekNextStartedActivity());

        // Two Backs climb from Sub to Src and then to the root.
        back(picker.get());
        back(picker.get());
        assertEquals(Arrays.asList("Dest", "Src"), sorted(rows(picker.get())));
    }

    @Test
    public void copyLeavesTheOriginalsAndCopiesTheTexts() throws Exception {
        ActivityController<Main2Activity> list = applyToDest(R.id.copy, "Copy", "Copied");
        // Copy keeps the originals in Src.
        assertEquals(Arrays.asList("Sub", "hello"), sorted(rows(list.get())));

        back(list.get());
        tap(list.get(), rows(list.get()).indexOf("Dest"));
        assertEquals(Arrays.asList("Sub", "hello"), sorted(rows(list.get())));
        assertEquals("hello", openNote(list, "hello"));
    }

    @Test
    public void pickerEntersFoldersOnlyAndBackClimbsThenReturns() throws Exception {
        ActivityController<Main3Activity> picker = pickAll(sourceFolder(), R.id.move);
        tapRow(picker, "Src");
        ListView rowsView = picker.get().findViewById(R.id.list);
        int note = rows(picker.get()).indexOf("hello");
        // Notes are listed but disabled in the picker, while folders stay enabled.
        assertFalse(rowsView.getAdapter().isEnabled(note));
        assertTrue(rowsView.getAdapter().isEnabled(rows(picker.get()).indexOf("Sub")));
        View dimmed = rowsView.getAdapter().getView(note, null, rowsView);
        View plain = rowsView.getAdapter().getView(rows(picker.get()).indexOf("Sub"), null, rowsView);
        for (int text : new int[] {R.id.itemCol_01, R.id.itemCol_02, R.id.itemCol_03}) {
            float alpha = dimmed.findViewById(text).getAlpha();
            // Disabled rows draw each text column partly transparent; enabled rows stay fully
            // opaque.
            assertTrue(alpha > 0f && alpha < 1f);
            assertEquals(1f, plain.findViewById(text).getAlpha(), 0f);
        }
        // Tapping a note does not navigate: the picker still shows Src.
        tap(picker.get(), note);
        assertEquals(Arrays.asList("Sub", "hello"), sorted(rows(picker.get())));

        back(picker.get());
        assertEquals(Arrays.asList("Dest", "Src"), sorted(rows(picker.get())));
        // Back at the root leaves the picker and starts the list screen with the same path extra
        // the picker was given.
        back(picker.get());
        Intent intent = shadowOf(picker.get()).getNextStartedActivity();
        assertEquals(Main2Activity.class.getName(), intent.getComponent().getClassName());
        assertEquals(picker.get().getIntent().getStringArrayListExtra("path"), intent.getStringArrayListExtra("path"));
    }

    @Test
    public void bottomButtonCreatesAFolderWhereThePickerIs() throws Exception {
        ActivityController<Main3Activity> picker = pickAll(sourceFolder(), R.id.copy);
        tapRow(picker, "Dest");
        // The new folder is created inside Dest, the folder the picker shows, which was empty
        // before.
        picker.get().findViewById(R.id.buttonBottom).performClick();
        answer("Inbox");
        assertEquals(Collections.singletonList("Inbox"), rows(picker.get()));
    }

    @Test
    public void topLeftReturnsToTheSourceFolderWithNoChange() throws Exception {
        ActivityController<Main3Activity> picker = pickAll(sourceFolder(), R.id.move);
        tapRow(picker, "Dest");
        // The top-left button cancels: the list returns to Src with both items still there.
        picker.get().findViewById(R.id.buttonTopLeft).performClick();
        ActivityController<Main2Activity> list = follow(picker);
        assertEquals("Src", list.get().getSupportActionBar().getTitle());
        assertEquals(Arrays.asList("Sub", "hello"), sorted(rows(list.get())));
    }
}
