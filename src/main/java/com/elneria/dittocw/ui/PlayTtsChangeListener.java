package com.elneria.dittocw.ui;

import androidx.preference.Preference;

/**
 * The speech delay, volume and language settings are enabled only while speech is on. Every value
 * is accepted.
 */
public final class PlayTtsChangeListener implements Preference.OnPreferenceChangeListener {
    public final SettingsActivity.SettingsFragment fragment;

    public PlayTtsChangeListener(SettingsActivity.SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object newValue) {
        // Only the text "true", in any case, turns speech on; any other value turns it off.
        // Returning true lets the preference store it.
        final boolean usingTTS = Boolean.parseBoolean(newValue.toString());
        fragment.ttsDelayEdit.setEnabled(usingTTS);
        fragment.ttsVolumeBar.setEnabled(usingTTS);
        fragment.ttsLanguageList.setEnabled(usingTTS);
        return true;
    }
}
