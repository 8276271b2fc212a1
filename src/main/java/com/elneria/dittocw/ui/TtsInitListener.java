package com.elneria.dittocw.ui;

import android.speech.tts.TextToSpeech;
import android.speech.tts.Voice;

import java.util.Locale;
import java.util.Set;
import java.util.TreeMap;

/**
 * Once the speech engine is ready, fills the language list with the locales of its voices. Each
 * value is "language#region#variant", the form MyService.initTts reads back.
 */
public final class TtsInitListener implements TextToSpeech.OnInitListener {
    public final SettingsActivity.SettingsFragment fragment;

    public TtsInitListener(SettingsActivity.SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onInit(int status) {
        // On failure, or when the engine gives no voice set, the list is left as it was.
        final Set<Voice> voices = status == TextToSpeech.SUCCESS ? fragment.tts.getVoices() : null;
        if (voices == null) {
            return;
        }
        // Sorted by display name; voices sharing a locale give one entry.
        final TreeMap<String, String> languages = new TreeMap<>();
        for (Voice voice : voices) {
            final Locale locale = voice.getLocale();
            // Voices sharing a display name keep only the last value seen.
            languages.put(locale.getDisplayName(),
                    locale.getLanguage() + "#" + locale.getCountry() + "#" + locale.getVariant());
        }
        // Keys and values come from the same TreeMap, so each entry stays lined up with its value.
        fragment.ttsLanguageList.setEntries(languages.keySet().toArray(new String[0]));
        fragment.ttsLanguageList.setEntryValues(languages.values().toArray(new String[0]));
    }
}
