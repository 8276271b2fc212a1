/*
 * Hosts the app's preference screen and keeps related settings consistent. The activity adds one
 * SettingsFragment, which in onCreatePreferences loads the preference XML, binds validators and
 * listener objects to each preference, and sets enabled states and summaries from the stored
 * values. Turning Farnsworth on clears Wordsworth and interval mode, and turning either of those
 * on clears Farnsworth, through setFarnsworthEnabled, setWordsworthEnabled and the separate
 * listener classes that call back into the fragment's public fields. The preference fields must be
 * looked up before those methods run, and the TextToSpeech the fragment creates is shut down in
 * onDestroy.
 */
package com.elneria.dittocw.ui;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.text.TextUtils;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.preference.SeekBarPreference;
import androidx.preference.SwitchPreferenceCompat;

import com.elneria.dittocw.R;

import morse.SequencePlayer;

import java.text.DecimalFormat;
import java.util.LinkedList;

public class SettingsActivity extends AppCompatActivity {
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_activity);
        // On recreation the fragment manager restores the existing fragment, so adding another
        // here would stack two copies.
        if (savedInstanceState == null) {
            // Show the settings fragment
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.settings, new SettingsFragment())
                    .commit();
        }
        // Show the up button in the action bar
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The up button just closes this screen, returning to the activity below it.
            finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Public fields are shared with the listener classes, which read and change them through their
     * fragment reference.
     */
    public static class SettingsFragment extends PreferenceFragmentCompat {
        public EditTextPreference playsBeforeEdit;
        public EditTextPreference spacesBetweenRepeatsEdit;
        public SeekBarPreference wordsworthSpacesBar;
        /**
         * Stored values are read from here; change listeners run before a new value is saved, so
         * this still holds the old value during a change.
         */
        public SharedPreferences sharedPreferences;
        public TextToSpeech tts;
        public SwitchPreferenceCompat farnsworthSwitch;
        public SeekBarPreference farnsworthSpeedBar;
        public EditTextPreference ttsDelayEdit;
        public SeekBarPreference ttsVolumeBar;
        public Preference wpmPreference;
        public SwitchPreferenceCompat intervalModeSwitch;
        public SwitchPreferenceCompat wordsworthSwitch;
        public ListPreference ttsLanguageList;

        /**
         * Rejected values skip the follow-up steps. An accepted WPM updates the interval summary
         * and syncs the Farnsworth slider. Its max becomes the larger of the new speed and its min: with min 5,
         * WPM 20 gives 20 and WPM 3 gives 5. A stored Farnsworth speed above the WPM is lowered to
         * it, e.g. 25 to 20.
         */
        public final Preference.OnPreferenceChangeListener wpmChangeListener = new Preference.OnPreferenceChangeListener() {
            @Override
            public final boolean onPreferenceChange(Preference preference, Object newValue) {
                final boolean valid = positiveIntValidator.onPreferenceChange(preference, newValue);
                if (valid) {
                    // The new speed is taken from newValue because it is not stored yet, whereas
                    // setFarnsworthEnabled reads the stored one.
                    String curSpeedStr = (String) newValue;
                    updateIntervalSummary(curSpeedStr);

                    // Sync slider to selected wpm - showing user changing min value
                    final SeekBarPreference bar = farnsworthSpeedBar;
                    final int curSpeed = Integer.parseInt(curSpeedStr);
                    int minSpeed = curSpeed >= bar.getMin() ? curSpeed : bar.getMin();
                    if (minSpeed != bar.getMax()) {
                        bar.setMax(minSpeed);
                    }

                    final String curPrefKey = getString(R.string.pref_farnsworth_speed);

                    // Also confirm that we didn't mess up the user's speed
                    final int savedSpeed = sharedPreferences.getInt(curPrefKey, curSpeed);
                    if (savedSpeed > curSpeed) bar.setValue(curSpeed);
                }
                return valid;
            }
        };

        @Override
        public final void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            // Must run first, since every findPreference below reads from the hierarchy it builds.
            setPreferencesFromResource(R.xml.root_preferences, rootKey);

            sharedPreferences = PreferenceManager.getDefaultSharedPreferences(requireContext());

            // WPM is used for slider too
            wpmPreference = findPreference(getString(R.string.pref_wpm));
            // Needs the instance listener because it uses this fragment's slider and stored
            // settings.
            wpmPreference.setOnPreferenceChangeListener(wpmChangeListener);

            playsBeforeEdit = findPreference(getString(R.string.pref_plays_before));
            spacesBetweenRepeatsEdit = findPreference(
                    getString(R.string.pref_spaces_between_repeats));
            final PlaysBeforeChangeListener includeTextChangeListener = new PlaysBeforeChangeListener(this);
            playsBeforeEdit.setOnPreferenceChangeListener(includeTextChangeListener);
            spacesBetweenRepeatsEdit.setOnPreferenceChangeListener(positiveIntValidator);
            // The spacing field starts enabled or disabled from the stored count by the same rule
            // as PlaysBeforeChangeListener: "2" enables it and "1" disables it.
            String plays_before = sharedPreferences.getString(getString(R.string.pref_plays_before), getString(R.string.plays_before_default));
            if (Integer.parseInt(plays_before) > 1) {
                spacesBetweenRepeatsEdit.setEnabled(true);
            } else {
                spacesBetweenRepeatsEdit.setEnabled(false);
            }

            // TTS delay edits must not be empty
            findPreference(getString(R.string.pref_tts_delay)).setOnPreferenceChangeListener(nonEmptyValidator);
            // Tone frequency must be a positive number, rise and fall must not be empty
            findPreference(getString(R.string.pref_tone_hz)).setOnPreferenceChangeListener(positiveIntValidator);
            findPreference(getString(R.string.pref_tone_rise)).setOnPreferenceChangeListener(nonEmptyValidator);
            findPreference(getString(R.string.pref_tone_fall)).setOnPreferenceChangeListener(nonEmptyValidator);

            // Interval mode switch
            intervalModeSwitch = findPreference(getString(R.string.pref_interval_mode));
            intervalModeSwitch.setOnPreferenceChangeListener(new IntervalModeChangeListener(this));
            // The summary is built from the stored WPM, since no change has happened yet.
            String curSpeedStr = sharedPreferences.getString(getString(R.string.pref_wpm), getString(R.string.wpm_default));
            updateIntervalSummary(curSpeedStr);

            // Replacement list
            final Preference replacementButton = findPreference(
                    getString(R.string.pref_replacement_list));
            replacementButton.setOnPreferenceClickListener(new ReplacementListClickListener(this));

            // Farnsworth settings bindings
            farnsworthSpeedBar = findPreference(getString(R.string.pref_farnsworth_speed));
            farnsworthSwitch = findPreference(getString(R.string.pref_use_farnsworth));
            // Wordsworth settings bindings
            wordsworthSpacesBar = findPreference(getString(R.string.pref_wordsworth_spaces_x10));
            wordsworthSwitch = findPreference(getString(R.string.pref_use_wordsworth));

            // Handle changes in farnsworth switch and speed
            final Preference.OnPreferenceChangeListener farnsworthSwitchChangeListener = new FarnsworthChangeListener(this);
            farnsworthSwitch.setOnPreferenceChangeListener(farnsworthSwitchChangeListener);
            final boolean farsEnabled = sharedPreferences.getBoolean(getString(R.string.pref_use_farnsworth), false);
            // Applies the stored Farnsworth state; when it is on, interval mode and Wordsworth are
            // unchecked.
            setFarnsworthEnabled(farsEnabled);

            wordsworthSpacesBar.setOnPreferenceChangeListener(wordsworthSummaryListener);
            wordsworthSwitch.setOnPreferenceChangeListener(new WordsworthChangeListener(this));
            // Read after the Farnsworth step above, which may just have unchecked this switch.
            final boolean wordsEnabled = sharedPreferences.getBoolean(getString(R.string.pref_use_wordsworth), false);
            setWordsworthEnabled(wordsEnabled);

            // Enable/disable all TTS settings
            // TTS delay, volume, type
            ttsDelayEdit = findPreference(getString(R.string.pref_tts_delay));
            ttsVolumeBar = findPreference(getString(R.string.pref_tts_vol));
            ttsLanguageList = findPreference(getString(R.string.pref_force_language_tts));
            final SwitchPreferenceCompat ttsSwitch = findPreference(getString(R.string.pref_play_tts));
            ttsSwitch.setOnPreferenceChangeListener(new PlayTtsChangeListener(this));
            // TTS defaults to on, and its delay, volume and language entries follow the stored
            // switch state.
            boolean usingTTS = sharedPreferences.getBoolean(getString(R.string.pref_play_tts), true);
            ttsDelayEdit.setEnabled(usingTTS);
            ttsVolumeBar.setEnabled(usingTTS);
            ttsLanguageList.setEnabled(usingTTS);

            // A new engine is created each time the preferences are built and is released in
            // onDestroy.
            tts = new TextToSpeech(requireContext(), new TtsInitListener(this));
            ttsLanguageList.setOnPreferenceChangeListener(new TtsLanguageChangeListener());
        }

        @Override
        public final void onDestroy() {
            // Releases the engine created in onCreatePreferences.
            tts.shutdown();
            super.onDestroy();
        }

        /**
         * Called at startup and from the switch listeners. It reads WPM from stored preferences,
         * so during a WPM change it sees the previous value. The title shows a character-speed
         * label while Farnsworth is on, and the slider is capped as in the WPM listener: stored 18
         * with min 5 gives max 18. Disabling leaves the other modes unchanged.
         */
        public final void setFarnsworthEnabled(boolean farsEnabled) {
            farnsworthSpeedBar.setEnabled(farsEnabled);
            wpmPreference.setTitle(getString(farsEnabled ? R.string.character_speed : R.string.wpm));
            int curSpeed = Integer.parseInt(sharedPreferences.getString(getString(R.string.pref_wpm), getString(R.string.wpm_default)));
            int minSpeed = curSpeed >= farnsworthSpeedBar.getMin() ? curSpeed : farnsworthSpeedBar.getMin();
            if (minSpeed != farnsworthSpeedBar.getMax()) {
                farnsworthSpeedBar.setMax(minSpeed);
            }
            // Also confirm that we didn't mess up the user's speed
            int savedSpeed = sharedPreferences.getInt(getString(R.string.pref_farnsworth_speed), curSpeed);
            if (savedSpeed > curSpeed) farnsworthSpeedBar.setValue(curSpeed);

            if (farsEnabled) {
                // Turn off competing modes when farnsworth is on
                intervalModeSwitch.setChecked(false);
                wordsworthSwitch.setChecked(false);
                wordsworthSpacesBar.setEnabled(false);
            }
        }

        /**
         * Throws IllegalStateException when a summary provider is set. The summary is replaced and refreshed only
         * when its text changed.
         */
        public final void updateIntervalSummary(String curSpeedStr) {
            // Throws NumberFormatException on non-numeric text; callers pass either the newly
            // validated WPM or the stored one.
            final int curSpeed = Integer.parseInt(curSpeedStr);
            final LinkedList<Integer> intervals = SequencePlayer.intervalSpeeds(curSpeed);
            // The four interval speeds fill the same interval_format_text pattern that
            // PlaybackActivity uses.
            final String summary = String.format(getString(R.string.interval_format_text), intervals.get(0), intervals.get(1), intervals.get(2), intervals.get(3));

            if (intervalModeSwitch.getSummaryProvider() != null) {
                throw new IllegalStateException("Preference already has a SummaryProvider set.");
            }
            if (!TextUtils.equals(intervalModeSwitch.getSummary(), summary)) {
                intervalModeSwitch.setSummary(summary);
            }
        }

        /**
         * Static and shared, so setWordsworthEnabled can call it directly. It writes the value
         * into the title rather than the summary and always accepts.
         */
        public static final Preference.OnPreferenceChangeListener wordsworthSummaryListener = new Preference.OnPreferenceChangeListener() {
            @Override
            public final boolean onPreferenceChange(Preference preference, Object newValue) {
                // The slider stores ten times the number of spaces
                final double spaces = ((Integer) newValue).intValue() / 10.0;
                // Slider 15 gives 1.5, shown as "1.5"; slider 20 gives 2.0, shown as "2".
                final String spacesStr = new DecimalFormat("0.#").format(spaces);
                preference.setTitle(preference.getContext().getString(R.string.wordsworth_spaces) + ": " + spacesStr);
                return true;
            }
        };

        /**
         * Turning Wordsworth on forces Farnsworth off and shows the summary for the slider's
         * current value. Turning it off touches nothing else.
         */
        public final void setWordsworthEnabled(boolean wordsEnabled) {
            wordsworthSpacesBar.setEnabled(wordsEnabled);
            if (wordsEnabled) {
                // Turn off competing modes when wordsworth is on
                farnsworthSwitch.setChecked(false);
                // Unchecking the switch does not run its listener, so the disabled state is
                // applied here; with false this call does not come back to Wordsworth.
                setFarnsworthEnabled(false);

                // Also update the summary, so that we can see its value
                wordsworthSummaryListener.onPreferenceChange(wordsworthSpacesBar, wordsworthSpacesBar.getValue());
            }
        }

        public static final Preference.OnPreferenceChangeListener nonEmptyValidator = new Preference.OnPreferenceChangeListener() {
            @Override
            public final boolean onPreferenceChange(Preference preference, Object newValue) {
                // Null or empty text is rejected and not saved; anything else passes, including
                // text made only of spaces.
                return !TextUtils.isEmpty((String) newValue);
            }
        };

        /**
         * Rejects empty values, text that is not a whole number, zero and negatives.
         */
        public static final Preference.OnPreferenceChangeListener positiveIntValidator = new Preference.OnPreferenceChangeListener() {
            @Override
            public final boolean onPreferenceChange(Preference preference, Object newValue) {
                String value = (String) newValue;
                if (TextUtils.isEmpty(value)) {
                    return false;
                }
                try {
                    // Text too large for an int, such as "99999999999", also lands in the catch
                    // and is rejected.
                    return Integer.parseInt(value) > 0;
                } catch (NumberFormatException e) {
                    return false;
                }
            }
        };
    }


}
