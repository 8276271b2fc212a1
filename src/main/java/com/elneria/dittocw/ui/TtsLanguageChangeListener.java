package com.elneria.dittocw.ui;

import androidx.preference.Preference;

import settings.AppSettings;

/**
 * Marks the speech settings as changed, so the service rebuilds its speech with the chosen locale.
 */
public final class TtsLanguageChangeListener implements Preference.OnPreferenceChangeListener {
    @Override
    public final boolean onPreferenceChange(Preference preference, Object newValue) {
        // Only the flag is set here; returning true lets the preference store the chosen value.
        AppSettings.ttsSettingsChanged = true;
        return true;
    }
}
