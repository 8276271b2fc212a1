/*
 * Dispatches clicks for the playback controls and the exercise start button, using the kind given
 * at construction to pick the action. Kinds 0, 1 and 2 treat the holder as a PlaybackActivity and
 * send it a service action string; any other kind treats the holder as an
 * ExerciseSelectionActivity. That start path checks the WPM and selected file, saves them to
 * preferences, updates the recent-file list and opens playback.
 */
package app.replacement;

import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import com.elneria.dittocw.R;
import com.elneria.dittocw.ui.ExerciseSelectionActivity;
import com.elneria.dittocw.ui.PlaybackActivity;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.Objects;

import files.PhraseFile;
import settings.AppSettings;

public final class ControlClickListener implements View.OnClickListener {
    /**
     * Must match the holder's type: 0, 1 and 2 require a PlaybackActivity, any other value an
     * ExerciseSelectionActivity, or the cast fails.
     */
    public final int kind;
    public final AppCompatActivity holder;

    public ControlClickListener(AppCompatActivity holder, int kind) {
        this.kind = kind;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        switch (kind) {
            case 2: // Play/pause button
                PlaybackActivity playback = (PlaybackActivity)holder;
                // The action sent depends on the activity's current playing flag, so one button
                // toggles between pause and play.
                if (playback.isPlaying) {
                    playback.sendServiceAction("com.example.action.PAUSE");
                } else {
                    playback.sendServiceAction("com.example.action.PLAY");
                }
                break;

            case 1: // Forward button
                ((PlaybackActivity)holder).sendServiceAction("com.example.action.ACTION_SKIP_FORWARD");
                break;

            case 0: // Back button
                ((PlaybackActivity)holder).sendServiceAction("com.example.action.ACTION_SKIP_BACKWARD");
                break;

            default:
                // Start Exercise button
                ExerciseSelectionActivity activity = (ExerciseSelectionActivity)holder;
                // Fires the field's done action first, so any editor-action handling on it runs
                // before its text is read.
                activity.wpmEditText.onEditorAction(EditorInfo.IME_ACTION_DONE);
                String inputText = activity.wpmEditText.getText().toString();
                int intendedWPM = 0;
                if (!TextUtils.isEmpty(inputText)) {
                    // Text that is not a whole number counts as 0, like empty text, and is
                    // rejected below.
                    try {
                        intendedWPM = Integer.parseInt(inputText);
                    } catch (NumberFormatException e) {
                    }
                }

                // Require a positive WPM and a selected file
                if (intendedWPM < 1) {
                    Snackbar.make(activity.dictionaryNameView, "Please enter a positive WPM", Snackbar.LENGTH_SHORT).show();
                } else if (activity.selectedDictionary == null) {
                    Snackbar.make(activity.dictionaryNameView, "Please select a file", Snackbar.LENGTH_SHORT).show();
                } else {
                    AppSettings.setCurrentFile(activity, activity.selectedDictionary);

                    // Save the intended WPM value as the current preference
                    SharedPreferences prefs =
                            PreferenceManager.getDefaultSharedPreferences(activity);
                    prefs.edit().putString(
                            activity.getString(R.string.pref_wpm), String.valueOf(intendedWPM)).apply();

                    // Turn off Farnsworth if the F-WPM is equal or more than the WPM
                    int fWPM = AppSettings.getFarnsworthWpm(activity);
                    if (fWPM != -1 && fWPM >= intendedWPM) {
                        prefs = PreferenceManager.getDefaultSharedPreferences(activity);
                        prefs.edit().putBoolean(
                                activity.getString(R.string.pref_use_farnsworth), false).apply();
                    }

                    // Move the selected file to the top of recent
                    PhraseFile toMakeRecent = activity.selectedDictionary;
                    Objects.toString(toMakeRecent);
                    ArrayList<PhraseFile> recents = AppSettings.getRecentFiles(activity);
                    // Taking out an earlier equal entry before inserting at index 0 keeps the file
                    // from appearing twice in the list.
                    recents.remove(toMakeRecent); // in case it was previously in list
                    recents.add(0, toMakeRecent);

                    // Removes oldest file if list goes beyond 10 elements
                    if (recents.size() > 10) {
                        recents.remove(recents.size() - 1);
                    }

                    AppSettings.setRecentFiles(activity, recents);

                    // Start playing immediately
                    Intent intent = new Intent(activity, PlaybackActivity.class);
                    intent.putExtra(activity.getString(R.string.extra_play_immediately), true);
                    activity.startActivity(intent);
                    activity.finish();
                } // end: else
        } // end: default
    }
}
