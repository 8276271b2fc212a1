package com.elneria.dittocw.service;

import androidx.preference.e_2;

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
        // Clear the playing flag and mark the service ready before choosing what to play next.
        service.state.playing = false;
        service.state.ready = true;
        // Replay is the default when the preference has never been set.
        if (service.getSharedPreferences(e_2.a(service), 0)
                .getBoolean(service.getString(R.string.pref_replay_after_spoken), true)) {
            MyService service = this.service;
            String out = service.addSpaceBeforePunct(service.currentPhrase.text);
            if (AppSettings.isMapperEnabled(this.service)) {
                LinkedList list = AppSettings.loadMapping(this.service);
                TextMapper translator = new TextMapper(list);
                // If mapping throws, the unmapped text is played instead.
                try {
                    out = translator.map(out);
                } catch (Exception excep) {
                    // exception while mapping, do nothing
                }
            }
            service.playMorse(out, false);
        } else {
            // With replay off, a single tone is queued after the current track is stopped.
            this.service.state.playing = true;
            this.service.state.ready = true;
            TonePlayer morse = TonePlayer.INSTANCE;
            float freq = AppSettings.getRate(this.service);
            morse.doneListener = this.service;
            morse.stopTrack();
            morse.executor.execute(new PlayTone(freq));
        }
    }
}
