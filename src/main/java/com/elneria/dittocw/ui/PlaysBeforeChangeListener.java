package com.elneria.dittocw.ui;

import androidx.preference.Preference;

import java.io.Serializable;

/**
 * Accepts any non-empty value. The spacing-between-repeats setting is enabled only for more than
 * one play, as at startup in the settings fragment.
 */
public final class PlaysBeforeChangeListener implements Preference.d_2 {
    public final SettingsActivity.SettingsFragment fragment;

    public PlaysBeforeChangeListener(SettingsActivity.SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean a(Preference preference, Serializable newValue) {
        final boolean valid = SettingsActivity.SettingsFragment.nonEmptyValidator.a(preference, newValue);
        if (!valid) return false;
        else {
            final int numRepeats = Integer.parseInt(newValue.toString());
            if (numRepeats > 1) {
                fragment.spacesBetweenRepeatsEdit.x(true);
            } else {
                fragment.spacesBetweenRepeatsEdit.x(false);
            }
            return true;
        }
    }
}
