/*
 * Shows Morse playback progress and lets the user drive a background player service. On creation
 * it loads the current phrase file to count its phrases, and sends the user to exercise selection
 * if no file is set or it cannot be loaded. onResume registers a local broadcast receiver,
 * refreshes the speed text and sends either PLAY or QUERY to the service through
 * sendServiceAction, and onPause unregisters the receiver. Each received broadcast carries a
 * playback model and a playing flag, which updatePlaybackUi turns into the phrase text, progress,
 * play or pause icon and speed line.
 */
package com.elneria.dittocw.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elneria.dittocw.R;
import com.elneria.dittocw.service.MyService;

import app.replacement.ControlClickListener;
import app.replacement.HelpDialogFragment;

import morse.SequencePlayer;

import settings.AppSettings;
import settings.PlaybackUiModel;

import files.PhraseFile;
import phrases.PhraseLoader;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.LinkedList;

public class PlaybackActivity extends AppCompatActivity {
    /**
     * Starts false, so a fresh screen shows the play icon; after that it is set only from each
     * received broadcast.
     */
    public boolean isPlaying = false;

    public TextView prevTextView;
    public TextView curTextView;
    public TextView curDictNameView;
    public TextView curSpeedView;
    public ProgressBar progressBar;
    public TextView progressDetailView;
    public ImageButton playPauseButton;

    /**
     * Initial phrase count; the loaded file's size replaces it, and if loading fails the activity
     * finishes instead.
     */
    public static final int DEFAULT_POSITION = 0;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.playback_activity);
        setTitle(R.string.app_name_long);

        prevTextView = findViewById(R.id.prevTextTV);
        curTextView = findViewById(R.id.curTextTV);

        curDictNameView = findViewById(R.id.curDictNameTV);

        // Without a current file there is nothing to play, so the user is sent to exercise
        // selection; the return skips the setup below, which reads the file.
        final PhraseFile curDictionary = AppSettings.getCurrentFile(this);
        if (curDictionary == null) {
            startActivity(new Intent(PlaybackActivity.this, ExerciseSelectionActivity.class));
            finish();
            return;
        }
        curDictNameView.setText(curDictionary.name);

        progressBar = findViewById(R.id.dictProgressBar);
        progressDetailView = findViewById(R.id.progressDetailTV);

        // Previous button
        ImageButton prevButton = findViewById(R.id.prevBtn);
        prevButton.setOnClickListener(new ControlClickListener(this, 0));
        // Next button
        ImageButton nextButton = findViewById(R.id.nextBtn);
        nextButton.setOnClickListener(new ControlClickListener(this, 1));

        final int curPhraseNumber = AppSettings.getLastIndex(this, curDictionary);
        int numPhrases = DEFAULT_POSITION;
        if (curDictionary != null) {
            try {
                // The file is loaded here only for its phrase count; an IOException sends the user
                // back to choose another set and finishes this activity.
                final PhraseLoader phraseLoader = PhraseLoader.load( this, curDictionary);
                numPhrases = phraseLoader.phrases.size();
            } catch (IOException e) {
                curDictionary.toString();
                Toast.makeText(PlaybackActivity.this, "Please select another set, problem loading: " + curDictionary.name, Toast.LENGTH_LONG).show();
                startActivity(new Intent(PlaybackActivity.this, ExerciseSelectionActivity.class));
                finish();
                return;
            }
        }
        int currentProgress = curPhraseNumber;
        currentProgress += 1;
        updateProgress(currentProgress, numPhrases);

        // Pass actions off to the player service
        playPauseButton = findViewById(R.id.playPauseBtn);
        playPauseButton.setOnClickListener(new ControlClickListener(this, 2));

        // On a fresh activity isPlaying is still false, so this shows the play icon until the
        // first broadcast arrives.
        if (isPlaying) {
            playPauseButton.setImageResource(android.R.drawable.ic_media_pause);
        } else {
            playPauseButton.setImageResource(android.R.drawable.ic_media_play);
        }
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        // Items from this menu are handled in onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.settings, menu);
        return true;
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent lets the following onResume see the play-immediately extra
        // of an intent delivered to an existing instance.
        setIntent(intent);
    }


    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_help) {
            HelpDialogFragment.show(this);
            return true;
        } else if (item.getItemId() == R.id.action_quit) {
            // Quit is sent to the service first, then every activity in this task is finished.
            sendServiceAction("com.example.action.ACTION_QUIT");
            finishAffinity();
            return true;
        } else if (item.getItemId() == R.id.action_exercise_selection) {
            startActivity(new Intent(PlaybackActivity.this, ExerciseSelectionActivity.class));
            return true;
        } else if (item.getItemId() == R.id.action_settings) {
            startActivity(new Intent(PlaybackActivity.this, SettingsActivity.class));
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Sets the bar to a percentage and the label to "n of m" from an index: index 4 with 10
     * phrases gives (4+1)*100/10 = 50 percent and "5 of 10". A count of zero gives 0 percent and
     * avoids dividing by zero.
     */
    public final void updateProgress(final int curPhraseNumber, final int numPhrases) {
        final int totalProgress = (numPhrases==0 ? 0 : (curPhraseNumber + 1) * 100 / numPhrases);
        progressBar.setProgress(totalProgress);

        // Shuffle mode changes only the label text, not the percentage.
        if (AppSettings.isRandomOrder(this)) {
            progressDetailView.setText(String.format("%d of %d (shuffle mode)", curPhraseNumber + 1, numPhrases));
        } else {
            progressDetailView.setText(String.format("%d of %d", curPhraseNumber + 1, numPhrases));
        }
    }

    /**
     * Registered in onResume and removed in onPause, so the views are only updated while the
     * activity is in the foreground.
     */
    public final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            final PlaybackUiModel model = intent.getParcelableExtra(getString(R.string.extra_playback_ui_model));
            // A broadcast without the playing flag counts as playing.
            isPlaying = intent.getBooleanExtra(getString(R.string.extra_is_playing), true);

            updatePlaybackUi(model);
        }
    };

    private void updatePlaybackUi(PlaybackUiModel model) {
        // isPlaying has already been set by the receiver, but with no model nothing on screen
        // changes.
        if (model == null) {
            return;
        }

        // Previous text is only replaced when non-empty, so the last shown phrase stays visible
        // otherwise.
        if (!TextUtils.isEmpty(model.previousText)) {
            prevTextView.setText(model.previousText);
        }

        // An empty current phrase while playing shows the playing_new HTML string; when paused the
        // empty text is shown as it is.
        if (TextUtils.isEmpty(model.currentText) && isPlaying) {
            curTextView.setText(Html.fromHtml(getString(R.string.playing_new)));
        } else {
            curTextView.setText(model.currentText);
        }

        curDictNameView.setText(model.dictionaryName);

        updateProgress(model.phraseIndex, model.phraseCount);

        if (isPlaying) {
            playPauseButton.setImageResource(android.R.drawable.ic_media_pause);
        } else {
            playPauseButton.setImageResource(android.R.drawable.ic_media_play);
        }

        // WPM is read from stored settings, not from the model, and interval mode expands it into
        // four speeds with SequencePlayer.intervalSpeeds.
        final boolean intervalMode = AppSettings.isIntervalMode(this);
        final int wpm = AppSettings.getWpm(this);
        if (intervalMode) {
            final LinkedList<Integer> intervals = SequencePlayer.intervalSpeeds(wpm);
            String msg = getString(R.string.interval_format_text);
            if (isPlaying) {
                // -1 means there is nothing to highlight, and bolding only happens while playing.
                // 0 bolds the first slot, a value equal to the first interval speed bolds the
                // second, the second interval speed the third, and the third the fourth; a value
                // matching none keeps the plain pattern.
                if (model.intervalSpeed != -1) {
                    // Highlight the speed that is currently playing
                    if (model.intervalSpeed == 0) {
                        msg = "<b>%d</b> / %d / %d / %d WPM";
                    } else if (intervals.get(0) == model.intervalSpeed) {
                        msg = "%d / <b>%d</b> / %d / %d WPM";
                    } else if (intervals.get(1) == model.intervalSpeed) {
                        msg = "%d / %d / <b>%d</b> / %d WPM";
                    } else if (intervals.get(2) == model.intervalSpeed) {
                        msg = "%d / %d / %d / <b>%d</b> WPM";
                    }
                }
            }

            // The Wordsworth suffix is added only when it is enabled and the spaces exceed 1.
            // "0.#" prints 1.5 as "1.5" and 2.0 as "2", so the text ends in "WPM(1.5ww)".
            if (AppSettings.isWordsworthEnabled(this) && AppSettings.getWordsworthSpaces(this) > 1) {
                final double spaces = AppSettings.getWordsworthSpaces(this);
                final String spacesStr = new DecimalFormat("0.#").format(spaces);// spaces keep one decimal point but no leading zero
                msg = msg + "(" + spacesStr + "ww)";
            }
            // The four interval speeds fill the pattern's slots in order, and fromHtml then
            // renders any bold tag.
            msg = String.format(msg, intervals.get(0), intervals.get(1), intervals.get(2), intervals.get(3));
            curSpeedView.setText(Html.fromHtml(msg));
        } else {
            // Outside interval mode the speed line is the stored speed text from settings.
            curSpeedView.setText(String.format("%s", AppSettings.getSpeedText(this)));
        }
    }

    @Override
    public final void onPause() {
        // Pairs with the registration in onResume.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        super.onPause();
    }

    @Override
    public final void onResume() {
        // The filter matches broadcasts whose action is this class's full name. Registering before
        // the service action is sent below means a broadcast sent in reply is not missed.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver,
                new IntentFilter(PlaybackActivity.class.getName()));

        final PhraseFile curDictionary = AppSettings.getCurrentFile(this);
        int curPhraseNumber = AppSettings.getLastIndex(this, curDictionary);

        // The speed line is rewritten on each resume, so speed changes made in settings show on
        // return.
        curSpeedView = findViewById(R.id.curSpeedTV);
        final int wpm = AppSettings.getWpm(this);
        if (AppSettings.isIntervalMode(this)) {
            final LinkedList<Integer> intervals = SequencePlayer.intervalSpeeds(wpm);
            if (AppSettings.isWordsworthEnabled(this) && AppSettings.getWordsworthSpaces(this) > 1) {
                // Here Wordsworth shows only as a "(WW)" marker; a later broadcast shows the
                // spaces value through updatePlaybackUi.
                curSpeedView.setText(String.format("%d / %d / %d / %d WPM (WW)", intervals.get(0), intervals.get(1), intervals.get(2), intervals.get(3)));
            } else {
                curSpeedView.setText(String.format("%d / %d / %d / %d WPM", intervals.get(0), intervals.get(1), intervals.get(2), intervals.get(3)));
            }
        } else {
            curSpeedView.setText(String.format("%s", AppSettings.getSpeedText(this)));
        }

        boolean playImmediately = false;
        // With no extra the activity only queries the service for its state.
        if (getIntent().hasExtra(getString(R.string.extra_play_immediately))) {
            playImmediately = getIntent().getBooleanExtra(getString(R.string.extra_play_immediately), false);
        }

        if (playImmediately) { // One-off event to start playing
            // Removing the extra keeps a later resume of the same intent from starting playback
            // again.
            getIntent().removeExtra(getString(R.string.extra_play_immediately));
            sendServiceAction("com.example.action.PLAY");
        } else {
            // Just querying for the state
            sendServiceAction("com.example.action.QUERY");
        }
        super.onResume();
    }

    /**
     * On API 26 and later the intent goes through ContextCompat.startForegroundService; older
     * versions use startService.
     */
    public final void sendServiceAction(final String action) {
        // The action string tells MyService what to do; this helper sends PLAY, QUERY and the quit
        // action alike.
        final Intent serviceIntent = new Intent(this, MyService.class);
        serviceIntent.setAction(action);
        if (Build.VERSION.SDK_INT >= 26) {
            ContextCompat.startForegroundService(this, serviceIntent);
        } else {
            startService(serviceIntent);
        }
    }
}
