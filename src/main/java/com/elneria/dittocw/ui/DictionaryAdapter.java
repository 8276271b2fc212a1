/*
 * Shows each PhraseFile as one row of the platform's activated single-line list layout, which
 * keeps the checked row highlighted, with the row text set to the file's name.
 */
package com.elneria.dittocw.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import files.PhraseFile;

public final class DictionaryAdapter extends ArrayAdapter<PhraseFile> {
    public DictionaryAdapter(Context context, List<PhraseFile> files) {
        super(context, android.R.layout.simple_list_item_activated_1, files);
    }

    @Override
    public final View getView(int position, View view, ViewGroup viewGroup) {
        view = super.getView(position, view, viewGroup);
        TextView tv = (TextView) view;
        PhraseFile n = getItem(position);
        // Overwrites the toString() text that the base adapter has just put into the row.
        tv.setText(n.name);
        return view;
    }
}
