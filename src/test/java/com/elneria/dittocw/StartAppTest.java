/*
 * Resolves the launcher intent from the package manager, creates that activity and checks that it
 * finishes at once after starting ExerciseSelectionActivity. It then sets up the selection screen
 * from that intent and checks that the selected tab is "Built-in" and lists at least two files.
 * Finally it prints the class names, the listed file names and the dictionary name.
 */
package com.elneria.dittocw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import org.robolectric.RuntimeEnvironment;

import com.elneria.dittocw.ui.ExerciseSelectionActivity;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as the launcher would: the manifest's MAIN/LAUNCHER activity, with no file chosen
 * yet, and reports the screen the user lands on.
 */
@RunWith(RobolectricTestRunner.class)
public class StartAppTest {
    @Test
    public void launcherLandsOnFileSelection() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertNotNull("the manifest names a launcher activity", launch);
        ComponentName component = launch.getComponent();

        // The class is loaded by the name the manifest gives, so the test follows whichever
        // activity is the launcher. Only create() runs, which is enough for it to finish and start
        // the next screen.
        Activity launcher = Robolectric.buildActivity(
                Class.forName(component.getClassName()).asSubclass(Activity.class), launch).create().get();
        assertTrue("with no file chosen the launcher screen hands on", launcher.isFinishing());
        // Returns the intent the launcher passed to startActivity. If nothing was started it is
        // null, and the next line throws.
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(ExerciseSelectionActivity.class.getName(), next.getComponent().getClassName());

        ExerciseSelectionActivity selection =
                Robolectric.buildActivity(ExerciseSelectionActivity.class, next).setup().get();
        TabLayout tabs = selection.findViewById(R.id.tabLayout);
        ListView files = selection.findViewById(R.id.exerciseList);
        String tab = tabs.getTabAt(tabs.getSelectedTabPosition()).getText().toString();
        assertEquals("Built-in", tab);
        assertTrue(files.getCount() >= 2);

        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < files.getCount(); i++) {
            // Names are read from listItems rather than from the list view, so its first
            // files.getCount() entries must match the rows shown.
            shown.append(i == 0 ? "" : ", ").append(selection.listItems.get(i).name);
        }
        System.out.println("Started " + component.getShortClassName() + "; landed on "
                + selection.getLocalClassName() + ", tab " + tab + ": " + shown
                + "; " + selection.dictionaryNameView.getText());
    }
}
