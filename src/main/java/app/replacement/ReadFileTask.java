/*
 * Reads the activity's selected file as lines, joins them into one string and shows it in the file
 * view fragment. A read failure shows a snackbar with the error message instead. The read happens
 * on whichever thread runs this task; only the view update is posted to the UI thread.
 */
package app.replacement;

import com.elneria.dittocw.ui.ExerciseSelectionActivity;
import com.google.android.material.snackbar.Snackbar;

import java.io.IOException;
import java.util.LinkedList;

import files.FileLoader;
import files.FileViewFragment;
import files.ImportFragment;

public final
class ReadFileTask implements Runnable {
    public final ExerciseSelectionActivity activity;
    public final FileViewFragment fragment;

    public ReadFileTask(ExerciseSelectionActivity activity, FileViewFragment fragment) {
        this.activity = activity;
        this.fragment = fragment;
    }

    @Override
    public void run() {

        LinkedList<String> lines;

        try {
            lines = FileLoader.readLines(activity, activity.selectedDictionary);
        } catch (IOException ex) {
            // On failure the method returns early, so the fragment's text and arguments are left
            // as they were.
            Snackbar.make(activity.dictionaryNameView,
                    "Problem reading file: " + ex.getMessage(),
                    Snackbar.LENGTH_SHORT).show();
            return;
        }

        // The lines are joined back into one string for the text view.
        final String contents = ImportFragment.join(lines);

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The text is stored in the fragment's arguments before being shown, so the
                // fragment keeps the contents in its argument bundle as well as in the view.
                fragment.requireArguments().putString("fileContentsToStr", contents);
                fragment.contentsView.setText(fragment.requireArguments().getString("fileContentsToStr"));
            }
        });
    }
}
