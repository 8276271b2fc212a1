/*
 * Handles the dialog's add button by turning the two text fields into a new abbreviation,
 * appending it to the stored list and saving it. It then reloads the dialog's shown list and
 * confirms the new pair with a toast.
 */
package app.replacement;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import java.util.LinkedList;
import java.util.Locale;

import settings.Abbreviation;
import settings.AppSettings;

public final class AddAbbrevListener implements View.OnClickListener {
    public final ReplacementDialogFragment dialog;

    public AddAbbrevListener(ReplacementDialogFragment dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // No blank abbreviations or replacements
        String fullWord = dialog.fullWordEntry.getText().toString().trim();
        // Only the replacement is upper-cased, so input "by the way" and "btw" is stored as "by
        // the way" -> "BTW".
        String replacementWord = dialog.replacementWordEntry.getText().toString().trim().toUpperCase(Locale.ROOT);
        // If either field is blank after trimming, nothing is saved and no toast appears.
        if (!TextUtils.isEmpty(fullWord) &&
                !TextUtils.isEmpty(replacementWord)) {
            Abbreviation a = new Abbreviation(fullWord, replacementWord);

            Context context = dialog.requireContext();
            LinkedList<Abbreviation> abbrevs = AppSettings.loadAbbreviations(context);

            if (abbrevs == null) { // just to be safe
                abbrevs = new LinkedList<>();
            }

            abbrevs.add(a);

            AppSettings.saveAbbreviations(context, abbrevs);
            // The reload rebuilds the list the adapter wraps from storage, sorted, so the new
            // entry shows in its sorted place.
            dialog.refreshReplacements();
            dialog.adapter.notifyDataSetChanged();

            // Clearing both fields makes the dialog ready for the next pair.
            dialog.fullWordEntry.setText("");
            dialog.replacementWordEntry.setText("");
            String msg = fullWord + " -> " + replacementWord;
            Toast.makeText(dialog.requireContext(), msg, Toast.LENGTH_SHORT).show();
        }
    }
}
