/*
 * Exercises the list screen's backup features end to end under Robolectric: export of the note
 * tree to a zip on external storage, import from such a zip, and restore of texts that are no
 * longer in the tree. Each test drives the screen through its toolbar options menu and confirm
 * dialogs, and for export and import also a simulated permission answer, then checks toasts, files
 * and list rows. The static helpers options, answerPermission, exportDir, exportGranted and
 * restore are shared steps, and exportGranted expects a note to exist already so that the zip has
 * content to check.
 */
package com.fenlerix.bulubuclinet;

import static com.fenlerix.bulubuclinet.FolderListTest.createFolder;
import static com.fenlerix.bulubuclinet.FolderListTest.editMenu;
import static com.fenlerix.bulubuclinet.FolderListTest.sorted;
import static com.fenlerix.bulubuclinet.EditorTest.note;
import static com.fenlerix.bulubuclinet.UserSteps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class BackupTest {

    /**
     * Fails the test right here if the toolBar menu call returns false, so a missing or disabled
     * item stops the test at this step and not at some later assertion.
     */
    static void options(Main2Activity activity, int id) {
        assertTrue(menu(activity.findViewById(R.id.toolBar), id));
    }

    /** The system's answer to the permission that the screen asked for. */
    static void answerPermission(Main2Activity activity, int requestCode, boolean grant) {
        // Reads back the permission that the activity last requested, so the answer always matches
        // what the screen asked for (write for export, read for import) without the caller naming
        // it.
        String permission = shadowOf(activity).getLastRequestedPermission().requestedPermissions[0];
        // Only a grant is also recorded on the application shadow, so later permission checks see
        // it; a refusal reaches the screen only through the result callback below.
        if (grant) shadowOf(activity.getApplication()).grantPermissions(permission);
        // The request code must be the one the screen used: the tests pass 1 for export and 2 for
        // import.
        activity.onRequestPermissionsResult(requestCode, new String[]{permission},
                new int[]{grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
        idle();
    }

    /**
     * Export writes here and import lists its zips from here. listFiles returns null while the
     * folder does not exist, which refusedPermissionGivesItsToast relies on.
     */
    static File exportDir() {
        return new File(Environment.getExternalStorageDirectory(), "Notes/manual");
    }

    /**
     * Runs the export with the permission granted: menu item, explanatory dialog whose text must
     * equal dialog_message_text_permission, its positive button, the write-storage request and a
     * granted answer under request code 1. Returns the same controller so that calls can chain.
     */
    static ActivityController<Main2Activity> exportGranted(ActivityController<Main2Activity> list) {
        options(list.get(), R.id.exportData);
        assertEquals(list.get().getString(R.string.dialog_message_text_permission), dialogText().trim());
        pressDialog(AlertDialog.BUTTON_POSITIVE);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(list.get()).getLastRequestedPermission().requestedPermissions[0]);
        answerPermission(list.get(), 1, true);
        return list;
    }

    @Test
    public void exportWritesAZipOfTheBackupFile() throws Exception {
        // A 60-character note is longer than the shortened text a row shows, so the content check
        // below proves that the zip holds the full text.
        ActivityController<Main2Activity> list = note(launch(), "x".repeat(60));
        exportGranted(list);
        File[] zips = exportDir().listFiles();
        assertEquals(1, zips.length);
        // The name is eight digits, an underscore and six digits, as in 20000101_000000.zip.
        assertTrue(zips[0].getName().matches("\\d{8}_\\d{6}\\.zip"));
        assertEquals("Backup exported to " + zips[0].getPath(), ShadowToast.getTextOfLatestToast());
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(zips[0]))) {
            // The archive's first entry must be data_nodes_backup.xml, and only its bytes are read
            // below.
            assertEquals("data_nodes_backup.xml", zip.getNextEntry().getName());
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            zip.transferTo(bytes);
            String xml = bytes.toString("UTF-8");
            assertTrue(xml, xml.contains("content=\"" + "x".repeat(60) + "\""));
            // The content attribute carries the text inline, while no id, dataId or desc attribute
            // appears.
            assertFalse(xml, xml.contains(" id=") || xml.contains("dataId") || xml.contains("desc="));
        }
    }

    @Test
    public void refusedPermissionGivesItsToast() throws Exception {
        Main2Activity activity = launch().get();
        options(activity, R.id.exportData);
        pressDialog(AlertDialog.BUTTON_POSITIVE);
        // A refused write permission under request code 1 ends in the denied-write toast, and the
        // export folder is never created.
        answerPermission(activity, 1, false);
        assertEquals(activity.getString(R.string.toast_message_permission_denied_write), ShadowToast.getTextOfLatestToast());
        options(activity, R.id.importData);
        pressDialog(AlertDialog.BUTTON_POSITIVE);
        // Import asks under request code 2, and its refusal has a toast of its own.
        answerPermission(activity, 2, false);
        assertEquals(activity.getString(R.string.toast_message_permission_denied_read), ShadowToast.getTextOfLatestToast());
        assertNull(exportDir().listFiles());
    }

    @Test
    public void importReplacesTheTreeWithTheChosenBackup() throws Exception {
        ActivityController<Main2Activity> list = launch();
        createFolder(list.get(), "Box");
        tap(list.get(), 0);
        list = note(list, "inside the box");
        back(list.get());
        list = note(list, "at the root");
        exportGranted(list);
        File zip = exportDir().listFiles()[0];
        // A second zip with a fixed, older name gives the choice list two entries. Both zips hold
        // the same tree, so either one gives the rows checked at the end.
        Files.copy(zip.toPath(), new File(exportDir(), "20000101_000000.zip").toPath());

        // Checks all, deletes them and then enters a new folder Later, so the import must both
        // replace the tree and bring the screen back to the root.
        longPress(list.get(), 0);
        assertTrue(editMenu(list.get(), R.id.checkAll));
        assertTrue(editMenu(list.get(), R.id.delete));
        pressDialog(AlertDialog.BUTTON_POSITIVE);
        createFolder(list.get(), "Later");
        tap(list.get(), 0);

        options(list.get(), R.id.importData);
        pressDialog(AlertDialog.BUTTON_POSITIVE);
        answerPermission(list.get(), 2, true);
        AlertDialog choice = dialog();
        // Entries are listed without the .zip ending; here the fresh export comes before
        // 20000101_000000.
        assertEquals(Arrays.asList(zip.getName().replace(".zip", ""), "20000101_000000"),
                Arrays.asList(choice.getListView().getItemAtPosition(0), choice.getListView().getItemAtPosition(1)));
        pressDialog(AlertDialog.BUTTON_POSITIVE);
        assertEquals(list.get().getString(R.string.dialog_message_text_import), dialogText().trim());
        pressDialog(AlertDialog.BUTTON_POSITIVE);
        assertEquals("Backup imported", ShadowToast.getTextOfLatestToast());
        // The title is the root's Notes although the screen was inside Later before the import.
        assertEquals("Notes", list.get().getSupportActionBar().getTitle());
        assertEquals(Arrays.asList("Box", "at the root"), sorted(rows(list.get())));
        assertEquals("at the root", PickerTest.openNote(list, "at the root"));
    }

    @Test
    public void importWithNoReadableBackupKeepsTheNotesAndSaysSo() throws Exception {
        ActivityController<Main2Activity> list = note(launch(), "kept");
        // The read permission is granted up front, so no permission answer is sent between the two
        // dialog presses below.
        shadowOf(list.get().getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        assertTrue(exportDir().mkdirs());
        // First an archive with no backup entry while no backup file exists yet, then one whose backup is no XML.
        String[][] archives = {{"20000101_000000.zip", "other.xml"}, {"20010101_000000.zip", "data_nodes_backup.xml"}};
        for (String[] archive : archives) {
            try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(exportDir(), archive[0])))) {
                zip.putNextEntry(new ZipEntry(archive[1]));
                // Both archives hold the bytes "not xml"; only the second names its entry as the
                // backup file.
                zip.write("not xml".getBytes(StandardCharsets.UTF_8));
            }
            // Cleared on every pass, so the toast asserted comes from this import and not from the
            // previous one.
            ShadowToast.reset();
            options(list.get(), R.id.importData);
            pressDialog(AlertDialog.BUTTON_POSITIVE);
            pressDialog(AlertDialog.BUTTON_POSITIVE);
            assertEquals("The backup could not be imported", ShadowToast.getTextOfLatestToast());
            // After either failure, the tree still holds just the note "kept".
            assertEquals(Collections.singletonList("kept"), rows(list.get()));
        }
    }

    @Test
    public void restoreBringsBackTextsNoLongerInTheTreeByMonth() throws Exception {
        ActivityController<Main2Activity> list = note(launch(), "first");
        // Editing "first" into "first edit" leaves the old text outside the tree, and deleting
        // "gone" does the same for its text. Both should come back in the restore.
        tap(list.get(), 0);
        ActivityController<MainActivity> editor = follow(list);
        EditorTest.type(editor.get(), " edit");
        back(editor.get());
        list = note(follow(editor), "gone");
        longPress(list.get(), rows(list.get()).indexOf("gone"));
        assertTrue(editMenu(list.get(), R.id.delete));
        pressDialog(AlertDialog.BUTTON_POSITIVE);

        restore(list.get());
        assertEquals("Restored texts are in the folder restored data", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("first edit", "restored data"), sorted(rows(list.get())));
        tap(list.get(), rows(list.get()).indexOf("restored data"));
        // Inside "restored data" is one folder whose name is the current year and month in yyyyMM
        // form.
        assertEquals(Collections.singletonList(new java.text.SimpleDateFormat("yyyyMM").format(new java.util.Date())),
                rows(list.get()));
        tap(list.get(), 0);
        // The pre-edit "first" and the deleted "gone" are restored, while "first edit" stays at
        // the root.
        assertEquals(Arrays.asList("first", "gone"), sorted(rows(list.get())));
        assertEquals("gone", PickerTest.openNote(list, "gone"));
    }

    @Test
    public void restoreWithNothingToRestoreSaysSo() throws Exception {
        ActivityController<Main2Activity> list = note(launch(), "only");
        restore(list.get());
        assertEquals("There is nothing to restore", ShadowToast.getTextOfLatestToast());
        assertEquals(Collections.singletonList("only"), rows(list.get()));
    }

    /** Menu restoreData and its confirm; the loading bar shows until the worker is done. */
    static void restore(Main2Activity activity) throws InterruptedException {
        options(activity, R.id.restoreData);
        // The button is clicked directly and only one main-looper task is run, so the loading bar
        // can be seen VISIBLE before the rest of the work is processed.
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).runOneTask();
        View bar = activity.findViewById(R.id.loadingPanel);
        assertEquals(View.VISIBLE, bar.getVisibility());
        // Polls up to 500 times at 10 ms, about five seconds, processing main-thread work each
        // round, until the bar is no longer VISIBLE.
        for (int i = 0; i < 500 && bar.getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(10);
            idle();
        }
        assertEquals(View.GONE, bar.getVisibility());
    }
}
