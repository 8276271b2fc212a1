package com.elneria.dittocw.ui;

import androidx.preference.Preference;

import app.replacement.ReplacementDialogFragment;

/**
 * Opens the replacement dialog under tag "replacement_ui" and returns false.
 */
public final class ReplacementListClickListener implements Preference.e_2 {
    public final SettingsActivity.SettingsFragment fragment;

    public ReplacementListClickListener(SettingsActivity.SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean a(Preference preference) {
        final ReplacementDialogFragment df = new ReplacementDialogFragment();
        df.show(fragment.j().l(), "replacement_ui");
        return false;
    }
}
