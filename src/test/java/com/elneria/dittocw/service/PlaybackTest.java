/*
 * Tests that drive MyService through its start actions and check its session, UI model, saved
 * index, notification, speech and wake lock. Each test makes current an imported file "Codes"
 * whose blank line is dropped, so the session holds three phrases. Audio and speech never complete
 * on their own: trackEnds and direct calls to the speech shadow's listeners move each step along
 * when the test chooses.
 */
package com.elneria.dittocw.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.session.MediaSession;
import android.os.Looper;
import android.speech.tts.TextToSpeech;

import androidx.preference.PreferenceManager;

import com.elneria.dittocw.R;
import com.elneria.dittocw.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.HashSet;

import app.playback.MediaCallback;
import app.playback.PhraseSession;
import files.PhraseFile;
import morse.SoundEngine;
import morse.TonePlayer;
import settings.AppSettings;

@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {
    private Application context;
    private PhraseFile file;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // After loading, indexes 0, 1 and 2 are the QRL, QTH and TU lines.
        file = TestSupport.importedFile(context, "Codes", "QRL [Is the frequency busy?|QRL]", "", "QTH [Location|QTH]", "TU");
        AppSettings.setCurrentFile(context, file);
    }

    private void setBoolean(int key, boolean value) {
        // commit rather than apply, so the value is stored before the service reads it.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(context.getString(key), value).commit();
    }

    private MyService start(String action) {
        Intent intent = new Intent(context, MyService.class).setAction(action);
        // Runs onCreate, then onStartCommand with start id 1.
        return Robolectric.buildService(MyService.class, intent).create().startCommand(0, 1).get();
    }

    /** Lets the tone render finish, then reports the end of the track as the AudioTrack marker would. */
    private static void trackEnds() throws Exception {
        // Blocks until an empty task submitted to the player's executor has run.
        TonePlayer.instance.executor.submit(() -> { }).get();
        // Calls the done listener directly because no real track plays here; idling then runs what
        // it posted.
        TonePlayer.doneListener.onDone();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void playShowsSpeaksAndMovesToTheNextPhrase() throws Exception {
        MyService service = start("com.example.action.PLAY");
        // Play starts at index 0, with the blank line already left out of the three phrases.
        assertTrue(service.state.playing);
        assertEquals(0, service.session.index);
        assertEquals(3, service.session.phrases.size());

        trackEnds();
        // The text is shown and spoken after the speech delay (1 s by default).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("QRL\n[Is the frequency busy?]", service.uiModel.currentText);
        TextToSpeech tts = service.tts.textToSpeech;
        // The shadow records the spoken text, so speech can be checked without a real engine.
        assertEquals("QRL", shadowOf(tts).getLastSpokenText());
        // The notification with id 1 shows the same text as the screen in its title.
        Notification notification = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
        assertEquals("QRL\n[Is the frequency busy?]", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());

        // Speech done: the phrase is replayed, then a tone plays, then the next phrase starts.
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        // onInit is called by hand because the shadow engine never reports ready; then the
        // utterance is reported finished.
        shadowOf(tts).getUtteranceProgressListener().onDone("QRL");
        shadowOf(Looper.getMainLooper()).idle();
        // Two track ends follow: the first (the replay) sets advancing, and the second (the tone)
        // moves to index 1.
        assertFalse(service.state.advancing);
        assertTrue(service.state.toneQueued);
        trackEnds();
        assertTrue(service.state.advancing);
        trackEnds();
        assertEquals(1, service.session.index);
        assertEquals("QRL\n[Is the frequency busy?]", service.uiModel.previousText);
        // The new phrase has not played yet, so its text is empty and previousText holds the
        // finished phrase.
        assertEquals("", service.uiModel.currentText);
        // The saved index is the phrase just finished, 0, not the new current one.
        assertEquals(0, AppSettings.getLastIndex(context, file));
        assertTrue(service.state.playing);
    }

    @Test
    public void replayOffQueuesOnlyTheToneBeforeAdvancing() throws Exception {
        // With speech and replay off, the tone follows the phrase directly.
        setBoolean(R.string.pref_play_tts, false);
        setBoolean(R.string.pref_replay_after_spoken, false);
        MyService service = start("com.example.action.PLAY");
        trackEnds();
        // Without speech the text is shown at once.
        assertEquals("QRL\n[Is the frequency busy?]", service.uiModel.currentText);
        // One track end showed the text at once and queued the tone with advancing set; the next
        // track end moves on.
        assertTrue(service.state.advancing);
        assertTrue(service.state.toneQueued);
        trackEnds();
        assertEquals(1, service.session.index);
    }

    @Test
    public void nextAndBackStepThroughThePhrases() {
        // QUERY starts the service without playing.
        MyService service = start("com.example.action.QUERY");
        assertFalse(service.state.playing);
        service.handleAction("com.example.action.ACTION_SKIP_FORWARD");
        assertEquals(1, service.session.index);
        assertFalse("skipping keeps pause", service.state.playing);
        // Skipping from 0 saves 0 as last played, and a later start resumes one past it.
        assertEquals(0, AppSettings.getLastIndex(context, file));

        service.handleAction("com.example.action.ACTION_SKIP_BACKWARD");
        assertEquals(0, service.session.index);
        // Going back to 0 saves -1. A second back stays at 0, so skipping never goes below the
        // first phrase.
        assertEquals(-1, AppSettings.getLastIndex(context, file));
        service.handleAction("com.example.action.ACTION_SKIP_BACKWARD");
        assertEquals(0, service.session.index);
        assertEquals(-1, AppSettings.getLastIndex(context, file));
    }

    @Test
    public void theEndOfTheFileFinishesTheSession() {
        // A last index of 1 makes the session resume at 2, the last of the three phrases.
        AppSettings.setLastIndex(context, file, 1);
        MyService service = start("com.example.action.PLAY");
        assertEquals(2, service.session.index);
        assertTrue(service.wakeLock != null);
        // Advancing past the last phrase stops play, shows the toast, resets the saved index to -1
        // and clears the wake lock.
        service.advancePhrase(false);
        assertFalse(service.state.playing);
        assertEquals("Finished session!", ShadowToast.getTextOfLatestToast());
        assertEquals(-1, AppSettings.getLastIndex(context, file));
        assertNull(service.wakeLock);
    }

    @Test
    public void aPhraseWithoutMorseIsSkipped() throws Exception {
        // A line with a character that has no Morse entry is skipped with a toast, and play goes
        // on at index 1.
        file = TestSupport.importedFile(context, "Odd", "A#B", "TU");
        AppSettings.setCurrentFile(context, file);
        MyService service = start("com.example.action.PLAY");
        assertEquals("Skipping because unmapped character in: A#B", ShadowToast.getTextOfLatestToast());
        assertEquals(1, service.session.index);
        assertTrue(service.state.playing);
    }

    @Test
    public void randomOrderPlaysEveryPhraseBeforeRepeating() throws Exception {
        setBoolean(R.string.pref_random_order, true);
        MyService service = start("com.example.action.QUERY");
        PhraseSession session = service.session;
        // history is static, so it is cleared to keep picks from other tests out.
        PhraseSession.history.clear();
        HashSet<Integer> seen = new HashSet<>();
        for (int i = 0; i < 3; i++) {
            // Each pick is added to history by hand, as playing it would. Three picks over three
            // phrases must all differ.
            int index = session.randomIndex();
            PhraseSession.history.add(index);
            seen.add(index);
        }
        assertEquals(3, seen.size());
        // Once all were played, the oldest is played again.
        int oldest = PhraseSession.history.getFirst();
        // With every index in history, randomIndex returns the oldest, here the first pick.
        assertEquals(oldest, session.randomIndex());
    }

    @Test
    public void noisyAudioPausesAndAnIdleServiceStops() {
        setBoolean(R.string.pref_use_bgaudio, true);
        // The engine is static. Clearing it makes this start build a new one, which has a sound
        // pool when background audio is on.
        SoundEngine.instance = null;
        MyService service = start("com.example.action.PLAY");
        assertTrue(SoundEngine.instance.soundPool != null);

        // The noisy-audio broadcast pauses play and drops the wake lock.
        context.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(service.state.playing);
        assertNull(service.wakeLock);
        // A PAUSE start while paused starts the idle stop: the service is still running after 9
        // minutes and has stopped itself by 10.
        service.onStartCommand(new Intent(context, MyService.class).setAction("com.example.action.PAUSE"), 0, 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(9));
        assertFalse(shadowOf(service).isStoppedBySelf());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void notificationAndMediaButtonsSendTheTransportActions() {
        MyService service = start("com.example.action.PLAY");
        Notification notification = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
        // While playing, the notification's three actions are back, pause and forward, in that
        // order.
        String[] expected = {"com.example.action.ACTION_SKIP_BACKWARD", "com.example.action.PAUSE", "com.example.action.ACTION_SKIP_FORWARD"};
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i], shadowOf(notification.actions[i].actionIntent).getSavedIntent().getAction());
        }
        // Media-session buttons start the service with the same actions as the notification.
        MediaCallback buttons = new MediaCallback(service.notifier, context);
        buttons.onSkipToNext();
        assertEquals("com.example.action.ACTION_SKIP_FORWARD", shadowOf(context).getNextStartedService().getAction());
        buttons.onPlay();
        assertEquals("com.example.action.PLAY", shadowOf(context).getNextStartedService().getAction());

        MediaSession session = service.notifier.mediaSession;
        // After onDestroy the media session's callback is gone, which is read through reflection
        // from its private field.
        service.onDestroy();
        assertNull(ReflectionHelpers.getField(session, "mCallback"));
    }
}
