/*
 * Tests word replacement at three levels: editing the abbreviation list through its dialog opened
 * from settings, the whole-word matching of TextMapper, and the service keying the mapped text
 * while showing both versions. Abbreviations persist through AppSettings, which the dialog and
 * service share.
 */
package com.elneria.dittocw.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import androidx.preference.PreferenceManager;

import com.elneria.dittocw.R;
import com.elneria.dittocw.TestSupport;
import com.elneria.dittocw.service.MyService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashSet;

import app.replacement.ReplacementDialogFragment;
import morse.TonePlayer;
import settings.Abbreviation;
import settings.AppSettings;
import settings.TextMapper;

@RunWith(RobolectricTestRunner.class)
public class ReplacementTest {
    /**
     * Fills both fields and presses the dialog's add button, as a user would.
     */
    private static void add(ReplacementDialogFragment dialog, String fullWord, String replacement) {
        dialog.fullWordEntry.setText(fullWord);
        dialog.replacementWordEntry.setText(replacement);
        dialog.getDialog().findViewById(R.id.add_abbrev_button).performClick();
    }

    @Test
    public void theListIsEditedFromSettings() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        SettingsActivity.SettingsFragment fragment =
                (SettingsActivity.SettingsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.settings);
        fragment.findPreference(activity.getString(R.string.pref_replacement_list)).performClick();
        // Lets the dialog fragment opened by the preference be added before it is looked up by
        // tag.
        shadowOf(Looper.getMainLooper()).idle();
        ReplacementDialogFragment dialog =
                (ReplacementDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("replacement_ui");

        add(dialog, "you", "u");
        // The toast shows the new entry with its replacement upper-cased, "u" becoming "U".
        assertEquals("you -> U", ShadowToast.getTextOfLatestToast());
        // A successful add clears the entry field.
        assertEquals("", dialog.fullWordEntry.getText().toString());
        add(dialog, "Are", "r");
        // A blank full word, or a blank replacement below, is not added.
        add(dialog, "  ", "x");
        add(dialog, "and", " ");
        // Only the two valid entries are kept, with "Are" ahead of "you" although it was added
        // second.
        assertEquals(Arrays.asList(new Abbreviation("Are", "R"), new Abbreviation("you", "U")), dialog.replacements);
        assertEquals(new HashSet<>(dialog.replacements), new HashSet<>(AppSettings.loadAbbreviations(activity)));

        ListView rows = dialog.replacementsListView;
        // Builds the list rows so that getChildAt finds the first row and its delete button.
        shadowOf(rows).populateItems();
        // Deleting the "Are" row updates both the dialog's list and the saved list.
        rows.getChildAt(0).findViewById(R.id.del_abbrev_button).performClick();
        assertEquals(Arrays.asList(new Abbreviation("you", "U")), dialog.replacements);
        assertEquals(dialog.replacements, AppSettings.loadAbbreviations(activity));
    }

    @Test
    public void theMapperReplacesWholeWordsIgnoringCase() {
        TextMapper mapper = new TextMapper(Arrays.asList(
                new Abbreviation("are", "R"), new Abbreviation("you are", "UR"), new Abbreviation("you", "U")));
        // Trace: "You are" becomes "UR" rather than "U R", so the two-word entry wins over its
        // parts even though "are" is listed first; "ARE" gives "R" and "you" gives "U" regardless
        // of case; "area" stays, as only whole words match.
        assertEquals("UR here, R U in the area?", mapper.apply("You are here, ARE you in the area?"));
    }

    @Test
    public void playbackKeysAndShowsTheMappedPhrase() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Turns replacement on and speech off, so playback only keys Morse.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean(app.getString(R.string.pref_use_replacement), true)
                .putBoolean(app.getString(R.string.pref_play_tts), false).commit();
        AppSettings.saveAbbreviations(app, Arrays.asList(new Abbreviation("you are", "U R"), new Abbreviation("and", "&")));
        AppSettings.setCurrentFile(app, TestSupport.importedFile(app, "Mapped", "you are here", "you and me"));
        Intent play = new Intent(app, MyService.class).setAction("com.example.action.PLAY");
        MyService service = Robolectric.buildService(MyService.class, play).create().startCommand(0, 1).get();

        // Waits for an empty task on the tone executor, then fires the done listener as if the
        // first phrase had finished.
        TonePlayer.instance.executor.submit(() -> { }).get();
        TonePlayer.doneListener.onDone();
        // The shown text is the mapped phrase followed by the original in square brackets.
        assertEquals("U R here\n[you are here]", service.uiModel.currentText);

        // The keyed text is the mapped one: "&" has no Morse code, so the next phrase is skipped.
        service.handleAction("com.example.action.ACTION_SKIP_FORWARD");
        // The toast names the mapped phrase "you & me", not the original text.
        assertTrue(ShadowToast.showedToast("Skipping because unmapped character in: you & me"));
    }
}
