/*
 * Adapter that shows each abbreviation as a row with its full word, its replacement and a delete
 * button. Deleting loads the stored list, removes the entry, saves the list and then removes the
 * row from the owning dialog's shown list. The shown list is the owner's replacements list, so the
 * dialog and adapter work on the same object.
 */
package app.replacement;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.elneria.dittocw.R;

import java.util.LinkedList;

import settings.Abbreviation;
import settings.AppSettings;

public final class ReplacementAdapter extends ArrayAdapter<Abbreviation> {
    public final ReplacementDialogFragment owner;

    public ReplacementAdapter(ReplacementDialogFragment owner, Context context, LinkedList<Abbreviation> replacements) {
        super(context, R.layout.abbrev_pref_item, replacements);
        this.owner = owner;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A recycled row view is reused and only inflated when none is given; its texts and
        // listener are overwritten below.
        View v = convertView;
        if (v == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            v = inflater.inflate(R.layout.abbrev_pref_item, parent, false);
        }
        final Abbreviation abbreviation = getItem(position);
        ((TextView) v.findViewById(R.id.full_word)).setText(abbreviation.fullWord);
        ((TextView) v.findViewById(R.id.replacement_word)).setText(abbreviation.replacement);

        // Delete this entry from the stored list and from the shown list
        ((ImageButton) v.findViewById(R.id.del_abbrev_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v1) {
                Context context = getContext();
                Abbreviation toRemove = abbreviation;
                // Storage and the shown list are updated separately: the saved list drops the
                // matching abbreviation, the shown list drops the index this row had when it was
                // bound.
                LinkedList<Abbreviation> abbrevs = AppSettings.loadAbbreviations(context);
                if (abbrevs != null) {
                    abbrevs.remove(toRemove);
                }
                AppSettings.saveAbbreviations(context, abbrevs);
                owner.replacements.remove(position);
                // Redraws the list after the row's entry has been removed from the shared list.
                notifyDataSetChanged();
            }
        });

        return v;
    }
}
