/*
 * Builds the abbreviation editor dialog from a layout with two entry fields, an add button and a
 * list of saved abbreviations. The shown list is loaded from storage in sorted order and handed to
 * a ReplacementAdapter, which keeps a reference to it. AddAbbrevListener and the adapter's delete
 * buttons reach back into this fragment's public fields to read the entries, change the list and
 * refresh it.
 */
package app.replacement;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.elneria.dittocw.R;

import java.util.Collections;
import java.util.LinkedList;

import settings.Abbreviation;
import settings.AppSettings;

public class ReplacementDialogFragment extends DialogFragment {
    public ReplacementAdapter adapter;
    public EditText fullWordEntry;
    public EditText replacementWordEntry;
    /**
     * The adapter wraps this exact list object, so it is only ever cleared and refilled, never
     * replaced; a new list would no longer be the one the adapter shows.
     */
    public LinkedList<Abbreviation> replacements = new LinkedList<>();
    public ListView replacementsListView;

    public static final int DEFAULT_INDEX = 0;

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        // Build the dialog around the replacement list layout
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
        LayoutInflater inflater = requireActivity().getLayoutInflater();
        View v = inflater.inflate(R.layout.replacement_list_dialog, null);
        builder.setView(v);
        // The Close listener in mode 1 does nothing itself; closing comes from the alert dialog's
        // usual dismissal on a button press.
        builder.setPositiveButton("Close", new DismissClickListener(1));
        AlertDialog dialog = builder.create();

        fullWordEntry = ((EditText) v.findViewById(R.id.full_word_entry));
        replacementWordEntry = ((EditText) v.findViewById(R.id.replacement_word_entry));
        replacementsListView = ((ListView) v.findViewById(R.id.replacements_list_view));
        // The list is filled before the adapter is made, so the first draw already shows the
        // stored entries.
        refreshReplacements();

        adapter = new ReplacementAdapter(this, requireContext(), replacements);
        replacementsListView.setAdapter(adapter);

        ((ImageButton) v.findViewById(R.id.add_abbrev_button)).
                setOnClickListener(new AddAbbrevListener(this));
        return dialog;
    }

    /**
     * Rebuilds the shown list in place from storage, sorted case-insensitively by full word;
     * callers notify the adapter afterwards.
     */
    public final void refreshReplacements() {
        replacements.clear();
        LinkedList<Abbreviation> abbrevs = AppSettings.loadAbbreviations(requireContext());
        // Example: stored entries "cat", "Apple" and "banana" come out as "Apple", "banana",
        // "cat".
        Collections.sort(abbrevs, new AbbrevComparator());
        replacements.addAll(abbrevs);
    }
}
