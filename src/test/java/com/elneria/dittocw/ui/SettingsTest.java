/*
 * Tests the settings screen's preferences through SettingsActivity.SettingsFragment.
 * callChangeListener runs a preference's change listener and returns its verdict, so false means
 * the value would be rejected; several listeners also update other preferences, such as the
 * interval summary, the Farnsworth range, and switches that turn each other off. The last test
 * follows a language choice through the static AppSettings.ttsSettingsChanged flag into a running
 * MyService, which rebuilds its speech engine.
 */
package com.elneria.dittocw.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.speech.tts.TextToSpeech;
import android.speech.tts.Voice;

import androidx.appcompat.app.ActionBar;
import androidx.preference.Preference;

import com.elneria.dittocw.R;
import com.elneria.dittocw.TestSupport;
import com.elneria.dittocw.service.MyService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.Collections;
import java.util.Locale;

import settings.AppSettings;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private SettingsActivity activity;
    private SettingsActivity.SettingsFragment fragment;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        fragment = (SettingsActivity.SettingsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.settings);
    }

    /**
     * Looks up a preference by the key string stored in the given resource.
     */
    private Preference pref(int key) {
        return fragment.findPreference(activity.getString(key));
    }

    @Test
    public void theScreenShowsEveryOptionAndReturnsUp() {
        // Every listed key must have a preference on the screen; the key string is the failure
        // message.
        int[] keys = {R.string.pref_wpm, R.string.pref_use_farnsworth, R.string.pref_farnsworth_speed,
                R.string.pref_use_wordsworth, R.string.pref_wordsworth_spaces_x10, R.string.pref_interval_mode,
                R.string.pref_plays_before, R.string.pref_spaces_between_repeats, R.string.pref_tone_hz,
                R.string.pref_tone_rise, R.string.pref_tone_fall, R.string.pref_morse_vol, R.string.pref_play_tts,
                R.string.pref_tts_delay, R.string.pref_tts_vol, R.string.pref_force_language_tts,
                R.string.pref_replay_after_spoken, R.string.pref_space_before_punct, R.string.pref_use_bgaudio,
                R.string.pref_random_order, R.string.pref_replacement_list, R.string.pref_use_replacement};
        for (int key : keys) {
            assertNotNull(activity.getString(key), pref(key));
        }
        // With the default speed of 20, the interval summary reads "30 / 26 / 23 / 20 WPM".
        assertEquals("30 / 26 / 23 / 20 WPM", fragment.intervalModeSwitch.getSummary().toString());
        // The action bar shows an up arrow, and pressing it finishes the activity.
        assertTrue((activity.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void numbersAreValidated() {
        // Whole-number settings reject empty text, zero and a value past the int range, and accept
        // "7".
        for (int key : new int[]{R.string.pref_wpm, R.string.pref_tone_hz, R.string.pref_spaces_between_repeats}) {
            assertFalse(pref(key).callChangeListener(""));
            assertFalse(pref(key).callChangeListener("0"));
            assertFalse(pref(key).callChangeListener("99999999999"));
            assertTrue(pref(key).callChangeListener("7"));
        }
        // These settings accept the decimal "0.5" but still reject empty text.
        for (int key : new int[]{R.string.pref_tts_delay, R.string.pref_tone_rise, R.string.pref_tone_fall}) {
            assertFalse(pref(key).callChangeListener(""));
            assertTrue(pref(key).callChangeListener("0.5"));
        }
    }

    @Test
    public void aNewSpeedUpdatesTheIntervalsAndCapsFarnsworth() {
        // Example: Farnsworth at 15, then speed 12 gives the summary "18 / 16 / 14 / 12", caps the
        // Farnsworth bar at 12 and lowers its value from 15 to 12.
        fragment.farnsworthSpeedBar.setValue(15);
        assertTrue(fragment.wpmPreference.callChangeListener("12"));
        assertEquals("18 / 16 / 14 / 12 WPM", fragment.intervalModeSwitch.getSummary().toString());
        assertEquals(12, fragment.farnsworthSpeedBar.getMax());
        assertEquals(12, fragment.farnsworthSpeedBar.getValue());
    }

    @Test
    public void farnsworthWordsworthAndIntervalModeExcludeEachOther() {
        fragment.intervalModeSwitch.setChecked(true);
        fragment.wordsworthSwitch.setChecked(true);
        // Turning Farnsworth on clears interval mode and Wordsworth, disables the Wordsworth bar
        // and retitles the speed as character speed.
        fragment.farnsworthSwitch.callChangeListener(true);
        assertFalse(fragment.intervalModeSwitch.isChecked());
        assertFalse(fragment.wordsworthSwitch.isChecked());
        assertFalse(fragment.wordsworthSpacesBar.isEnabled());
        assertTrue(fragment.farnsworthSpeedBar.isEnabled());
        assertEquals("Character speed (WPM)", fragment.wpmPreference.getTitle().toString());

        fragment.farnsworthSwitch.setChecked(true);
        // Turning Wordsworth on clears Farnsworth, enables its spaces bar titled 1.5, and restores
        // the plain speed title.
        fragment.wordsworthSwitch.callChangeListener(true);
        assertFalse(fragment.farnsworthSwitch.isChecked());
        assertTrue(fragment.wordsworthSpacesBar.isEnabled());
        assertEquals("Wordsworth spaces: 1.5", fragment.wordsworthSpacesBar.getTitle().toString());
        assertEquals("Speed (WPM)", fragment.wpmPreference.getTitle().toString());

        fragment.farnsworthSwitch.setChecked(true);
        // Interval mode also clears Farnsworth.
        fragment.intervalModeSwitch.callChangeListener(true);
        assertFalse(fragment.farnsworthSwitch.isChecked());
    }

    @Test
    public void repeatsAndSpeechEnableTheirSettings() {
        // Spaces between repeats stay disabled until plays-before exceeds 1; empty or out-of-range
        // counts are rejected.
        assertFalse(fragment.spacesBetweenRepeatsEdit.isEnabled());
        assertTrue(fragment.playsBeforeEdit.callChangeListener("3"));
        assertTrue(fragment.spacesBetweenRepeatsEdit.isEnabled());
        assertTrue(fragment.playsBeforeEdit.callChangeListener("1"));
        assertFalse(fragment.spacesBetweenRepeatsEdit.isEnabled());
        assertFalse(fragment.playsBeforeEdit.callChangeListener(""));
        assertFalse(fragment.playsBeforeEdit.callChangeListener("99999999999"));

        assertTrue(fragment.ttsLanguageList.isEnabled());
        // Turning speech off disables its delay, volume and language settings.
        pref(R.string.pref_play_tts).callChangeListener(false);
        assertFalse(fragment.ttsDelayEdit.isEnabled());
        assertFalse(fragment.ttsVolumeBar.isEnabled());
        assertFalse(fragment.ttsLanguageList.isEnabled());
    }

    @Test
    public void theChosenLanguageRebuildsTheServicesSpeech() throws Exception {
        // Adds a UK voice, then reports engine start, which fills the language list with "en#GB#"
        // and the locale's display name.
        ShadowTextToSpeech.addVoice(new Voice("uk", Locale.UK, Voice.QUALITY_NORMAL, Voice.LATENCY_NORMAL, false, Collections.emptySet()));
        shadowOf(fragment.tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals("en#GB#", fragment.ttsLanguageList.getEntryValues()[0].toString());
        assertEquals(Locale.UK.getDisplayName(), fragment.ttsLanguageList.getEntries()[0].toString());

        AppSettings.setCurrentFile(activity, TestSupport.importedFile(activity, "One", "E"));
        // Starts the service with QUERY and keeps its speech engine for comparison.
        MyService service = Robolectric.buildService(MyService.class,
                new Intent(activity, MyService.class).setAction("com.example.action.QUERY")).create().startCommand(0, 1).get();
        TextToSpeech before = service.tts.textToSpeech;

        // Choosing the language sets the static flag the service checks.
        assertTrue(fragment.ttsLanguageList.callChangeListener("en#GB#"));
        fragment.ttsLanguageList.setValue("en#GB#");
        assertTrue(AppSettings.ttsSettingsChanged);
        // The next command rebuilds the engine and clears the flag; once the new engine starts,
        // its language is UK.
        service.onStartCommand(new Intent(activity, MyService.class).setAction("com.example.action.QUERY"), 0, 2);
        assertFalse(AppSettings.ttsSettingsChanged);
        TextToSpeech after = service.tts.textToSpeech;
        assertTrue(before != after);
        shadowOf(after).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals(Locale.UK, shadowOf(after).getCurrentLanguage());
    }
}
