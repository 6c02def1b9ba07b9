/*
 * Tests the note editor screen, MainActivity, as it is reached from the list screen: saving when
 * leaving, reloading with the cursor at the end, enabling of undo and redo, the save, cancel and
 * share buttons. The static helpers newNote, note, type, board and savedTexts are also used by
 * other test classes. note chains newNote, type and back, and returns the list screen that follow
 * yields. type edits the EditText's Editable at the cursor, so text watchers on the board see each
 * insert.
 */
package com.fenlerix.bulubuclinet;

import static com.fenlerix.bulubuclinet.UserSteps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.DatabaseUtils;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class EditorTest {

    /** A new note from buttonA, open in the editor. */
    static ActivityController<MainActivity> newNote(ActivityController<Main2Activity> list) throws Exception {
        // Pressing buttonA starts the editor, and follow yields the controller for it.
        list.get().findViewById(R.id.buttonA).performClick();
        return follow(list);
    }

    /** A note typed in the editor from buttonA, and Back: the list screen comes back. */
    static ActivityController<Main2Activity> note(ActivityController<Main2Activity> list, String text) throws Exception {
        ActivityController<MainActivity> editor = newNote(list);
        type(editor.get(), text);
        back(editor.get());
        return follow(editor);
    }

    /** Types at the cursor, as the keyboard does. */
    static void type(MainActivity editor, String text) {
        EditText board = editor.findViewById(R.id.text_board);
        // With no selection, the selection end is the cursor.
        board.getText().insert(board.getSelectionEnd(), text);
    }

    static String board(MainActivity editor) {
        return ((EditText) editor.findViewById(R.id.text_board)).getText().toString();
    }

    static long savedTexts(MainActivity editor) {
        // Counts the rows of the contentList table. Tests compare this count before and after
        // leaving to show whether a text was written.
        return DatabaseUtils.queryNumEntries(DataBaseHelper.getInstance(editor).getReadableDatabase(), "contentList");
    }

    @Test
    public void typedTextIsSavedOnLeavingAndLoadsWithTheCursorAtItsEnd() throws Exception {
        String text = "Buy bread, milk and eggs on the way home from work today";
        ActivityController<Main2Activity> list = note(launch(), text);
        assertEquals("Note saved", ShadowToast.getTextOfLatestToast());
        // The 56-character text shows in its row as its first 40 characters and an ellipsis.
        assertEquals(Collections.singletonList(text.substring(0, 40) + "…"), rows(list.get()));

        tap(list.get(), 0);
        ActivityController<MainActivity> editor = follow(list);
        EditText board = editor.get().findViewById(R.id.text_board);
        assertEquals(text, board.getText().toString());
        assertEquals(text.length(), board.getSelectionStart());

        // Leaving without a change adds no row and shows no toast.
        long texts = savedTexts(editor.get());
        ShadowToast.reset();
        back(editor.get());
        follow(editor);
        assertEquals(texts, savedTexts(editor.get()));
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void undoAndRedoActOnlyWhenTheyCan() throws Exception {
        MainActivity editor = newNote(launch()).get();
        // On a new note, both buttons start disabled.
        assertFalse(editor.findViewById(R.id.buttonUndo).isEnabled());
        assertFalse(editor.findViewById(R.id.buttonRedo).isEnabled());
        type(editor, "one");
        type(editor, " two");
        assertTrue(editor.findViewById(R.id.buttonUndo).isEnabled());
        // Enabled buttons are fully opaque, and disabled ones drop to 0.5 alpha.
        assertEquals(1f, editor.findViewById(R.id.buttonUndo).getAlpha(), 0f);

        // One undo removes exactly " two", the second insert, and puts the cursor at 3, the end of
        // "one".
        editor.findViewById(R.id.buttonUndo).performClick();
        assertEquals("one", board(editor));
        assertEquals(3, ((EditText) editor.findViewById(R.id.text_board)).getSelectionStart());
        assertTrue(editor.findViewById(R.id.buttonRedo).isEnabled());
        editor.findViewById(R.id.buttonRedo).performClick();
        assertEquals("one two", board(editor));
        assertFalse(editor.findViewById(R.id.buttonRedo).isEnabled());
        assertEquals(0.5f, editor.findViewById(R.id.buttonRedo).getAlpha(), 0f);

        editor.findViewById(R.id.buttonUndo).performClick();
        // Typing after an undo clears the redo step.
        type(editor, "!");
        assertFalse(editor.findViewById(R.id.buttonRedo).isEnabled());
        assertEquals("one!", board(editor));
    }

    @Test
    public void saveButtonAndBackReturnToTheNotesFolder() throws Exception {
        ActivityController<Main2Activity> list = launch();
        FolderListTest.createFolder(list.get(), "Ideas");
        tap(list.get(), 0);
        ActivityController<MainActivity> editor = newNote(list);
        type(editor.get(), "first");
        editor.get().findViewById(R.id.buttonAdd).performClick();
        list = follow(editor);
        // The save button returns to the folder the note was made in, not to the root; Back does
        // the same below.
        assertEquals("Ideas", list.get().getSupportActionBar().getTitle());
        assertEquals(Collections.singletonList("first"), rows(list.get()));

        tap(list.get(), 0);
        editor = follow(list);
        type(editor.get(), " second");
        back(editor.get());
        list = follow(editor);
        assertEquals("Ideas", list.get().getSupportActionBar().getTitle());
        assertEquals(Collections.singletonList("first second"), rows(list.get()));
    }

    @Test
    public void cancelLeavesWithoutSavingAfterItsConfirm() throws Exception {
        ActivityController<MainActivity> editor = newNote(launch());
        type(editor.get(), "draft");
        editor.get().findViewById(R.id.buttonCancel).performClick();
        // The negative button keeps the editor open, so no activity is started.
        pressDialog(AlertDialog.BUTTON_NEGATIVE);
        assertNull(shadowOf(editor.get()).peekNextStartedActivity());

        editor.get().findViewById(R.id.buttonCancel).performClick();
        assertEquals("Leave without saving the changes?", dialogText().trim());
        pressDialog(AlertDialog.BUTTON_POSITIVE);
        ActivityController<Main2Activity> list = follow(editor);
        // The row "Empty note" remains because pressing buttonA already created the node, but
        // savedTexts is 0, so no text was stored.
        assertEquals(Collections.singletonList("Empty note"), rows(list.get()));
        assertEquals(0, savedTexts(editor.get()));
    }

    @Test
    public void shareSendsTheEditorsTextThroughTheChooser() throws Exception {
        MainActivity editor = newNote(launch()).get();
        type(editor, "share me");
        editor.findViewById(R.id.buttonShare).performClick();
        Intent chooser = shadowOf(editor).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("share me", send.getStringExtra(Intent.EXTRA_TEXT));
    }
}
