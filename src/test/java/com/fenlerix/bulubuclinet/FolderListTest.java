/*
 * Tests the list screen, Main2Activity: creating folders, opening folders and notes, edit mode
 * with its check boxes and the toolBar2 menu, rename, union, dis-union, delete and the operation
 * hint. The static helpers createFolder, addNote, editMenu and sorted are shared with other test
 * classes. createFolder goes through the toolBar options menu and a typed answer, and editMenu
 * uses toolBar2, the bar shown in edit mode. Where several items are created, rows are often
 * sorted so that the checks do not depend on the list's order.
 */
package com.fenlerix.bulubuclinet;

import static com.fenlerix.bulubuclinet.UserSteps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FolderListTest {

    /** Options menu createDir, a name typed in its dialog, accepted. */
    static void createFolder(Main2Activity activity, String name) {
        // Fails if the createDir item could not be picked. The typed name then goes into the
        // dialog and is accepted.
        assertTrue(menu(activity.findViewById(R.id.toolBar), R.id.createDir));
        answer(name);
    }

    /** buttonA, then back from the editor without typing: the list screen comes back. */
    static ActivityController<Main2Activity> addNote(ActivityController<Main2Activity> screen) throws Exception {
        ActivityController<MainActivity> editor = EditorTest.newNote(screen);
        back(editor.get());
        return follow(editor);
    }

    static boolean editMenu(Main2Activity activity, int id) {
        return menu(activity.findViewById(R.id.toolBar2), id);
    }

    static List<String> sorted(List<String> rows) {
        // Sorts the given list in place and returns that same list.
        Collections.sort(rows);
        return rows;
    }

    @Test
    public void createFolderListsItByNameOrAsUnnamed() throws Exception {
        ActivityController<Main2Activity> screen = launch();
        createFolder(screen.get(), "Work");
        createFolder(screen.get(), "");
        // A folder created with an empty name shows as "Unnamed folder".
        assertEquals(Arrays.asList("Unnamed folder", "Work"), sorted(rows(screen.get())));
        // listComment is hidden at the root. openAFolderAndComeBack shows that it is visible
        // inside a folder.
        assertEquals(View.GONE, screen.get().findViewById(R.id.listComment).getVisibility());
    }

    @Test
    public void addNoteOpensTheEditorOnANewEmptyNote() throws Exception {
        ActivityController<Main2Activity> screen = launch();
        screen.get().findViewById(R.id.buttonA).performClick();
        // peek leaves the intent queued, so it is still there for later steps.
        Intent intent = shadowOf(screen.get()).peekNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        // The screen is paused before a second DataNodeAgent reads the stored tree, whose current
        // path and new text node the intent must name.
        screen.pause();
        DataNodeAgent agent = new DataNodeAgent(screen.get());
        assertEquals(agent.getCurrentPath(), intent.getStringArrayListExtra("path"));
        assertEquals(DataNode.NODE_TYPE.TEXT, agent.getDataNode(intent.getStringExtra("nodeId")).getNodeType());
    }

    @Test
    public void openAFolderAndComeBack() throws Exception {
        ActivityController<Main2Activity> screen = launch();
        createFolder(screen.get(), "Trips");
        tap(screen.get(), 0);
        assertEquals("Trips", screen.get().getSupportActionBar().getTitle());
        assertEquals(View.VISIBLE, screen.get().findViewById(R.id.listComment).getVisibility());
        createFolder(screen.get(), "Rome");
        assertEquals(Collections.singletonList("Rome"), rows(screen.get()));

        back(screen.get());
        assertEquals("Notes", screen.get().getSupportActionBar().getTitle());
        assertEquals(Collections.singletonList("Trips"), rows(screen.get()));
        // Back from a folder returns to the root and does not finish the activity.
        assertFalse(screen.get().isFinishing());
    }

    @Test
    public void tapOnANoteOpensItInTheEditor() throws Exception {
        ActivityController<Main2Activity> screen = addNote(launch());
        createFolder(screen.get(), "Box");
        // Folders come first in the list, so with one note and the folder Box, row 1 is the note.
        tap(screen.get(), 1);
        Intent intent = shadowOf(screen.get()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        screen.pause();
        DataNodeAgent agent = new DataNodeAgent(screen.get());
        assertEquals(agent.getDataNodeList().get(1), intent.getStringExtra("nodeId"));
        assertEquals(agent.getCurrentPath(), intent.getStringArrayListExtra("path"));
    }

    @Test
    public void editModeChecksCountsAndEnablesItsMenu() throws Exception {
        ActivityController<Main2Activity> screen = addNote(launch());
        Main2Activity activity = screen.get();
        createFolder(activity, "Box");
        Toolbar editBar = activity.findViewById(R.id.toolBar2);
        Menu menu = editBar.getMenu();

        // A long press checks the row and enters edit mode: the action bar hides, the floating
        // button hides and the edit bar counts the checked items.
        longPress(activity, 0);
        assertFalse(activity.getSupportActionBar().isShowing());
        assertTrue(((android.support.design.widget.FloatingActionButton) activity.findViewById(R.id.buttonA)).isOrWillBeHidden());
        assertEquals("1 selected", editBar.getTitle());
        CheckBox box = ((ListView) activity.findViewById(R.id.list)).getAdapter()
                .getView(0, null, activity.findViewById(R.id.list)).findViewById(R.id.checkBox);
        assertEquals(View.VISIBLE, box.getVisibility());
        assertTrue(box.isChecked());
        // With one item checked, rename and disUnion are enabled; with two, they are disabled
        // while union, move, copy and delete stay enabled.
        assertTrue(menu.findItem(R.id.rename).isEnabled());
        assertTrue(menu.findItem(R.id.disUnion).isEnabled());

        tap(activity, 1);
        assertEquals("2 selected", editBar.getTitle());
        assertFalse(menu.findItem(R.id.rename).isEnabled());
        assertFalse(menu.findItem(R.id.disUnion).isEnabled());
        assertTrue(menu.findItem(R.id.union).isEnabled() && menu.findItem(R.id.move).isEnabled()
                && menu.findItem(R.id.copy).isEnabled() && menu.findItem(R.id.delete).isEnabled());

        // Unchecking both items gives the title "Select items" and disables union and delete.
        tap(activity, 1);
        tap(activity, 0);
        assertEquals("Select items", editBar.getTitle());
        assertFalse(menu.findItem(R.id.union).isEnabled() || menu.findItem(R.id.delete).isEnabled());

        // checkAll toggles: with nothing checked it checks both items, and a second press clears
        // them.
        assertTrue(editMenu(activity, R.id.checkAll));
        assertEquals("2 selected", editBar.getTitle());
        assertTrue(editMenu(activity, R.id.checkAll));
        assertEquals("Select items", editBar.getTitle());

        // Back leaves edit mode without finishing the activity, and a tap opens the folder again.
        back(activity);
        assertTrue(activity.getSupportActionBar().isShowing());
        assertFalse(activity.isFinishing());
        tap(activity, 0);
        assertEquals("Box", activity.getSupportActionBar().getTitle());
    }

    @Test
    public void renameTheCheckedItem() throws Exception {
        ActivityController<Main2Activity> screen = launch();
        createFolder(screen.get(), "Old");
        longPress(screen.get(), 0);
        assertTrue(editMenu(screen.get(), R.id.rename));
        // The rename dialog starts with the current name filled in.
        assertEquals("Old", inDialog(android.widget.EditText.class).getText().toString());
        answer("New");
        assertEquals(Collections.singletonList("New"), rows(screen.get()));
    }

    @Test
    public void unionPutsTheCheckedItemsIntoAFolderNamedAfterTheFirstNamed() throws Exception {
        ActivityController<Main2Activity> screen = addNote(launch());
        createFolder(screen.get(), "Trip");
        createFolder(screen.get(), "");
        longPress(screen.get(), 0);
        assertTrue(editMenu(screen.get(), R.id.checkAll));
        assertTrue(editMenu(screen.get(), R.id.union));
        // The unnamed folder has an empty name, so the new folder takes "Trip" from the first
        // named item. The three checked items move into it.
        assertEquals(Collections.singletonList("Trip"), rows(screen.get()));
        tap(screen.get(), 0);
        assertEquals(Arrays.asList("Empty note", "Trip", "Unnamed folder"), sorted(rows(screen.get())));
    }

    @Test
    public void disUnionMovesAFoldersItemsUpAfterTheConfirm() throws Exception {
        ActivityController<Main2Activity> screen = launch();
        createFolder(screen.get(), "Trip");
        tap(screen.get(), 0);
        createFolder(screen.get(), "Rome");
        createFolder(screen.get(), "Oslo");
        back(screen.get());
        createFolder(screen.get(), "Home");

        longPress(screen.get(), rows(screen.get()).indexOf("Trip"));
        assertTrue(editMenu(screen.get(), R.id.disUnion));
        assertEquals("Move the items out of the checked folder and remove it?",
                ((android.widget.TextView) dialog().findViewById(android.R.id.message)).getText().toString());
        pressDialog(AlertDialog.BUTTON_POSITIVE);
        assertEquals(Arrays.asList("Home", "Oslo", "Rome"), sorted(rows(screen.get())));
    }

    @Test
    public void deleteRemovesTheCheckedItemsForGood() throws Exception {
        ActivityController<Main2Activity> screen = addNote(launch());
        createFolder(screen.get(), "Keep");
        createFolder(screen.get(), "Drop");
        longPress(screen.get(), rows(screen.get()).indexOf("Drop"));
        tap(screen.get(), rows(screen.get()).indexOf("Empty note"));
        assertTrue(editMenu(screen.get(), R.id.delete));
        assertEquals("Delete the checked items?",
                ((android.widget.TextView) dialog().findViewById(android.R.id.message)).getText().toString());
        pressDialog(AlertDialog.BUTTON_POSITIVE);
        assertEquals(Collections.singletonList("Keep"), rows(screen.get()));

        // The screen is destroyed and the app relaunched to show that the delete was stored.
        screen.pause().stop().destroy();
        assertEquals(Collections.singletonList("Keep"), rows(launch().get()));
    }

    @Test
    public void operationHintShowsUntilOkWithTheBoxTicked() throws Exception {
        ActivityController<Main2Activity> screen = launch();
        // Clearing the isOperationHintShowed preference makes the hint show again.
        PreferenceManager.getDefaultSharedPreferences(screen.get()).edit()
                .putBoolean("isOperationHintShowed", false).commit();
        createFolder(screen.get(), "One");
        assertTrue(dialogText().contains("Long press an item to select it and see more operations."));
        // OK with the box left unticked lets the hint show again on the next folder.
        pressDialog(AlertDialog.BUTTON_POSITIVE);

        createFolder(screen.get(), "Two");
        assertNotNull(dialog());
        // Ticking the box before OK stops the hint, so the third create shows no dialog.
        inDialog(CheckBox.class).performClick();
        pressDialog(AlertDialog.BUTTON_POSITIVE);

        createFolder(screen.get(), "Three");
        assertNull(dialog());
    }
}
