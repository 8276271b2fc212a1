/*
 * Tests the selection screen's start flow and what it saves. A tap selects a file, start validates
 * the speed and selection, saves the current file, speed and recent list through AppSettings, then
 * finishes and opens PlaybackActivity, whose first intent asks MyService to play. Each open builds
 * a new activity that reads whatever earlier steps saved, which the later tests use to check the
 * recent list order and the Farnsworth adjustment.
 */
package com.elneria.dittocw.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.ListView;

import androidx.preference.PreferenceManager;

import com.elneria.dittocw.R;
import com.elneria.dittocw.TestSupport;
import com.elneria.dittocw.service.MyService;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;

import files.PhraseFile;
import settings.AppSettings;

@RunWith(RobolectricTestRunner.class)
public class SelectionTest {
    private final Application context = RuntimeEnvironment.getApplication();

    /**
     * Builds a new activity each time, so it shows the settings as saved at that moment.
     */
    private static ExerciseSelectionActivity open() {
        return Robolectric.buildActivity(ExerciseSelectionActivity.class).setup().get();
    }

    /** Taps the row of the shown list whose file has that name. */
    private static void tap(ExerciseSelectionActivity activity, String name) {
        ListView list = activity.exerciseList;
        for (int i = 0; i < list.getCount(); i++) {
            if (activity.listItems.get(i).name.equals(name)) {
                shadowOf(list).performItemClick(i);
                return;
            }
        }
        throw new AssertionError(name + " is not listed");
    }

    private static void start(ExerciseSelectionActivity activity, String wpm) {
        activity.wpmEditText.setText(wpm);
        activity.startButton.performClick();
    }

    @Test
    public void startingAFilePlaysItInTheService() {
        ExerciseSelectionActivity activity = open();
        // Defaults: 20 WPM, and start disabled until a file is selected.
        assertEquals("20", activity.wpmEditText.getText().toString());
        assertFalse(activity.startButton.isEnabled());
        tap(activity, "Q codes");
        assertEquals("Q codes", activity.dictionaryNameView.getText().toString());
        assertTrue(activity.startButton.isEnabled());
        start(activity, "15");

        PhraseFile file = new PhraseFile("Q codes", false);
        // Starting saves the selected file as current, the entered speed, and the file at the head
        // of the recent list.
        assertEquals(file, AppSettings.getCurrentFile(context));
        assertEquals(15, AppSettings.getWpm(context));
        assertEquals(file, AppSettings.getRecentFiles(context).get(0));
        // The selection screen finishes and opens playback with the intent captured next.
        assertTrue(activity.isFinishing());
        Intent playback = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlaybackActivity.class.getName(), playback.getComponent().getClassName());

        PlaybackActivity screen = Robolectric.buildActivity(PlaybackActivity.class, playback).setup().get();
        assertEquals("Q codes", screen.curDictNameView.getText().toString());
        Intent play = shadowOf(screen).getNextStartedService();
        // The playback screen's first service intent asks the service to play.
        assertEquals("com.example.action.PLAY", play.getAction());
        MyService service = Robolectric.buildService(MyService.class, play).create().startCommand(0, 1).get();
        assertTrue(service.state.playing);
        // The service plays and expects "QRL" as the first phrase of "Q codes".
        assertEquals("QRL", service.currentPhrase.label);

        // Once a file was started, the selection screen opens on the recent tab.
        ExerciseSelectionActivity again = open();
        TabLayout tabs = again.findViewById(R.id.tabLayout);
        assertEquals(0, tabs.getSelectedTabPosition());
        assertEquals(file, again.listItems.get(0));
    }

    @Test
    public void startRefusesAMissingSpeedOrFile() {
        ExerciseSelectionActivity activity = open();
        tap(activity, "Q codes");
        // A value past the int range gets the same message as zero, and the screen stays open.
        start(activity, "99999999999");
        assertEquals("Please enter a positive WPM", TestSupport.snackbarText(activity));
        start(activity, "0");
        assertEquals("Please enter a positive WPM", TestSupport.snackbarText(activity));
        assertFalse(activity.isFinishing());

        // A new screen with no file selected refuses to start even with a valid speed.
        ExerciseSelectionActivity unselected = open();
        start(unselected, "20");
        assertEquals("Please select a file", TestSupport.snackbarText(unselected));
        assertFalse(unselected.isFinishing());
    }

    @Test
    public void startMovesTheFileToTheTopOfAtMostTenRecentFiles() {
        ArrayList<PhraseFile> recent = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            recent.add(new PhraseFile("file " + i, true));
        }
        // Ten recent files, the most the list keeps, with "file 0" as current.
        AppSettings.setRecentFiles(context, recent);
        AppSettings.setCurrentFile(context, recent.get(0));
        ExerciseSelectionActivity activity = open();
        tap(activity, "file 4");
        start(activity, "20");
        ArrayList<PhraseFile> after = AppSettings.getRecentFiles(context);
        // Trace: [0..9] becomes [4, 0, 1, 2, 3, 5, 6, 7, 8, 9]; an existing file moves to the top,
        // the size stays 10 and "file 9" stays last.
        assertEquals(10, after.size());
        assertEquals("file 4", after.get(0).name);
        assertEquals("file 9", after.get(9).name);

        ExerciseSelectionActivity builtIn = open();
        ((TabLayout) builtIn.findViewById(R.id.tabLayout)).getTabAt(1).select();
        tap(builtIn, "Common words");
        start(builtIn, "20");
        after = AppSettings.getRecentFiles(context);
        assertEquals(10, after.size());
        // A file not yet in the list goes first and the oldest, "file 9", drops off: [Common
        // words, 4, 0, 1, 2, 3, 5, 6, 7, 8].
        assertEquals("Common words", after.get(0).name);
        assertEquals("file 4", after.get(1).name);
        assertEquals("file 8", after.get(9).name);
    }

    @Test
    public void startTurnsFarnsworthOffAtOrAboveTheNewSpeed() {
        // Farnsworth on with a Farnsworth speed of 15.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean(context.getString(R.string.pref_use_farnsworth), true)
                .putInt(context.getString(R.string.pref_farnsworth_speed), 15).commit();
        ExerciseSelectionActivity activity = open();
        tap(activity, "Q codes");
        start(activity, "16");
        // At 16 WPM, above 15, the Farnsworth speed is kept.
        assertEquals(15, AppSettings.getFarnsworthWpm(context));

        activity = open();
        tap(activity, "Q codes");
        start(activity, "15");
        // At 15 WPM, equal to the Farnsworth speed, Farnsworth is turned off and reads back as -1.
        assertEquals(-1, AppSettings.getFarnsworthWpm(context));
    }

    @Test
    public void theSelectionSurvivesRecreation() {
        ActivityController<ExerciseSelectionActivity> controller =
                Robolectric.buildActivity(ExerciseSelectionActivity.class).setup();
        tap(controller.get(), "Q codes");
        // recreate rebuilds the activity; the selection must be restored and start stay enabled.
        controller.recreate();
        assertEquals(new PhraseFile("Q codes", false), controller.get().selectedDictionary);
        assertTrue(controller.get().startButton.isEnabled());
    }
}
