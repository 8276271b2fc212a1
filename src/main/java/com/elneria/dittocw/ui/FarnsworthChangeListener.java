package com.elneria.dittocw.ui;

import androidx.preference.Preference;

import java.io.Serializable;

/**
 * Applies the new switch state to the dependent settings before it is stored, then always accepts
 * it.
 */
public final class FarnsworthChangeListener implements Preference.d_2 {
    public final SettingsActivity.SettingsFragment fragment;

    public FarnsworthChangeListener(SettingsActivity.SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean a(Preference preference, Serializable newValue) {
        final boolean farnsworthEnabled = Boolean.parseBoolean(newValue.toString());
        fragment.setFarnsworthEnabled(farnsworthEnabled);
        return true;
    }
}
