/*
 * Drives PlaybackActivity against a real MyService. The shadow only records the service intents
 * the screen starts, so deliver takes the next one, creates the service on first use, runs
 * onStartCommand and idles the main looper so the service's reply reaches the screen. Tests call
 * deliver once for each action the screen sent, in the order sent, starting with the QUERY sent
 * when the screen opens. setUp stores a three-phrase imported file as the current file before the
 * screen is built.
 */
package com.elneria.dittocw.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.fragment.app.DialogFragment;
import androidx.preference.PreferenceManager;

import com.elneria.dittocw.R;
import com.elneria.dittocw.TestSupport;
import com.elneria.dittocw.service.MyService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import morse.TonePlayer;
import settings.AppSettings;

@RunWith(RobolectricTestRunner.class)
public class PlaybackScreenTest {
    private final Application context = RuntimeEnvironment.getApplication();
    private PlaybackActivity screen;
    /**
     * Created lazily by deliver, so every action reaches the same instance whose state the tests
     * read.
     */
    private MyService service;

    @Before
    public void setUp() throws Exception {
        AppSettings.setCurrentFile(context, TestSupport.importedFile(context, "Words", "one", "two", "three"));
        screen = Robolectric.buildActivity(PlaybackActivity.class).setup().get();
    }

    /** Hands the next action the screen sent to the service, and lets its broadcast arrive. */
    private String deliver() {
        // Removes the oldest recorded service intent, so each call moves one step through the
        // queue.
        Intent intent = shadowOf(screen).getNextStartedService();
        if (service == null) {
            service = Robolectric.buildService(MyService.class, intent).create().get();
        }
        service.onStartCommand(intent, 0, 1);
        // Lets the broadcast the service sent in reply update the screen before the caller
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
        return intent.getAction();
    }

    @Test
    public void theControlsDriveTheServiceAndTheScreenFollowsIt() {
        assertEquals("Words", screen.curDictNameView.getText().toString());
        // The screen reads the current file at start: name "Words", first of its three phrases.
        assertEquals("1 of 3", screen.progressDetailView.getText().toString());
        assertEquals("com.example.action.QUERY", deliver());

        screen.playPauseButton.performClick();
        assertEquals("com.example.action.PLAY", deliver());
        assertTrue(screen.isPlaying);
        assertEquals("Playing…", screen.curTextView.getText().toString());
        // After PLAY the screen shows the default speed of 20 WPM.
        assertEquals("20 WPM", screen.curSpeedView.getText().toString());

        screen.findViewById(R.id.nextBtn).performClick();
        assertEquals("com.example.action.ACTION_SKIP_FORWARD", deliver());
        // One step forward gives "2 of 3", and the previous-phrase view shows "one".
        assertEquals("2 of 3", screen.progressDetailView.getText().toString());
        assertEquals("one", screen.prevTextView.getText().toString());
        screen.findViewById(R.id.prevBtn).performClick();
        assertEquals("com.example.action.ACTION_SKIP_BACKWARD", deliver());
        assertEquals("1 of 3", screen.progressDetailView.getText().toString());

        screen.playPauseButton.performClick();
        assertEquals("com.example.action.PAUSE", deliver());
        // Pausing must stop both the service state and the screen's own flag.
        assertTrue(!service.state.playing && !screen.isPlaying);
    }

    @Test
    public void intervalModeShowsTheSpeedPlayingInBold() throws Exception {
        // commit writes the preference at once, so the service sees interval mode when it starts
        // playing.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean(context.getString(R.string.pref_interval_mode), true).commit();
        // Consumes the QUERY sent on open so that the next deliver handles PLAY.
        deliver();
        screen.playPauseButton.performClick();
        deliver();
        assertBold("30");
        // Waits for an empty task on the tone player's executor, then fires the done listener by
        // hand, as if the first phrase finished playing, so playback moves to its next speed.
        TonePlayer.instance.executor.submit(() -> { }).get();
        TonePlayer.doneListener.onDone();
        shadowOf(Looper.getMainLooper()).idle();
        assertBold("26");
    }

    /**
     * The summary text stays the same throughout; only the range of the first bold span changes,
     * and it must cover exactly the given speed.
     */
    private void assertBold(String speed) {
        Spanned text = (Spanned) screen.curSpeedView.getText();
        assertEquals("30 / 26 / 23 / 20 WPM", text.toString());
        StyleSpan bold = text.getSpans(0, text.length(), StyleSpan.class)[0];
        assertEquals(speed, text.subSequence(text.getSpanStart(bold), text.getSpanEnd(bold)).toString());
    }

    @Test
    public void theMenuOpensTheOtherScreensAndQuits() {
        ShadowActivity shadow = shadowOf(screen);
        shadow.clickMenuItem(R.id.action_exercise_selection);
        assertEquals(ExerciseSelectionActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        shadow.clickMenuItem(R.id.action_settings);
        assertEquals(SettingsActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        shadow.clickMenuItem(R.id.action_help);
        // Lets the help dialog fragment be added before it is looked up by tag.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment help = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("view_help_fragment");
        // The dialog's custom view area holds the WebView as its first child, which must have
        // loaded the bundled help page.
        ViewGroup custom = help.getDialog().findViewById(androidx.appcompat.R.id.custom);
        WebView page = (WebView) custom.getChildAt(0);
        assertEquals("file:///android_asset/help.html", shadowOf(page).getLastLoadedUrl());

        // Consumes the open QUERY so the service exists and the next deliver returns the quit
        // action.
        deliver();
        shadow.clickMenuItem(R.id.action_quit);
        assertEquals("com.example.action.ACTION_QUIT", deliver());
        // Quitting must stop the service and also finish the screen.
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertTrue(screen.isFinishing());
    }
}
