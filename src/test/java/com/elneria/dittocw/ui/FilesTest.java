/*
 * Robolectric tests for importing, viewing and deleting phrase files on the selection screen.
 * setUp registers a fake document provider under authority "docs" and opens the activity on the
 * tab at index 2. pick stands in for the system document picker: it attaches contents to a content
 * URI, clicks the add button, checks the picker request and hands the URI back. Loading happens
 * off the main thread, so tests poll with TestSupport.waitFor and idle the main looper after
 * dialog clicks so that posted work runs before the asserts.
 */
package com.elneria.dittocw.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.elneria.dittocw.R;
import com.elneria.dittocw.TestSupport;
import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

import files.FileLoader;
import files.FileViewFragment;
import files.ImportFragment;
import files.PhraseFile;
import settings.AppSettings;

@RunWith(RobolectricTestRunner.class)
public class FilesTest {
    /** A document provider whose documents are named by their last path segment. */
    public static class Documents extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"_display_name"});
            cursor.addRow(new Object[]{uri.getLastPathSegment()});
            return cursor;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return "text/plain"; }
        /**
         * insert, delete and update change nothing; the tests only read names and contents.
         */
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    private ExerciseSelectionActivity activity;

    @Before
    public void setUp() {
        Robolectric.setupContentProvider(Documents.class, "docs");
        activity = Robolectric.buildActivity(ExerciseSelectionActivity.class).setup().get();
        ((TabLayout) activity.findViewById(R.id.tabLayout)).getTabAt(2).select();
    }

    /**
     * The contents come from the stream registered on the shadow resolver, while the display name
     * comes from Documents.query.
     */
    private void pick(String name, InputStream contents) {
        Uri uri = Uri.parse("content://docs/" + name);
        shadowOf(activity.getContentResolver()).registerInputStream(uri, contents);
        activity.findViewById(R.id.addDictionaryBtn).performClick();
        // Takes the request the click started and checks that it asks to open a plain-text
        // document.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, request.getAction());
        assertEquals("text/plain", request.getType());
        // The result is fed straight to onActivityResult with request code 2, the code the
        // activity must treat as an import.
        activity.onActivityResult(2, Activity.RESULT_OK, new Intent().setData(uri));
    }

    /**
     * Returns null until the fragment with that tag has been added, which is why the waitFor
     * predicates test for null first.
     */
    private Fragment dialog(String tag) {
        return activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /**
     * The row is found with indexOf on an imported PhraseFile of that name, so it depends on
     * PhraseFile equality; a name that is not listed gives position -1.
     */
    private void tap(String name) {
        ListView list = activity.exerciseList;
        shadowOf(list).performItemClick(activity.listItems.indexOf(new PhraseFile(name, true)));
    }

    @Test
    public void anImportedFileIsStoredListedAndReadable() throws Exception {
        assertEquals(View.VISIBLE, activity.buttonsLayout.getVisibility());
        // The picked name is "Words.TXT", but the dialog is expected to offer "Words", with the
        // extension dropped even in upper case.
        pick("Words.TXT", new ByteArrayInputStream("alpha\nbeta".getBytes(StandardCharsets.UTF_8)));
        // Waits for both the dialog and its loaded text, because the file is read in the
        // background.
        TestSupport.waitFor(() -> dialog("import_dialog_fragment") != null
                && ((ImportFragment) dialog("import_dialog_fragment")).contentText.length() > 0);
        ImportFragment dialog = (ImportFragment) dialog("import_dialog_fragment");
        assertEquals("alpha\nbeta", dialog.contentText.getText().toString());
        assertEquals("Words", dialog.requireArguments().getString("filename"));

        ((androidx.appcompat.app.AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the save and list refresh that the positive button posts to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        PhraseFile words = new PhraseFile("Words", true);
        assertTrue(activity.listItems.contains(words));
        // Exactly one imported file is expected, since nothing else was imported in this test.
        assertEquals(Collections.singletonList(words), FileLoader.loadImported(activity));
        // The stored text "alpha\nbeta" reads back as two lines.
        assertEquals(java.util.Arrays.asList("alpha", "beta"), FileLoader.readLines(activity, words));
    }

    @Test
    public void anUnreadableDocumentIsReported() throws Exception {
        // A stream that fails on its first read drives the import down its error path.
        pick("broken.txt", new InputStream() {
            @Override
            public int read() throws IOException {
                throw new IOException("unreadable");
            }
        });
        // The failure is shown in a snackbar whose text starts with a fixed prefix.
        TestSupport.waitFor(() -> TestSupport.snackbarText(activity) != null);
        assertTrue(TestSupport.snackbarText(activity).startsWith("Problem reading file: "));
    }

    @Test
    public void viewShowsTheFilesText() throws Exception {
        ((TabLayout) activity.findViewById(R.id.tabLayout)).getTabAt(1).select();
        // "Common words" is a built-in file on tab 1, and the delete button stays hidden for
        // built-in files.
        shadowOf(activity.exerciseList).performItemClick(activity.listItems.indexOf(new PhraseFile("Common words", false)));
        assertEquals(View.GONE, activity.deleteButton.getVisibility());
        activity.viewButton.performClick();
        TestSupport.waitFor(() -> dialog("view_dict_fragment") != null
                && ((FileViewFragment) dialog("view_dict_fragment")).contentsView.length() > 0);
        FileViewFragment dialog = (FileViewFragment) dialog("view_dict_fragment");
        // Only the first three lines are checked, since the built-in file is longer.
        assertTrue(dialog.contentsView.getText().toString().startsWith("the\nand\nyou\n"));
    }

    @Test
    public void viewReportsAFileThatCannotBeRead() throws Exception {
        // Sets a selection naming an imported file that was never created, bypassing the list, so
        // the view must report a read error.
        activity.selectedDictionary = new PhraseFile("gone", true);
        activity.viewButton.performClick();
        TestSupport.waitFor(() -> TestSupport.snackbarText(activity) != null);
        assertTrue(TestSupport.snackbarText(activity).startsWith("Problem reading file: "));
    }

    @Test
    public void deleteAsksThenRemovesTheFileEverywhere() throws IOException {
        // Creates an imported file "Mine" holding one line and lists it as the only recent file.
        PhraseFile file = TestSupport.importedFile(activity, "Mine", "one");
        AppSettings.setRecentFiles(activity, Collections.singletonList(file));
        // A new activity is built so that its lists include the file created after setUp.
        activity = Robolectric.buildActivity(ExerciseSelectionActivity.class).setup().get();
        ((TabLayout) activity.findViewById(R.id.tabLayout)).getTabAt(2).select();
        tap("Mine");
        assertEquals(View.VISIBLE, activity.deleteButton.getVisibility());

        activity.deleteButton.performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Delete this file?", shadowOf(ask).getTitle().toString());
        // Cancelling must keep the file both on disk and in the list.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(new File(FileLoader.addedDir(activity), "Mine").exists());
        assertTrue(activity.listItems.contains(file));

        activity.deleteButton.performClick();
        // Confirming deletes the file and clears it from the list, the imported list and the
        // recent files; with the selection gone, start is disabled and view hidden.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(new File(FileLoader.addedDir(activity), "Mine").exists());
        assertFalse(activity.listItems.contains(file));
        assertFalse(activity.importedDictionaries.contains(file));
        assertTrue(AppSettings.getRecentFiles(activity).isEmpty());
        assertFalse(activity.startButton.isEnabled());
        assertEquals(View.GONE, activity.viewButton.getVisibility());
        assertEquals("File was removed.", TestSupport.snackbarText(activity));
    }
}
