/*
 * Handles the interval mode switch: switching it on forces Farnsworth off in the settings
 * fragment, switching it off changes nothing else, and the new value is always accepted.
 */
package com.elneria.dittocw.ui;

import androidx.preference.Preference;

public final class IntervalModeChangeListener implements Preference.OnPreferenceChangeListener {
    public final SettingsActivity.SettingsFragment fragment;

    public IntervalModeChangeListener(SettingsActivity.SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object newValue) {
        final boolean useIntervalMode = Boolean.parseBoolean(newValue.toString());
        if (useIntervalMode) {
            // Turn off farnsworth when interval mode is turned on
            fragment.farnsworthSwitch.setChecked(false);
            fragment.setFarnsworthEnabled(false);
        }
        return true;
    }
}
