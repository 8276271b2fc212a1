/*
 * Shows an editable copy of the document text under the "filename" title. Import writes the edited
 * text as UTF-8 to the added folder, replacing any file of that name, then adds the file once to
 * the activity's imported list and redraws it. Cancel writes nothing. If the write fails, a toast
 * reports it and the list is left as it was.
 */
package files;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.elneria.dittocw.ui.ExerciseSelectionActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * Shows an imported document's name and text; Import stores the text under filesDir/added/<name>
 * and lists the file in the imported tab.
 */
public class ImportFragment extends DialogFragment {
    public ImportUtil.ImportListener listener;
    public EditText contentText;

    /** Joins lines into one text, one a line. */
    public static String join(List<String> lines) {
        // An empty list gives an empty string, and no newline is added after the last line.
        return TextUtils.join("\n", lines);
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        final String name = requireArguments().getString("filename");
        contentText = new EditText(requireContext());
        // The user may change the text here before importing; save reads what is in this field at
        // that moment.
        contentText.setText(requireArguments().getString("fileContentsToStr"));
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
        builder.setTitle(name);
        builder.setView(contentText);
        builder.setPositiveButton("Import", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                save(name);
            }
        });
        builder.setNegativeButton("Cancel", null);
        return builder.create();
    }

    public final void save(String name) {
        File dir = FileLoader.addedDir(requireContext());
        // Creates the folder on the first import. The result is not checked, so a failure shows up
        // as the IOException below.
        dir.mkdirs();
        try (OutputStream out = new FileOutputStream(new File(dir, name))) {
            out.write(contentText.getText().toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            Toast.makeText(requireContext(), "Problem saving file: " + e.getMessage(), Toast.LENGTH_LONG).show();
            return;
        }
        // The listener must be an ExerciseSelectionActivity, or this cast throws
        // ClassCastException.
        ExerciseSelectionActivity activity = (ExerciseSelectionActivity) listener;
        PhraseFile file = new PhraseFile(name, true);
        // PhraseFile compares by name and removable flag, so importing the same name again
        // overwrites the file without adding a second list entry.
        if (!activity.importedDictionaries.contains(file)) {
            activity.importedDictionaries.add(file);
        }
        activity.showItems(activity.importedDictionaries);
    }
}
