package com.elneria.dittocw.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.text.TextUtils;
import android.view.MenuItem;

import androidx.fragment.app.t_2;
import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceScreen;
import androidx.preference.SeekBarPreference;
import androidx.preference.SwitchPreferenceCompat;

import compat.ActionBarController;
import compat.ActivityDelegate;
import compat.ActivityHolder;

import com.elneria.dittocw.R;

import morse.SequencePlayer;

import preferencexml.PreferenceXmlInflater;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.LinkedList;

/**
 * Settings screen hosting SettingsFragment.
 */
public class SettingsActivity extends ActivityHolder {
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_activity);
        // Added only on first creation; after recreation the saved state brings the fragment back,
        // and adding it again would duplicate it.
        if (savedInstanceState == null) {
            // Show the settings fragment
            t_2 fragmentManager = l();
            androidx.fragment.app.a_2 transaction = new androidx.fragment.app.a_2(fragmentManager);
            transaction.e(R.id.settings, new SettingsFragment(), null, 2);
            transaction.d(false);
        }
        ActivityDelegate delegate = (ActivityDelegate) getCompatDelegate();
        delegate.initActionBar();
        // Show the up button in the action bar
        ActionBarController actionBar = delegate.actionBar;
        if (actionBar != null) {
            int options = actionBar.decorToolbar.getDisplayOptions();
            actionBar.displayHomeAsUpSet = true;
            // Sets bit 4, ActionBar's home-as-up flag, whatever it was before, and keeps the other
            // display options.
            actionBar.decorToolbar.setDisplayOptions(options & ~4 | 4);
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // Up just finishes, returning to the activity that opened settings.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Binds validators and listeners, and keeps Farnsworth, Wordsworth and interval mode from
     * being on together.
     */
    public static class SettingsFragment extends androidx.preference.b {
        public EditTextPreference playsBeforeEdit;
        public EditTextPreference spacesBetweenRepeatsEdit;
        public SeekBarPreference wordsworthSpacesBar;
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
         * and syncs the Farnsworth slider. Q becomes the larger of the new speed and P: with P 5,
         * WPM 20 gives 20 and WPM 3 gives 5. A stored Farnsworth speed above the WPM is lowered to
         * it, e.g. 25 to 20.
         */
        public final Preference.d_2 wpmChangeListener = new Preference.d_2() {
            @Override
            public final boolean a(Preference preference, Serializable newValue) {
                final boolean valid = positiveIntValidator.a(preference, newValue);
                if (valid) {
                    String curSpeedStr = (String) newValue;
                    updateIntervalSummary(curSpeedStr);

                    // Sync slider to selected wpm - showing user changing min value
                    final SeekBarPreference bar = farnsworthSpeedBar;
                    final int curSpeed = Integer.parseInt(curSpeedStr);
                    int minSpeed = curSpeed >= bar.P ? curSpeed : bar.P;
                    if (minSpeed != bar.Q) {
                        bar.Q = minSpeed;
                        bar.h();
                    }

                    final String curPrefKey = n(R.string.pref_farnsworth_speed);

                    // Also confirm that we didn't mess up the user's speed
                    final int savedSpeed = sharedPreferences.getInt(curPrefKey, curSpeed);
                    if (savedSpeed > curSpeed) bar.A(curSpeed, true);
                }
                return valid;
            }
        };

        @Override
        public final void P(String rootKey) {
            androidx.preference.e_2 preferenceManager = U;
            // Must run after super.onCreate.
            if (preferenceManager == null) {
                throw new RuntimeException(
                        "This should be called after super.onCreate.");
            }
            Context context = l();
            preferenceManager.e = true;
            final PreferenceScreen screen;
            PreferenceXmlInflater inflater = new PreferenceXmlInflater(context, preferenceManager);
            XmlResourceParser parser = context.getResources().getXml(R.xml.root_preferences);
            try {
                screen = (PreferenceScreen) inflater.inflate(parser);
            } finally {
                parser.close();
            }
            screen.k(preferenceManager);
            SharedPreferences.Editor editor = preferenceManager.d;
            if (editor != null) {
                editor.apply();
            }
            preferenceManager.e = false;

            final PreferenceScreen preferenceScreen;
            if (rootKey != null) {
                final androidx.preference.Preference root = screen.A(rootKey);
                if (root instanceof PreferenceScreen) {
                    preferenceScreen = (PreferenceScreen) root;
                } else {
                    throw new IllegalArgumentException("Preference object with key " + rootKey
                            + " is not a PreferenceScreen");
                }
            } else {
                preferenceScreen = screen;
            }

            boolean result = false;
            androidx.preference.e_2 manager = U;
            PreferenceGroup oldScreen = manager.g;
            // A screen is installed only when it differs from the current one.
            if (preferenceScreen != oldScreen) {
                if (oldScreen != null) {
                    oldScreen.n();
                }
                manager.g = preferenceScreen;
                result = true;
            }

            if (result) {
                if (preferenceScreen != null) {
                    W = true;
                    if (X) {
                        // Posts message 1 at most once while one is still pending.
                        if (!Z.hasMessages(1)) {
                            Z.obtainMessage(1).sendToTarget();
                        }
                    }
                }
            }

            Context context1 = l();
            final String sharedPreferencesName = androidx.preference.e_2.a(context1);
            sharedPreferences = context1.getSharedPreferences(sharedPreferencesName, Context.MODE_PRIVATE);

            // WPM is used for slider too
            wpmPreference = d(n(R.string.pref_wpm));
            wpmPreference.f = wpmChangeListener;

            playsBeforeEdit = d(n(R.string.pref_plays_before));
            spacesBetweenRepeatsEdit = d(
                    n(R.string.pref_spaces_between_repeats));
            final PlaysBeforeChangeListener includeTextChangeListener = new PlaysBeforeChangeListener(this);
            playsBeforeEdit.f = includeTextChangeListener;
            spacesBetweenRepeatsEdit.f = positiveIntValidator;
            // Spacing between repeats is enabled only for more than one play, the same rule
            // PlaysBeforeChangeListener applies to later edits.
            String plays_before = sharedPreferences.getString(n(R.string.pref_plays_before), n(R.string.plays_before_default));
            if (Integer.parseInt(plays_before) > 1) {
                spacesBetweenRepeatsEdit.x(true);
            } else {
                spacesBetweenRepeatsEdit.x(false);
            }

            // TTS delay edits must not be empty
            d(n(R.string.pref_tts_delay)).f = nonEmptyValidator;
            // Tone frequency must be a positive number, rise and fall must not be empty
            d(n(R.string.pref_tone_hz)).f = positiveIntValidator;
            d(n(R.string.pref_tone_rise)).f = nonEmptyValidator;
            d(n(R.string.pref_tone_fall)).f = nonEmptyValidator;

            // Interval mode switch
            intervalModeSwitch = d(n(R.string.pref_interval_mode));
            intervalModeSwitch.f = new IntervalModeChangeListener(this);
            // The summary starts from the stored WPM, or the default when unset.
            String curSpeedStr = sharedPreferences.getString(n(R.string.pref_wpm), n(R.string.wpm_default));
            updateIntervalSummary(curSpeedStr);

            // Replacement list
            final Preference replacementButton = d(
                    n(R.string.pref_replacement_list));
            replacementButton.g = new ReplacementListClickListener(this);

            // Farnsworth settings bindings
            farnsworthSpeedBar = d(n(R.string.pref_farnsworth_speed));
            farnsworthSwitch = d(n(R.string.pref_use_farnsworth));
            // Wordsworth settings bindings
            wordsworthSpacesBar = d(n(R.string.pref_wordsworth_spaces_x10));
            wordsworthSwitch = d(n(R.string.pref_use_wordsworth));

            // Handle changes in farnsworth switch and speed
            final Preference.d_2 farnsworthSwitchChangeListener = new FarnsworthChangeListener(this);
            farnsworthSwitch.f = farnsworthSwitchChangeListener;
            final boolean farsEnabled = sharedPreferences.getBoolean(n(R.string.pref_use_farnsworth), false);
            // setFarnsworthEnabled uses intervalModeSwitch and both Wordsworth preferences, so
            // those must be bound above before this call.
            setFarnsworthEnabled(farsEnabled);

            wordsworthSpacesBar.f = wordsworthSummaryListener;
            wordsworthSwitch.f = new WordsworthChangeListener(this);
            final boolean wordsEnabled = sharedPreferences.getBoolean(n(R.string.pref_use_wordsworth), false);
            setWordsworthEnabled(wordsEnabled);

            // Enable/disable all TTS settings
            // TTS delay, volume, type
            ttsDelayEdit = d(n(R.string.pref_tts_delay));
            ttsVolumeBar = d(n(R.string.pref_tts_vol));
            ttsLanguageList = d(n(R.string.pref_force_language_tts));
            final SwitchPreferenceCompat ttsSwitch = d(n(R.string.pref_play_tts));
            ttsSwitch.f = new PlayTtsChangeListener(this);
            // TTS counts as on when unset; its delay, volume and language settings follow it.
            boolean usingTTS = sharedPreferences.getBoolean(n(R.string.pref_play_tts), true);
            ttsDelayEdit.x(usingTTS);
            ttsVolumeBar.x(usingTTS);
            ttsLanguageList.x(usingTTS);

            tts = new TextToSpeech(l(), new TtsInitListener(this));
            ttsLanguageList.f = new TtsLanguageChangeListener();
        }

        /**
         * Enables the Farnsworth slider and switches the WPM title to character speed. It clamps
         * the slider as the WPM listener does. When on, it turns off interval mode and Wordsworth.
         */
        public final void setFarnsworthEnabled(boolean farsEnabled) {
            farnsworthSpeedBar.x(farsEnabled);
            wpmPreference.w(n(farsEnabled ? R.string.character_speed : R.string.wpm));
            int curSpeed = Integer.parseInt(sharedPreferences.getString(n(R.string.pref_wpm), n(R.string.wpm_default)));
            int minSpeed = curSpeed >= farnsworthSpeedBar.P ? curSpeed : farnsworthSpeedBar.P;
            if (minSpeed != farnsworthSpeedBar.Q) {
                farnsworthSpeedBar.Q = minSpeed;
                farnsworthSpeedBar.h();
            }
            // Also confirm that we didn't mess up the user's speed
            int savedSpeed = sharedPreferences.getInt(n(R.string.pref_farnsworth_speed), curSpeed);
            if (savedSpeed > curSpeed) farnsworthSpeedBar.A(curSpeed, true);

            if (farsEnabled) {
                // Turn off competing modes when farnsworth is on
                intervalModeSwitch.A(false);
                wordsworthSwitch.A(false);
                wordsworthSpacesBar.x(false);
            }
        }

        /**
         * Throws IllegalStateException when M is set. The summary is replaced and refreshed only
         * when its text changed.
         */
        public final void updateIntervalSummary(String curSpeedStr) {
            final int curSpeed = Integer.parseInt(curSpeedStr);
            final LinkedList<Integer> intervals = SequencePlayer.intervalSpeeds(curSpeed);
            final String summary = String.format(n(R.string.interval_format_text), intervals.get(0), intervals.get(1), intervals.get(2), intervals.get(3));

            if (intervalModeSwitch.M != null) {
                throw new IllegalStateException("Preference already has a SummaryProvider set.");
            }
            if (!TextUtils.equals(intervalModeSwitch.j, summary)) {
                intervalModeSwitch.j = summary;
                intervalModeSwitch.h();
            }
        }

        /**
         * Always accepts. A slider value of 15 shows 1.5 and 20 shows "2".
         */
        public static final Preference.d_2 wordsworthSummaryListener = new Preference.d_2() {
            @Override
            public final boolean a(Preference preference, Serializable newValue) {
                // The slider stores ten times the number of spaces
                final double spaces = ((Integer) newValue).intValue() / 10.0;
                final String spacesStr = new DecimalFormat("0.#").format(spaces);
                preference.w(preference.b_3.getString(R.string.wordsworth_spaces) + ": " + spacesStr);
                return true;
            }
        };

        /**
         * Turning Wordsworth on forces Farnsworth off and shows the summary for the slider's
         * current value O. Turning it off touches nothing else.
         */
        public final void setWordsworthEnabled(boolean wordsEnabled) {
            wordsworthSpacesBar.x(wordsEnabled);
            if (wordsEnabled) {
                // Turn off competing modes when wordsworth is on
                farnsworthSwitch.A(false);
                setFarnsworthEnabled(false);

                // Also update the summary, so that we can see its value
                wordsworthSummaryListener.a(wordsworthSpacesBar, wordsworthSpacesBar.O);
            }
        }

        /**
         * Rejects null and the empty string.
         */
        public static final Preference.d_2 nonEmptyValidator = new Preference.d_2() {
            @Override
            public final boolean a(Preference preference, Serializable newValue) {
                return !TextUtils.isEmpty((String) newValue);
            }
        };

        /**
         * Rejects empty values, zero and negatives.
         */
        public static final Preference.d_2 positiveIntValidator = new Preference.d_2() {
            @Override
            public final boolean a(Preference preference, Serializable newValue) {
                String value = (String) newValue;
                if (TextUtils.isEmpty(value)) {
                    return false;
                }
                return Integer.parseInt(value) > 0;
            }
        };
    }


}
