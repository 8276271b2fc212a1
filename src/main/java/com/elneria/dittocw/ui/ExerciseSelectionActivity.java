/*
 * Shows three lists of phrase files (recent files, bundled assets and imported files) in tabs,
 * through one shared list that the adapter displays, and tracks the row the user picks. Picking a
 * row copies it into selectedDictionary, which drives the start, view and delete controls through
 * refreshControls and survives recreation as a string in the saved state. Importing opens the
 * system document picker, then shows an ImportFragment at once while the file is read on a
 * background thread, and posts its text back to the UI thread. Deleting removes the file from the
 * stored recent list, from disk and from the shown, added and imported lists.
 */
package com.elneria.dittocw.ui;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.elneria.dittocw.R;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.replacement.ControlClickListener;
import app.replacement.DismissClickListener;
import app.replacement.HelpDialogFragment;
import app.replacement.ReadFileTask;

import settings.AppSettings;

import files.FileLoader;
import files.FileViewFragment;
import files.ImportFragment;
import files.ImportUtil;
import files.PhraseFile;

/**
 * Lets the user pick a phrase file to practise with, and import, view or delete added files.
 */
public class ExerciseSelectionActivity extends AppCompatActivity implements ImportUtil.ImportListener {
    public static final int DEFAULT_INDEX = 0;

    /**
     * The three lists behind the tabs: the stored recent files, the files found under the
     * "practice-text-voice" assets folder, and the files FileLoader reports as imported.
     */
    public ArrayList<PhraseFile> addedDictionaries;
    public ArrayList<PhraseFile> importedDictionaries;
    public ArrayList<PhraseFile> assetDictionaries;

    /**
     * The one list instance the adapter holds; showItems refills it in place rather than replacing
     * it, so the adapter keeps seeing the current tab's files.
     */
    public LinkedList<PhraseFile> listItems;
    public Button deleteButton;
    public ConstraintLayout buttonsLayout;
    public TextView dictionaryNameView;
    public ListView exerciseList;
    public Button startButton;
    public Button addDictionaryButton;
    public Button viewButton;
    /**
     * A copy built from the clicked row's name and removable flag, so list removals of it work
     * only through PhraseFile equality; null means nothing is selected.
     */
    public PhraseFile selectedDictionary;
    public EditText wpmEditText;
    public DictionaryAdapter adapter;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.exercise_selection_activity);

        TabLayout tabLayout = findViewById(R.id.tabLayout);
        TabLayout.Tab addedTab = tabLayout.getTabAt(0);
        TabLayout.Tab assetTab = tabLayout.getTabAt(1);
        // The listener reads exerciseList and buttonsLayout, which are assigned further down, so
        // it must not fire before selectTab at the end of onCreate.
        TabLayout.OnTabSelectedListener tabListener = new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {}
            @Override
            public void onTabReselected(TabLayout.Tab tab) {}
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Clears the highlighted row so a checked position from one list does not mark an
                // unrelated row in the next list; selectedDictionary itself is kept.
                if (exerciseList.getCheckedItemPosition() != -1) {
                    exerciseList.clearChoices();
                }

                // Only the first two tabs are matched by identity; any other tab falls through to
                // the imported files and is the only case that shows the add-file buttons.
                if (addedTab.equals(tab)) {
                    showItems(addedDictionaries);
                    buttonsLayout.setVisibility(View.GONE);
                } else if (assetTab.equals(tab)) {
                    showItems(assetDictionaries);
                    buttonsLayout.setVisibility(View.GONE);
                } else {
                    showItems(importedDictionaries);
                    buttonsLayout.setVisibility(View.VISIBLE);
                }
            }
        };
        // Register the listener only once; addOnTabSelectedListener skips one already added.
        tabLayout.addOnTabSelectedListener(tabListener);

        addedDictionaries = AppSettings.getRecentFiles(this);
        ArrayList<PhraseFile> assetList = null;
        try {
            String[] assetNames = getAssets().list("practice-text-voice");
            assetList = FileLoader.fromNames(assetNames, false);
        } catch (IOException e) {
            // assets could not be listed, no asset files are shown
        }
        assetDictionaries = assetList;
        importedDictionaries = FileLoader.loadImported(this);

        listItems = new LinkedList<>();
        exerciseList = findViewById(R.id.exerciseList);
        adapter = new DictionaryAdapter(this, listItems);
        exerciseList.setAdapter(adapter);
        // Fills the list up front, because if the added tab is already the selected one, selectTab
        // below reports a reselect, which the listener ignores.
        showItems(addedDictionaries);

        dictionaryNameView = findViewById(R.id.dictionaryNameTV);

        exerciseList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item comes from listItems, so it belongs to whichever tab is currently
                // showing.
                PhraseFile item = (PhraseFile) exerciseList.getItemAtPosition(position);
                dictionaryNameView.setText(item.name);
                selectedDictionary = new PhraseFile(item.name, item.removable);
                startButton.setEnabled(true);
                // Only removable files can be deleted; for example, a file built with removable
                // false keeps the delete button hidden.
                deleteButton.setVisibility(item.removable ? View.VISIBLE : View.GONE);
                viewButton.setVisibility(View.VISIBLE);
            }
        });

        wpmEditText = findViewById(R.id.wpmET);

        buttonsLayout = findViewById(R.id.addDictionaryButtonsLayout);
        addDictionaryButton = findViewById(R.id.addDictionaryBtn);
        addDictionaryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Asks the system picker for one openable plain-text document; request code 2 is
                // what onActivityResult checks for.
                Intent getContentIntent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                getContentIntent.addCategory(Intent.CATEGORY_OPENABLE);
                getContentIntent.setType("text/plain");

                ExerciseSelectionActivity.this.startActivityForResult(getContentIntent, 2);
            }
        });
        Button addDictHelpBtn = findViewById(R.id.addDictHelpBtn);
        addDictHelpBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HelpDialogFragment.show(ExerciseSelectionActivity.this);
            }
        });

        deleteButton = findViewById(R.id.deleteDictBtn);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(ExerciseSelectionActivity.this);
                builder.setTitle("Delete this file?");
                builder.setMessage(selectedDictionary.name);

                builder.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int event) {
                        PhraseFile item = selectedDictionary;
                        ExerciseSelectionActivity that = ExerciseSelectionActivity.this;

                        // Uses ArrayList.remove(Object), which matches by equals, since
                        // selectedDictionary is a fresh PhraseFile and not the stored instance.
                        ArrayList<PhraseFile> list = AppSettings.getRecentFiles(that);
                        list.remove(item);
                        AppSettings.setRecentFiles(that, list);

                        String fileName = that.selectedDictionary.name;
                        String addedDir = that.getFilesDir().getAbsolutePath() + File.separator + "added";
                        // Files are kept under the app's private "added" directory, named exactly
                        // as the entry.
                        new File(addedDir, fileName).delete();
                        // A file may appear in more than one list, so it is removed from the shown
                        // list and from both backing lists before the adapter is told to redraw.
                        that.listItems.remove(that.selectedDictionary);
                        that.addedDictionaries.remove(that.selectedDictionary);
                        that.importedDictionaries.remove(that.selectedDictionary);
                        that.adapter.notifyDataSetChanged();
                        // Clearing the selection before refreshControls disables start and hides
                        // the view and delete buttons, since the deleted file can no longer be
                        // used.
                        that.selectedDictionary = null;
                        that.refreshControls();

                        Snackbar.make(deleteButton, "File was removed.", Snackbar.LENGTH_SHORT)
                                .show();

                        dialog.dismiss();
                    }
                });
                builder.setNegativeButton("Cancel", new DismissClickListener(0));

                builder.show();
            }
        });

        viewButton = findViewById(R.id.viewDictBtn);
        viewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String filename = selectedDictionary.name;
                Bundle args = new Bundle();
                args.putString("filename", filename);
                FileViewFragment dialog = new FileViewFragment();
                dialog.setArguments(args);
                // The dialog is shown straight away with only the name; ReadFileTask is given the
                // activity and the dialog and runs off the UI thread.
                dialog.show(getSupportFragmentManager(), "view_dict_fragment");

                ExecutorService executor = Executors.newSingleThreadExecutor();
                executor.execute(new ReadFileTask(ExerciseSelectionActivity.this, dialog));
                // shutdown() lets the one queued task finish and then ends the executor's thread
                // instead of keeping it alive.
                executor.shutdown();
            }
        });

        startButton = findViewById(R.id.startBtn);
        startButton.setOnClickListener(new ControlClickListener(this, 3));

        // After recreation the fragment manager brings back a new ImportFragment whose listener
        // field is not restored, so it is reattached here.
        ImportFragment frag = (ImportFragment) getSupportFragmentManager().findFragmentByTag("import_dialog_fragment");
        if (frag != null) {
            frag.listener = this;
        }


        // Opens on the recent-files tab when a current file is set, otherwise on the asset tab.
        if (AppSettings.getCurrentFile(this) != null) {
            tabLayout.selectTab(addedTab, true);
        } else {
            tabLayout.selectTab(assetTab, true);
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // -1 is Activity.RESULT_OK; a cancelled picker or missing data leaves the screen
        // unchanged.
        if (requestCode == 2 && resultCode == -1 && data != null) {
            Uri sourceUri = data.getData();

            // look up the display name of the picked document
            String displayName = null;
            Cursor cursor = null;
            try {
                // "_display_name" is the OpenableColumns display-name column; any failure is only
                // logged and leaves displayName null, which is then passed on as the file name.
                cursor = getContentResolver().query(sourceUri, new String[]{"_display_name"}, null, null, null);
                if (cursor.moveToFirst() && !cursor.isNull(0)) {
                    displayName = cursor.getString(0);
                }
            } catch (Exception e) {
                Log.w("DocumentFile", "Failed query: " + e);
            } finally {
                // Runtime exceptions from close() propagate, while any other exception from it is
                // swallowed.
                if (cursor != null) {
                    try {
                        cursor.close();
                    } catch (RuntimeException rethrown) {
                        throw rethrown;
                    } catch (Exception ignored) {
                    }
                }
            }

            String fileName = displayName;
            // Strips the extension case-insensitively, so "Words.TXT" becomes "Words"; names
            // without ".txt" are kept whole.
            if (fileName != null && fileName.toLowerCase().endsWith(".txt")) {
                fileName = fileName.substring(0, fileName.length() - 4);
            }
            Bundle args = new Bundle();
            args.putString("filename", fileName);
            ImportFragment dialog = new ImportFragment();
            dialog.setArguments(args);
            dialog.listener = this;
            // The dialog appears before the contents are read; its text is filled in later by the
            // background task.
            dialog.show(getSupportFragmentManager(), "import_dialog_fragment");

            ExecutorService executor = Executors.newSingleThreadExecutor();
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    LinkedList<String> lines;
                    try {
                        ContentResolver contentResolver = ExerciseSelectionActivity.this.getContentResolver();
                        InputStream inputStream = contentResolver.openInputStream(sourceUri);
                        lines = ImportUtil.read(inputStream);
                    } catch (IOException e) {
                        Snackbar.make(dictionaryNameView, "Problem reading file: " + e.getMessage(), Snackbar.LENGTH_SHORT).show();
                        return;
                    }

                    String content = ImportFragment.join(lines);

                    // View changes must happen on the UI thread; the text is also stored in the
                    // fragment's arguments, which are kept when the fragment is recreated.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dialog.requireArguments().putString("fileContentsToStr", content);
                            dialog.contentText.setText(dialog.requireArguments().getString("fileContentsToStr"));
                        }
                    });
                }
            });
            executor.shutdown();
        }
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.settings, menu);
        // The settings menu is shared with other screens, so the help, quit and exercise-selection
        // entries are removed here.
        menu.removeItem(R.id.action_help);
        menu.removeItem(R.id.action_quit);
        menu.removeItem(R.id.action_exercise_selection);
        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_settings) {
            startActivity(new Intent(this, SettingsActivity.class));
            return true;
        }

        // Any item other than settings is left to the default handling.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // Runs after onCreate and before onResume, so the restored selection is in place when
        // onResume calls refreshControls.
        String selectedString = savedInstanceState.getString("selectedDictionary");
        this.selectedDictionary = PhraseFile.parse(selectedString);
    }

    @Override
    public final void onResume() {
        super.onResume();
        refreshControls();
        // Reloaded on every resume so a speed changed in SettingsActivity shows up when the user
        // returns.
        wpmEditText.setText(String.format("%d", AppSettings.getWpm(this)));
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Only a real selection is saved, so the restore path reads a string only if one was
        // picked.
        if (this.selectedDictionary != null) {
            outState.putString("selectedDictionary", this.selectedDictionary.toString());
        }
    }

    /**
     * The list must already be attached to the adapter, since this only mutates it and then calls
     * notifyDataSetChanged.
     */
    public final void showItems(List<PhraseFile> itemList) {
        this.listItems.clear();
        this.listItems.addAll(itemList);
        this.adapter.notifyDataSetChanged();
    }

    /**
     * Brings every control in line with selectedDictionary: start is enabled and view shown only
     * when something is selected, and delete is shown only for a selected removable file.
     */
    public final void refreshControls() {
        this.startButton.setEnabled(this.selectedDictionary != null);

        if (selectedDictionary == null) {
            this.dictionaryNameView.setText(getString(R.string.select_a_file_to_use));
            this.deleteButton.setVisibility(View.GONE);
        } else {
            this.dictionaryNameView.setText(selectedDictionary.name);
            this.deleteButton.setVisibility(this.selectedDictionary.removable ? View.VISIBLE : View.GONE);
        }
        this.viewButton.setVisibility(this.selectedDictionary == null ? View.GONE : View.VISIBLE);
    }
}
