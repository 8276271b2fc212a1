/*
 * Runs in the background and plays phrases from a phrase file as Morse tones, optionally followed
 * by speech, with play, pause, skip and quit controls in a media notification. Each intent reaches
 * onStartCommand, which lazily sets up speech, the UI model, the noisy-audio receiver and the
 * session, then hands the action to handleAction. A phrase is played by speakCurrent calling
 * playMorse, which starts TonePlayer; when the track ends, onDone posts a delayed SpeakRunnable or
 * shows the text, queues a single tone, or calls advancePhrase, which leads back to speakCurrent.
 * The PlayState flags, the session index and uiModel are shared by all these steps, and each
 * change is published through updateUiModel, broadcastUpdate and updateNotification. When playback
 * is idle, scheduleStop ends the service after the inactivity timeout.
 */
package com.elneria.dittocw.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaMetadata;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.media.session.MediaSession;
import android.media.session.PlaybackState;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.preference.PreferenceManager;

import com.elneria.dittocw.R;
import com.elneria.dittocw.ui.PlaybackActivity;

import java.io.IOException;
import java.util.Locale;
import java.util.Random;

import morse.LoadCompleteListener;
import morse.MorseLabel;
import morse.MorseTable;
import morse.SequencePlayer;
import morse.SoundEngine;
import morse.Speaker;
import morse.TonePlayer;
import morse.PlayTone;

import settings.AppSettings;
import settings.PlaybackUiModel;
import settings.TextMapper;

import files.PhraseFile;
import phrases.PhraseLoader;

import app.playback.MediaCallback;
import app.playback.NotificationHelper;
import app.playback.PhraseSession;
import app.playback.SpeakRunnable;

/**
 * The service passes itself to TonePlayer as the done callback, to SequencePlayer as host and
 * callback, and to Speaker as context and listener. Track endings and speech events therefore come
 * back into this one instance.
 */
public class MyService extends Service implements MediaPlayer.OnPreparedListener, TonePlayer.DoneCallback, SequencePlayer.ServiceHost, Speaker.SpeakerListener {
    // How long (ms) to wait before playing the morse of a new phrase while already playing
    private static final int WAIT_BEFORE_MORSE_MS = 1000;
    /**
     * The same id is used for notify and for startForeground, so every update replaces the one
     * foreground notification instead of adding another.
     */
    private static final int NOTIFICATION_ID = 1;
    /** Timeout after which an idle service stops. */
    private static final long INACTIVITY_TIMEOUT_MS = (long) 10 * 60 * 1000; // 10 mins

    /**
     * Class.toString prefixes the full class name with "class "; the value serves as the wake lock
     * tag.
     */
    public static final String TAG = MyService.class.toString();

    /** What the service is doing at any given moment. */
    public static final class PlayState {
        /**
         * speakCurrent clears advancing and toneQueued each time it starts a phrase, and all three
         * flags are cleared together on pause, quit, finish and destroy.
         */
        public boolean playing = false;
        // True if the next finished track should advance to the next phrase
        public boolean advancing = false;
        // True if a single tone is to be played when the current track is done
        public boolean toneQueued = false;
    }

    /**
     * Used to post ServiceNotifier onto the main thread when a phrase is shown without speech.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final PlayState state = new PlayState();

    /** The current session. */
    public PhraseSession session;
    /** UI model with what's to be presented. */
    public PlaybackUiModel uiModel = null;
    /**
     * Set by speakCurrent; onDone and skip-forward read it to build the shown text and
     * uiModel.previousText.
     */
    public MorseLabel currentPhrase;
    /** Keeps the CPU running while playing. */
    public PowerManager.WakeLock wakeLock;
    /**
     * Created on the first updateNotification call; it holds the media session and the last built
     * notification, which onStartCommand passes to startForeground.
     */
    public NotificationHelper notifier;
    /** Text-to-speech */
    public Speaker tts;
    /** Fires playMorse after a delay */
    public Handler toneHandler;
    /** Fires the speech after the configured delay */
    public Handler ttsHandler;
    /**
     * Holds the delayed self-stop posted by scheduleStop; a PLAY action removes it.
     */
    public Handler stopHandler;
    /** Pauses playback when audio becomes noisy */
    public MyService.NoisyReceiver noisyReceiver;

    /** Called when track is done; play next phrase if in advance mode. */
    @Override
    public final void onDone() {
        // Reset to -1, the same value speakCurrent uses when not playing, before any branch runs.
        uiModel.intervalSpeed = -1;
        // advancePhrase(false) is called with false so the next phrase's Morse starts without the
        // WAIT_BEFORE_MORSE_MS delay. The flags are cleared afterwards because advancePhrase may
        // instead have reached the end of the file.
        if (state.advancing) {
            uiModel.previousText = currentPhrase.displayText();
            advancePhrase(false);
            state.advancing = false;
            state.toneQueued = false;
            updateUiModel();
            broadcastUpdate();
            return;
        }
        // A tone was requested after the track. Setting advancing means the next onDone, when
        // this tone ends, takes the branch above instead of speaking again.
        if (state.toneQueued) {
            state.advancing = true;
            state.toneQueued = true;

            // The tone uses the volume from AppSettings.getMorseVolume and runs as a PlayTone task
            // on the TonePlayer executor, after any current track has been stopped.
            TonePlayer engine = TonePlayer.instance;
            float morseVolumePercentage = AppSettings.getMorseVolume(MyService.this);
            // Registering this service as the static done listener routes the tone's completion
            // back into onDone.
            TonePlayer.doneListener = this;
            TonePlayer.stopTrack();
            engine.executor.execute(new PlayTone(morseVolumePercentage));
            return;
        }
        // With mapping on, the title is passed through TextMapper, and a mapping exception keeps
        // the unmapped title. If the result equals the label, plain displayText is shown;
        // otherwise the mapped text and the detail go on two lines, e.g. mapped "ABC" with detail
        // "xyz" gives "ABC\n[xyz]".
        String textualNotation = null;
        if (AppSettings.isMappingEnabled(this)) {
            textualNotation = currentPhrase.title;
            TextMapper mapper = new TextMapper(AppSettings.loadAbbreviations(this));
            try { textualNotation = mapper.apply(textualNotation); } catch (Exception e) { }
            textualNotation = addSpaceBeforePunct(textualNotation);
            if (currentPhrase.label.equals(textualNotation)) {
                textualNotation = currentPhrase.displayText();
            } else {
                textualNotation = String.format("%s\n[%s]", textualNotation, currentPhrase.detail);
            }
        } else {
            textualNotation = addSpaceBeforePunct(currentPhrase.displayText());
        }

        final String fTextualNotation = textualNotation;
        // Speech is on by default. With speech off, the text is shown at once and the notification
        // is refreshed, and no speech is scheduled.
        boolean shouldSpeak = PreferenceManager.getDefaultSharedPreferences(this)
                .getBoolean(getString(R.string.pref_play_tts), true);
        if (!shouldSpeak) {
            uiModel.currentText = fTextualNotation;
            updateNotification();
            mainHandler.post(new ServiceNotifier(this));
        } else {
            // The delay preference is stored as a string in seconds, e.g. "1.5" gives 1500 ms; the
            // int cast drops any fraction of a millisecond.
            int ttsDelay = (int) (1000 * Float.parseFloat(
                    PreferenceManager.getDefaultSharedPreferences(this)
                            .getString(
                                    getString(R.string.pref_tts_delay),
                                    getString(R.string.tts_delay_default))));

            // The stored volume is a whole percentage scaled to a fraction, e.g. 80 becomes 0.8f.
            float ttsVolumePercentage = PreferenceManager.getDefaultSharedPreferences(this)
                    .getInt(
                            getString(R.string.pref_tts_vol),
                            getResources().getInteger(
                                    R.integer.pref_vol_default))
                    / 100f;
            // The speech is posted on this handler so that stopPlayback can cancel it if a pause
            // or skip happens during the delay.
            if (ttsHandler == null) {
                ttsHandler = new Handler(Looper.getMainLooper());
            }
            ttsHandler.postDelayed(new SpeakRunnable(this, fTextualNotation, ttsVolumePercentage), ttsDelay);
        }
        // Runs on both paths, so listeners always get the current file name, index and count.
        updateUiModel();
        broadcastUpdate();
    }

    /**
     * Adds a space before commas, periods and question marks if the preference is set.
     */
    public final String addSpaceBeforePunct(final @NonNull String speakableName) {
        // Off by default; when off, the input is returned unchanged.
        String spaceBeforePuncPrefKey = getString(R.string.pref_space_before_punct);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        if (prefs.getBoolean(spaceBeforePuncPrefKey, false)) {
            String s = speakableName;
            try {
                // Each comma, period or question mark that directly follows a non-space character
                // gets a space before it, e.g. "Hi, you?" becomes "Hi , you ?".
                s = speakableName.replaceAll("(\\S)\\,", "$1 ,");
                s = s.replaceAll("(\\S)\\.", "$1 .");
                s = s.replaceAll("(\\S)\\?", "$1 ?");
            } catch (Exception e) { }
            return s;
        }
        return speakableName;
    }

    /**
     * Advance counter to the next word or random word.
     */
    public final void advancePhrase(boolean wasPlaying) {
        // Save the position reached in the current file
        AppSettings.setLastIndex(this, session.file, session.index);
        // The index stored just above is the phrase being left. loadSession later resumes at
        // stored index + 1.
        if (AppSettings.isRandomOrder(this)) {
            session.index = session.randomIndex();
        }
        else { session.index++; }
        // Random order never reaches this else branch. In sequential order with 5 phrases, leaving
        // index 4 gives 5, which is not below 5, so the session ends.
        if (session.index < session.phrases.size() || AppSettings.isRandomOrder(this)) {
            speakCurrent(wasPlaying);
        } else {
            state.playing = false;
            state.advancing = false;
            state.toneQueued = false;
            // Storing -1 makes the next loadSession start at index 0 (-1 + 1).
            AppSettings.setLastIndex(this, session.file, -1);
            updateNotification();
            broadcastUpdate();
            Toast.makeText(this, "Finished session!", Toast.LENGTH_SHORT).show();
            if (wakeLock != null) {
                wakeLock.release();
                wakeLock = null;
            }

            // Playback has stopped, so the service stops itself after the inactivity timeout
            // unless a PLAY action arrives first.
            scheduleStop();
        }
    }

    /**
     * Dispatches on the action strings that updateNotification attaches to its buttons and that
     * the noisy receiver sends. At the end it always refreshes listeners and the notification,
     * except after quitting.
     */
    public final void handleAction(final String action) {
        if ("com.example.action.QUERY".equals(action)) {
            // Only refreshes the UI below
        } else if ("com.example.action.PLAY".equals(action)) {
            // The partial wake lock is acquired once, with no timeout. It is held until pause,
            // quit, the end of the file or onDestroy releases it and clears the field.
            if (wakeLock == null) {
                wakeLock = ((PowerManager) getSystemService(POWER_SERVICE))
                        .newWakeLock(
                                PowerManager.PARTIAL_WAKE_LOCK, TAG);
                wakeLock.acquire();
            }
            // Cancels a pending inactivity stop so that playback started now is not cut off.
            if (stopHandler != null) {
                stopHandler.removeCallbacksAndMessages(null);
            }
            // PLAY while already playing stops everything and clears the flags. The block below
            // then sets playing again and calls speakCurrent(true), so the current phrase restarts
            // after WAIT_BEFORE_MORSE_MS.
            final boolean wasPlaying = state.playing;
            if (state.playing) {
                stopPlayback();
                state.playing = false;
                state.advancing = false;
                state.toneQueued = false;
            } else {
                // Start background audio if enabled
                boolean doAudio = PreferenceManager.getDefaultSharedPreferences(this)
                        .getBoolean(getString(R.string.pref_use_bgaudio), false);
                // Background audio uses a shared SoundEngine. On first use its SoundPool is built
                // and loads R.raw.tone_25, with a LoadCompleteListener; later starts resume the
                // stored stream. A streamId of 0, which SoundPool never uses for a playing stream,
                // means there is nothing to resume.
                if (doAudio) {
                    if (SoundEngine.instance == null) {
                        SoundEngine.instance = new SoundEngine(this);
                    }
                    SoundEngine bgAudioPlayer = SoundEngine.instance;
                    if (bgAudioPlayer.soundPool == null) {
                        bgAudioPlayer.soundPool = new SoundPool.Builder().build();
                        bgAudioPlayer.soundPool.setOnLoadCompleteListener(new LoadCompleteListener(bgAudioPlayer));
                        bgAudioPlayer.soundPool.load(bgAudioPlayer.context, R.raw.tone_25, 1);
                    } else if (bgAudioPlayer.streamId != 0) {
                        bgAudioPlayer.soundPool.resume(bgAudioPlayer.streamId);
                    }
                }
            }
            // An index past the end, e.g. a resume point after the last phrase, ends the file at
            // once. The stored index is reset to -1 so the next load starts at 0.
            if (session.index < session.phrases.size()) {
                state.playing = true;
                state.advancing = false;
                state.toneQueued = false;
                speakCurrent(wasPlaying);
            } else {
                Toast.makeText(this, "Finished file",
                        Toast.LENGTH_SHORT).show();
                AppSettings.setLastIndex(this, session.file, -1);
                state.playing = false;
                state.advancing = false;
                state.toneQueued = false;
                if (wakeLock != null) {
                    wakeLock.release();
                    wakeLock = null;
                }
            }
        } else if ("com.example.action.PAUSE".equals(action)
                || "com.example.action.ACTION_QUIT".equals(action)) {
            // Pause and quit share the same teardown: tones, speech and pending callbacks stop,
            // and the background stream is paused.
            stopPlayback();
            state.playing = false;
            state.advancing = false;
            state.toneQueued = false;

            // The engine is created here if missing only so its fields can be read; without a
            // SoundPool there is nothing to pause.
            if (SoundEngine.instance == null) {
                SoundEngine.instance = new SoundEngine(this);
            }
            SoundEngine bgAudioPlayer = SoundEngine.instance;
            if (bgAudioPlayer.soundPool != null) {
                bgAudioPlayer.soundPool.pause(bgAudioPlayer.streamId);
            }

            if (wakeLock != null) {
                wakeLock.release();
                wakeLock = null;
            }

            // Quit returns before the UI refresh below, because the service is stopping.
            if ("com.example.action.ACTION_QUIT".equals(action)) {
                Toast.makeText(this, "Quitting Ditto CW", Toast.LENGTH_SHORT).show();
                stopSelf();
                return;
            }
        } else if ("com.example.action.ACTION_SKIP_FORWARD".equals(action)) {
            // previousText is recorded only while playing. Passing state.playing on means the next
            // Morse waits WAIT_BEFORE_MORSE_MS when skipping during playback, and does not play at
            // all when paused.
            if (state.playing) {
                uiModel.previousText = currentPhrase.displayText();
            }
            stopPlayback();
            advancePhrase(state.playing);
        } else if ("com.example.action.ACTION_SKIP_BACKWARD".equals(action)) {
            // state.playing is read after stopPlayback, which leaves the flags unchanged, so a
            // skip during playback keeps playing.
            stopPlayback();
            final boolean wasPlaying1 = state.playing;
            // The stored resume point moves back with the index, e.g. index 3 with stored 2
            // becomes index 2 with stored 1, so a reload resumes at the same phrase.
            int oldIndex = AppSettings.getLastIndex(this, session.file);
            if (oldIndex > -1) {
                AppSettings.setLastIndex(this, session.file, oldIndex - 1);
            }
            if (AppSettings.isRandomOrder(this)) {
                session.index = session.randomIndex(); // new random phrase
            } else if (session.index > 0) {
                session.index--;
            }
            // speakCurrent always updates the text and history, but it plays Morse only if
            // state.playing is true.
            if (session.index < session.phrases.size()) {
                speakCurrent(wasPlaying1);
            }
        }
        // Skipped when no session exists, because updateUiModel reads session fields.
        if (session != null) {
            updateUiModel();
        }
        broadcastUpdate();
        updateNotification();
    }

    /** Load current session. */
    public final void loadSession() throws IOException
    {
        // A file that fails to load throws IOException to onStartCommand, which clears the current
        // file and stops the service.
        PhraseFile file = AppSettings.getCurrentFile(this);
        PhraseLoader sessionLoader = PhraseLoader.load(this, file);
        int index = 0;
        // Random order picks a uniform index and uses 0 for an empty file. Sequential order
        // resumes after the stored index, so a stored -1 starts at 0.
        if (AppSettings.isRandomOrder(this)) {
            index = sessionLoader.phrases.isEmpty()
                    ? 0
                    : new Random().nextInt(sessionLoader.phrases.size());
        } else {
            index = AppSettings.getLastIndex(this, file) + 1;
        }
        session = new PhraseSession(sessionLoader, index);
    }

    public final void initTts() {
        Locale locale = null;
        // The preference holds language, region and variant joined by '#', e.g. "en#US#" gives
        // en_US, since an empty variant is removed by Locale.Builder. A value with fewer than two
        // '#' separators, or with invalid parts, throws; it is caught, and locale stays null.
        String localeTag = PreferenceManager.getDefaultSharedPreferences(this)
                .getString(getString(R.string.pref_force_language_tts), null);
        if (localeTag != null) {
            try {
                String[] components = localeTag.split("#", 3);
                locale = new Locale.Builder().setLanguage(components[0])
                        .setRegion(components[1])
                        .setVariant(components[2])
                        .build();
            } catch (Exception e) {
                // Malformed value: keep the default locale
            }
        }
        tts = new Speaker(this, this, locale);
    }

    public final void speakCurrent(boolean wasPlaying) {
        // Clearing currentText makes updateNotification fall back to the "(n / total)" title until
        // onDone supplies the text.
        uiModel.currentText = "";
        uiModel.intervalSpeed = state.playing
                ? 0
                : -1;
        updateNotification();
        state.advancing = false;
        state.toneQueued = false;
        // Every visited index is recorded, including one that is out of range.
        PhraseSession.history.add(session.index);
        // An out-of-range index yields an empty label, which has no characters and so passes the
        // Morse check below.
        currentPhrase = new MorseLabel(
                session.index >= 0 && session.index < session.phrases.size()
                        ? session.phrases.get(session.index)
                        : "");

        // The text is padded first and then mapped, the reverse of the order used for display in
        // onDone.
        String speakableName = currentPhrase.label;
        speakableName = addSpaceBeforePunct(speakableName);
        if (AppSettings.isMappingEnabled(this)) {
            TextMapper mapper = new TextMapper(AppSettings.loadAbbreviations(this));
            try { speakableName = mapper.apply(speakableName); } catch (Exception e) { }
        }
        boolean skipMorse = false;
        // Each character, upper-cased with Locale.ROOT, must have a code in MorseTable or be '<'
        // or '>'; the first one that fails rejects the whole phrase.
        for (final char c : speakableName.toUpperCase(Locale.ROOT).toCharArray()) {
            if (!MorseTable.codes.containsKey(c)
                    && c != '<'
                    && c != '>') {
                skipMorse = true;
                break;
            }
        }
        if (!skipMorse) {
            // Morse plays only while playing. When coming from active playback, it is delayed on
            // toneHandler, where stopPlayback can cancel it.
            if (state.playing) {
                if (wasPlaying) {
                    if (toneHandler == null)
                        toneHandler = new Handler(Looper.getMainLooper());
                    final String playText = speakableName;
                    toneHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            playMorse(playText, true);
                        }
                    }, WAIT_BEFORE_MORSE_MS);
                } else {
                    playMorse(speakableName, true);
                }
            }
        } else {
            Toast.makeText(this,
                    "Skipping because unmapped character in: "
                            + speakableName,
                    Toast.LENGTH_LONG).show();
            // advancePhrase(false) moves past the rejected phrase and re-enters speakCurrent for
            // the next one.
            advancePhrase(false);
        }
    }

    /**
     * Convenience method for local broadcast to PlaybackActivity.
     */
    public final void broadcastUpdate() {
        // The intent action is the PlaybackActivity class name, and LocalBroadcastManager delivers
        // it only inside this app's process.
        Intent intent = new Intent(PlaybackActivity.class.getName());
        intent.putExtra(
                getString(R.string.extra_playback_ui_model),
                uiModel);
        intent.putExtra(
                getString(R.string.extra_is_playing),
                state.playing);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Stops audio, speech and pending delayed calls only. Flags, background audio and the wake
     * lock are left to the callers.
     */
    public final void stopPlayback() {
        TonePlayer.stopTrack();
        if (tts != null) {
            if (tts.textToSpeech != null) {
                tts.textToSpeech.stop();
            }
        }
        if (toneHandler != null) {
            toneHandler.removeCallbacksAndMessages(null);
        }
        if (ttsHandler != null) {
            ttsHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Convert characters to Morse pulses through Audio Track.
     */
    public final void playMorse(String text, boolean offset) {
        // wpm is the character speed. Structured style without offset raises it by 1.5,
        // e.g. 60 becomes 90.
        int wpm = AppSettings.getWpm(this);
        // The Farnsworth speed, the spacing factor, the tone settings, the volume, the repeat
        // count and the repeat spacing are all read fresh from preferences on every call, so
        // setting changes apply from the next phrase.
        int farnsworthWpm = AppSettings.getFarnsworthWpm(this);
        double changeFactor = AppSettings.isWordsworthEnabled(this)
                ? AppSettings.getWordsworthSpaces(this)
                : 1.0;
        int frequencyHz = Integer.parseInt(
                PreferenceManager.getDefaultSharedPreferences(this)
                        .getString(
                                getString(R.string.pref_tone_hz),
                                getString(R.string.tone_hz_default)));
        double riseMs = Double.parseDouble(
                PreferenceManager.getDefaultSharedPreferences(this)
                        .getString(getString(R.string.pref_tone_rise),
                                getString(R.string.tone_rise_fall_default)));
        double fallMs = Double.parseDouble(
                PreferenceManager.getDefaultSharedPreferences(this)
                        .getString(
                                getString(R.string.pref_tone_fall),
                                getString(R.string.tone_rise_fall_default)));
        // The stored percentage is scaled to a fraction, e.g. 50 becomes 0.5f.
        float morseVolumePercentage = PreferenceManager.getDefaultSharedPreferences(this)
                .getInt(
                        getString(R.string.pref_morse_vol),
                        getResources().getInteger(R.integer.pref_vol_default))
                / 100f;
        int styleRepeats = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(this)
                .getString(getString(R.string.pref_plays_before),
                        getString(R.string.plays_before_default)));
        int styleSeparator = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(this)
                .getString(getString(R.string.pref_spaces_between_repeats),
                        getString(R.string.spaces_between_repeats_default)));
        boolean structuredStyle = AppSettings.isIntervalMode(this);
        if (!offset) {
            if (structuredStyle) {
                wpm = (int) ((double) wpm * 1.5);
            }
        } else if (structuredStyle) {
            // In structured style with offset, a SequencePlayer is built. The first entry removed
            // from its delays list is passed to TonePlayer.play as the speed argument, with -1 in
            // the Farnsworth slot, and the player is the done callback, so the service's onDone is
            // not called for this track.
            SequencePlayer player = new SequencePlayer(text, wpm,
                    frequencyHz, riseMs, fallMs, morseVolumePercentage,
                    changeFactor, this, this);
            player.index = (Integer) player.delays.remove(0);
            TonePlayer.instance.play(text, player.index, -1,
                    player.toneHz, player.riseMs, player.fallMs,
                    player.volume, player.stretch, player);
            return;
        } else if (styleRepeats == 0) {
            // A repeat count of 0 plays a single space instead of the phrase.
            text = " ";
        } else if (styleRepeats > 1) {
            String repeatSpacer = "";
            for (int i = 1; i <= styleSeparator; i++) {
                repeatSpacer += " ";
            }
            String textLoop = text;
            for (int i = 2; i <= styleRepeats; ++i) {
                text += repeatSpacer + textLoop;
            }
        }

        // The service is the done callback, so the end of this track calls onDone.
        TonePlayer.instance.play(text, wpm, farnsworthWpm, frequencyHz,
                riseMs, fallMs, morseVolumePercentage,
                changeFactor, this);
    }

    /**
     * Stops the service after a while of inactivity.
     */
    public final void scheduleStop() {
        // Any earlier pending stop is removed, so only one timer is ever pending and the timeout
        // counts from the latest call.
        if (stopHandler != null) {
            stopHandler.removeCallbacksAndMessages(null);
        }

        if (stopHandler == null) {
            stopHandler = new Handler(Looper.getMainLooper());
        }

        stopHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // stopForeground(true) removes the notification before the service stops.
                stopForeground(true);
                stopSelf();
            }
        }, INACTIVITY_TIMEOUT_MS);
    }

    public final void updateNotification() {
        // On API 26 and above, the channel is created once, together with the helper.
        if (notifier == null) {
            notifier = new NotificationHelper();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationManager notificationManager =
                        getSystemService(NotificationManager.class);
                NotificationHelper.createChannel(notificationManager,
                        getString(R.string.app_name),
                        getString(R.string.channel_description));
            }
        }

        // Extra important for notification no matter playing or not:
        String channelTitle = String.format("%s",
                AppSettings.getSpeedText(this));
        boolean playing = state.playing;
        String phraseName = "";
        // The current text is preferred. Otherwise the position is shown 1-based, e.g. index 4 of
        // 10 gives "(Playing 5 / 10)" while playing and "(5 / 10)" when paused.
        if (session != null && uiModel != null) {
            phraseName = !TextUtils.isEmpty(uiModel.currentText)
                    ? uiModel.currentText
                    : state.playing
                        ? String.format("(Playing %d / %d)", session.index + 1, session.phrases.size())
                        : String.format("(%d / %d)", session.index + 1, session.phrases.size());
        }

        String fileName = "";
        if (session != null) {
            fileName = String.format("%s [%s]",
                    session.file.name,
                    AppSettings.getSpeedText(this));
        }

        // The media session is created once and kept until onDestroy releases it. MediaCallback
        // receives both the helper and this service.
        if (notifier.mediaSession == null) {
            notifier.mediaSession = new MediaSession(this, NotificationHelper.TAG);
            notifier.mediaSession.setCallback(new MediaCallback(notifier, this));
        }
        notifier.mediaSession.setMetadata(new MediaMetadata.Builder()
                .putString(MediaMetadata.METADATA_KEY_TITLE, phraseName)
                .putString(MediaMetadata.METADATA_KEY_ARTIST, fileName)
                .putString(MediaMetadata.METADATA_KEY_ALBUM, channelTitle)
                .build());
        notifier.mediaSession.setFlags(MediaSession.FLAG_HANDLES_MEDIA_BUTTONS
                | MediaSession.FLAG_HANDLES_TRANSPORT_CONTROLS);
        // The position is reported as unknown, so only the playing or paused state is shown.
        PlaybackState playbackState = new PlaybackState.Builder()
                .setActions(1590L)
                .setState(playing ? PlaybackState.STATE_PLAYING : PlaybackState.STATE_PAUSED,
                        PlaybackState.PLAYBACK_POSITION_UNKNOWN, 1.0f)
                .build();
        notifier.mediaSession.setPlaybackState(playbackState);
        Notification.MediaStyle style = new Notification.MediaStyle()
                .setMediaSession(notifier.mediaSession.getSessionToken());
        // Indices 0 to 2 refer to the three actions in the order they are added below: Back, Play
        // or Pause, and Next.
        style.setShowActionsInCompactView(0, 1, 2);
        Notification.Builder builder = new Notification.Builder(this)
                .setSmallIcon(R.drawable.ic_stat_headphone_morse_icon10trans)
                .setStyle(style)
                .setContentTitle(phraseName)
                .setContentText(fileName);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId("CHANNEL_ID");
        }
        NotificationHelper.addAction(this, builder, "com.example.action.ACTION_SKIP_BACKWARD",
                android.R.drawable.ic_media_previous, "Back");
        // Only one of Play or Pause is shown, chosen from the playing flag read above.
        if (playing) {
            NotificationHelper.addAction(this, builder, "com.example.action.PAUSE",
                    android.R.drawable.ic_media_pause, "Pause");
        } else {
            NotificationHelper.addAction(this, builder, "com.example.action.PLAY",
                    android.R.drawable.ic_media_play, "Play");
        }
        NotificationHelper.addAction(this, builder, "com.example.action.ACTION_SKIP_FORWARD",
                android.R.drawable.ic_media_next, "Next");
        // Tapping the notification opens PlaybackActivity with a launcher-style intent.
        Intent intent = new Intent(this, PlaybackActivity.class);
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        builder.setContentIntent(PendingIntent.getActivity(this, 0, intent, NotificationHelper.pendingIntentFlags));
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE))
                .notify(NOTIFICATION_ID, notifier.notification = builder.build());
        notifier.mediaSession.setActive(true);
    }

    public final void updateUiModel() {
        // Requires non-null session and uiModel; handleAction checks the session before calling
        // this.
        uiModel.dictionaryName = session.file.name;
        uiModel.phraseIndex = session.index;
        uiModel.phraseCount = session.phrases.size();
    }

    /**
     * Load session data and start playing audio.
     */
    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent means the system restarted the sticky service; nothing is set up, and no
        // foreground call is made.
        if (intent == null) {
            return Service.START_STICKY;
        }

        // The static settings flag forces the speech engine to be rebuilt after its preferences
        // change, and it is cleared once the rebuild is done.
        if (tts == null || AppSettings.ttsSettingsChanged) {
            initTts();
            AppSettings.ttsSettingsChanged = false;
        }

        if (uiModel == null) {
            uiModel = new PlaybackUiModel(AppSettings.getCurrentFile(this).name);
        }

        // Registered once here and unregistered in onDestroy.
        if (noisyReceiver == null) {
            noisyReceiver = new MyService.NoisyReceiver();
            IntentFilter intentFilter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
            registerReceiver(noisyReceiver, intentFilter);
        }

        // Every PLAY reloads the session, so a changed file, a new resume point or a new random
        // pick takes effect.
        if (session == null || "com.example.action.PLAY".equals(intent.getAction())) {
            try {
                loadSession();
            } catch (IOException e) {
                Toast.makeText(this, "Problem getting phrases for "
                        + AppSettings.getCurrentFile(this).name,
                        Toast.LENGTH_SHORT).show();
                // The current file is cleared so that the next start does not retry the file that
                // failed.
                AppSettings.setCurrentFile(this, null);
                stopSelf();
                return super.onStartCommand(intent, flags, startId);
            }
        }
        handleAction(intent.getAction());

        // Any action that leaves playback stopped starts the inactivity countdown.
        if (!state.playing) {
            scheduleStop();
        }

        // Required no matter what. To start as well as to update current notification.
        startForeground(NOTIFICATION_ID, notifier.notification);

        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * @return Null, as clients cannot bind to it.
     */
    @Nullable
    @Override
    public final IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Starts playing audio as soon as it is prepared.
     */
    @Override
    public final void onPrepared(MediaPlayer player) {
        player.start();
    }

    /**
     * Pauses playback when audio is about to become noisy.
     */
    public final class NoisyReceiver extends BroadcastReceiver
    {
        /**
         * Only a becoming-noisy broadcast during playback causes a pause, through the same PAUSE
         * path as the notification button.
         */
        @Override
        public final void onReceive(@NonNull Context context, @NonNull Intent intent)
        {
            String action = intent.getAction();
            if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(action)) {
                if (MyService.this.state.playing) {
                    handleAction("com.example.action.PAUSE");
                }
            }
        }
    }

    /** General cleanup. */
    @Override
    public final void onDestroy()
    {
        // Clears the flags, shuts down speech, unregisters the receiver, pauses background audio,
        // releases the wake lock and releases the media session.
        state.playing = false;
        state.advancing = false;
        state.toneQueued = false;
        if (tts != null) {
            tts.textToSpeech.shutdown();
            tts = null;
        }
        if (noisyReceiver != null) {
            unregisterReceiver(noisyReceiver);
            noisyReceiver = null;
        }
        if (SoundEngine.instance == null) {
            SoundEngine.instance = new SoundEngine(this);
        }
        SoundEngine bgAudioPlayer = SoundEngine.instance;
        if (bgAudioPlayer.soundPool != null) {
            bgAudioPlayer.soundPool.pause(bgAudioPlayer.streamId);
        }
        if (wakeLock != null) {
            wakeLock.release();
            wakeLock = null;
        }
        if (notifier != null && notifier.mediaSession != null) {
            notifier.mediaSession.release();
        }

        super.onDestroy();
    }
}
