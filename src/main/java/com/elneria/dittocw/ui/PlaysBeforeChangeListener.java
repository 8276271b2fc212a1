/*
 * Validates the plays-before setting in the settings fragment and enables the
 * spacing-between-repeats field only when the count allows repeats.
 */
package com.elneria.dittocw.ui;

import androidx.preference.Preference;

/**
 * Accepts any whole number. The spacing-between-repeats setting is enabled only for more than
 * one play, as at startup in the settings fragment.
 */
public final class PlaysBeforeChangeListener implements Preference.OnPreferenceChangeListener {
    public final SettingsActivity.SettingsFragment fragment;

    public PlaysBeforeChangeListener(SettingsActivity.SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object newValue) {
        // Empty input is rejected by the shared validator before any parsing is tried.
        final boolean valid = SettingsActivity.SettingsFragment.nonEmptyValidator.onPreferenceChange(preference, newValue);
        if (!valid) return false;
        else {
            final int numRepeats;
            try {
                // Non-numeric text such as "two" is rejected. "3" enables the spacing field, and
                // "1", "0" or "-2" disable it, while all of them are saved.
                numRepeats = Integer.parseInt(newValue.toString());
            } catch (NumberFormatException e) {
                return false;
            }
            if (numRepeats > 1) {
                fragment.spacesBetweenRepeatsEdit.setEnabled(true);
            } else {
                fragment.spacesBetweenRepeatsEdit.setEnabled(false);
            }
            return true;
        }
    }
}
