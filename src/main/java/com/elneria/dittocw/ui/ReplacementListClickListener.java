/*
 * Opens the replacement list dialog when its settings entry is tapped.
 */
package com.elneria.dittocw.ui;

import androidx.preference.Preference;

import app.replacement.ReplacementDialogFragment;

public final class ReplacementListClickListener implements Preference.OnPreferenceClickListener {
    public final SettingsActivity.SettingsFragment fragment;

    public ReplacementListClickListener(SettingsActivity.SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        final ReplacementDialogFragment df = new ReplacementDialogFragment();
        df.show(fragment.requireActivity().getSupportFragmentManager(), "replacement_ui");
        // Returning false leaves the click unhandled, so the preference's default click handling
        // still runs.
        return false;
    }
}
