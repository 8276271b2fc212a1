package com.elneria.dittocw.service;

import androidx.preference.PreferenceManager;

import com.elneria.dittocw.R;

import java.util.LinkedList;

import lombok.RequiredArgsConstructor;

import morse.PlayTone;
import morse.TonePlayer;

import settings.AppSettings;
import settings.TextMapper;

@RequiredArgsConstructor
public final class ServiceNotifier implements Runnable {
    public final MyService service;

    @Override
    public final void run() {
        // The text has been shown or spoken: a tone is queued after the next track, and advancing
        // stays off, so a replay is followed by the tone and only then by the next phrase.
        service.state.advancing = false;
        service.state.toneQueued = true;
        // Replay is the default when the preference has never been set.
        if (PreferenceManager.getDefaultSharedPreferences(service)
                .getBoolean(service.getString(R.string.pref_replay_after_spoken), true)) {
            MyService service = this.service;
            String out = service.addSpaceBeforePunct(service.currentPhrase.label);
            if (AppSettings.isMappingEnabled(this.service)) {
                LinkedList list = AppSettings.loadAbbreviations(this.service);
                TextMapper translator = new TextMapper(list);
                // If mapping throws, the unmapped text is played instead.
                try {
                    out = translator.apply(out);
                } catch (Exception excep) {
                    // exception while mapping, do nothing
                }
            }
            service.playMorse(out, false);
        } else {
            // With replay off, a single tone plays after the current track is stopped, and the
            // next phrase follows it.
            this.service.state.advancing = true;
            this.service.state.toneQueued = true;
            TonePlayer morse = TonePlayer.instance;
            float volume = AppSettings.getMorseVolume(this.service);
            morse.doneListener = this.service;
            morse.stopTrack();
            morse.executor.execute(new PlayTone(volume));
        }
    }
}
