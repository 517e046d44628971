/*
 * Runs one timed listening puzzle: onCreate loads the current puzzle from the database once and
 * startPuzzle prepares its audio asynchronously. The letter buttons appear only after the audio is
 * prepared. Taps build answerCharacters, which drives the sentence view and the backspace and
 * submit buttons. The puzzle ends through submit, audio completion or a confirmed leave. The first
 * two go to openResult, which computes the seconds left before releasePlayer clears mPlayer.
 * Because mPlayer is null after release, only the first of these exits reaches the result screen.
 */
package com.obnonex.www.obnonex;

import androidx.lifecycle.LiveData;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import androidx.appcompat.app.AlertDialog;
import android.util.Log;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import base.BaseActivity;
import com.obnonex.www.obnonex.data.Puzzle;
import com.obnonex.www.obnonex.db.ObnonexDatabase;
import com.obnonex.www.obnonex.game.GameActivity;
import com.obnonex.www.obnonex.game.GameLogger;
import com.obnonex.www.obnonex.game.InputLetterListFlexView;
import com.obnonex.www.obnonex.game.InputSentenceView;
import com.obnonex.www.obnonex.util.CountFormatter;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class PuzzleActivity extends BaseActivity {

    /**
     * Letters tapped so far, in tap order. Its length is compared with the puzzle's letter count
     * to enable submit, and it is passed on to the result screen.
     */
    private String answerCharacters = "";

    private InputSentenceView sentenceView;
    private InputLetterListFlexView flexView;
    private ImageButton backspaceButton;
    private Button submitButton;
    private Puzzle puzzle;

    ProgressBar mProgressBar;
    TextView mCountdownText;

    /**
     * Null before startPuzzle and after releasePlayer. confirmLeave and openResult test it, so
     * they log or open a result only while this puzzle's audio is live.
     */
    MediaPlayer mPlayer;

    Handler mHandler;

    /**
     * Removes the pending progress callback before dropping the player, so the runnable is not
     * left reposting against a released player. Nulling mPlayer makes later openResult calls
     * no-ops.
     */
    private void releasePlayer() {
        if (mPlayer != null) {
            mPlayer.release();
        }

        if (mHandler != null) {
            mHandler.removeCallbacks(progressRunnable);
        }

        mPlayer = null;
    }

    private Runnable progressRunnable = new PuzzleProgressRunnable(this);

    public static void start(Context context) {
        Intent intent = new Intent(context, PuzzleActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    /**
     * Sends the user back to the game screen of the loaded puzzle's game. If no puzzle was ever
     * loaded, for example because the database returned null, the screen simply closes.
     */
    @Override
    public void finish() {
        if (puzzle != null) {
            GameActivity.start(this, puzzle.getGameId(), Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        super.finish();
    }

    void confirmLeave() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogTheme);

        builder.setTitle(getResources().getString(R.string.leave_question_confirmation));
        builder.setMessage(getResources().getString(R.string.leave_question_effect));
        builder.setPositiveButton(getResources().getString(R.string.yes),
                (dialog, which) -> {
                    // The time left can only be read from a live player, so the leave event is
                    // logged only while audio exists. A leave before the audio is prepared skips
                    // logging.
                    if (puzzle != null && mPlayer != null) {
                        JSONObject props = new JSONObject();

                        try {
                            props.put("answer", CountFormatter.buildAnswer(puzzle.getAnswer(), answerCharacters));
                            props.put("time_left", TimeUnit.MILLISECONDS.toSeconds(
                                    mPlayer.getDuration() - mPlayer.getCurrentPosition()));
                        } catch (JSONException e) {
                            Log.d(PuzzleActivity.class.getSimpleName(), e.toString());
                        }
                        GameLogger.sendAction(PuzzleActivity.this,
                                puzzle.getPuzzleId(),
                                2, props,
                                null);
                    }
                    // Releasing before finish stops the progress updates. It also makes any later
                    // openResult call do nothing.
                    releasePlayer();
                    finish();
                });
        builder.setNegativeButton(getResources().getString(R.string.continue_string),
                (dialog, which) -> dialog.dismiss());
        builder.create().show();
    }

    /**
     * Expects puzzle to be set and the views bound by onCreate. The sentence is shown at once, but
     * the letters are attached only in the prepared callback, so the player cannot answer before
     * the audio starts.
     */
    public void startPuzzle() {
        flexView.setLettersCount(puzzle.getLetters().length());
        sentenceView.setSentence(CountFormatter.buildSentence(puzzle.getAnswer(), answerCharacters));

        mHandler = new Handler();
        mPlayer = new MediaPlayer();
        try {
            mPlayer.setDataSource(puzzle.getAudioUrl());
            mPlayer.setOnPreparedListener(mp -> {
                mProgressBar.setIndeterminate(false);
                mProgressBar.setMax(mp.getDuration());
                mp.start();
                // Starts the periodic progress updates. The bar's max is the audio duration in
                // milliseconds.
                mHandler.post(progressRunnable);

                if (puzzle != null) {
                    GameLogger.sendAction(PuzzleActivity.this, puzzle.getPuzzleId(), 1, null, null);

                    flexView.setText(puzzle.getLetters());
                    flexView.setOnClickListener((InputLetterListFlexView.OnLetterClickListener) letter -> {
                        answerCharacters += String.valueOf(letter);
                        sentenceView.setSentence(CountFormatter.buildSentence(puzzle.getAnswer(), answerCharacters));
                        backspaceButton.setEnabled(true);

                        // We have the answer. Enable the submit button
                        if (answerCharacters.length() == puzzle.getLetters().length()) {
                            submitButton.setEnabled(true);
                        }
                    });
                }
            });
            // When the clip ends, the bar is filled to its max and the result opens with whatever
            // has been typed, complete or not.
            mPlayer.setOnCompletionListener(mp -> {
                mHandler.removeCallbacks(progressRunnable);
                mProgressBar.setProgress(mp.getDuration());
                openResult();
            });
            mPlayer.prepareAsync();
        } catch (IOException e) {
            Log.e(Puzzle.class.getSimpleName(), e.toString());
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        confirmLeave();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_puzzle);

        sentenceView = findViewById(R.id.answer_word_list_layout);
        flexView = findViewById(R.id.jumble_word_list_flex_view);
        mProgressBar = findViewById(R.id.puzzle_progress_bar);
        mCountdownText = findViewById(R.id.puzzle_countdown);
        backspaceButton = findViewById(R.id.backspace);
        submitButton = findViewById(R.id.submit);

        backspaceButton.setOnClickListener(view -> {
            if (answerCharacters != null && !answerCharacters.isEmpty()) {
                // The removed letter is handed back to the flex view so it can be tapped again.
                char ch = answerCharacters.charAt(answerCharacters.length() - 1);
                answerCharacters = answerCharacters.substring(0, answerCharacters.length() - 1);

                sentenceView.setSentence(CountFormatter.buildSentence(puzzle.getAnswer(), answerCharacters));
                flexView.restoreLetter(ch);

                if (answerCharacters.isEmpty()) {
                    backspaceButton.setEnabled(false);
                }

                // Any deletion leaves fewer letters than the puzzle needs, so submit is always
                // turned off here.
                submitButton.setEnabled(false);
            }
        });
        submitButton.setOnClickListener(view -> openResult());
        findViewById(R.id.close).setOnClickListener(view -> confirmLeave());

        // Get the puzzle
        LiveData<Puzzle> puzzleLiveData = ObnonexDatabase.getInstance(PuzzleActivity.this)
                .puzzleDao().getCurrentPuzzle();
        puzzleLiveData.observe(this, dbPuzzle -> {
                    // Only the first emission is used. Later database changes do not restart a
                    // puzzle already in progress.
                    puzzleLiveData.removeObservers(PuzzleActivity.this);
                    if (dbPuzzle == null) {
                        finish();
                        return;
                    }

                    puzzle = dbPuzzle;
                    startPuzzle();
                }
        );
    }

    @Override
    public void onDestroy() {
        releasePlayer();
        super.onDestroy();
    }

    public void openResult() {
        if (mPlayer != null && puzzle != null) {
            // The time left must be read before releasePlayer. For example, a 30000 ms clip at
            // position 12500 leaves 17500 ms, which toSeconds truncates to 17.
            long timeLeft = TimeUnit.MILLISECONDS.toSeconds(
                    mPlayer.getDuration() - mPlayer.getCurrentPosition());
            releasePlayer();

            Intent intent = new Intent(this, PuzzleResultActivity.class);
            intent.putExtra("puzzle_id", puzzle.getPuzzleId());
            intent.putExtra("time_left", timeLeft);
            intent.putExtra("answer_characters", answerCharacters);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            this.startActivity(intent);
        }
    }
}
