/*
 * Passes each flip of the Farnsworth switch to the settings fragment, which enables or disables
 * the Farnsworth controls, and always accepts the change.
 */
package com.elneria.dittocw.ui;

import androidx.preference.Preference;

public final class FarnsworthChangeListener implements Preference.OnPreferenceChangeListener {
    public final SettingsActivity.SettingsFragment fragment;

    public FarnsworthChangeListener(SettingsActivity.SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object newValue) {
        // The value comes from newValue because the switch is not yet saved when this listener
        // runs.
        final boolean farnsworthEnabled = Boolean.parseBoolean(newValue.toString());
        fragment.setFarnsworthEnabled(farnsworthEnabled);
        return true;
    }
}
