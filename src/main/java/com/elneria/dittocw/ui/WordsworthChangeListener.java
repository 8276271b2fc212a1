package com.elneria.dittocw.ui;

import androidx.preference.Preference;

/**
 * Applies the new Wordsworth switch state to the dependent settings, then always accepts it.
 */
public final class WordsworthChangeListener implements Preference.OnPreferenceChangeListener {
    public final SettingsActivity.SettingsFragment fragment;

    public WordsworthChangeListener(SettingsActivity.SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object newValue) {
        // The change listener runs before the value is stored, so dependent settings follow the
        // switch at once.
        fragment.setWordsworthEnabled(Boolean.parseBoolean(newValue.toString()));
        return true;
    }
}
