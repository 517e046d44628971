/*
 * Shows the outcome of a finished puzzle. It loads the puzzle by the "puzzle_id" extra, redraws
 * the typed answer from "answer_characters", and logs the answer with "time_left" through
 * GameLogger, registering itself as the ResultListener. onResult then colors the screen by the
 * points earned, animates and stores the per-game score in shared preferences, and enables the
 * follow-up buttons. A second query on the next puzzle decides whether the user sees "next
 * question" or "challenge friends". When the puzzle has an image, it is loaded as a bitmap and can
 * be shared with an install banner attached below it.
 */
package com.obnonex.www.obnonex;

import android.animation.ValueAnimator;
import androidx.lifecycle.LiveData;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import androidx.core.content.FileProvider;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.analytics.AppEventLogger;
import base.BaseActivity;
import com.obnonex.www.obnonex.data.Puzzle;
import com.obnonex.www.obnonex.db.ObnonexDatabase;
import com.obnonex.www.obnonex.downloader.DownloadConfig;
import com.obnonex.www.obnonex.game.GameActivity;
import com.obnonex.www.obnonex.game.GameLogger;
import com.obnonex.www.obnonex.game.InputSentenceView;
import app.profile.UserProfile;
import com.obnonex.www.obnonex.util.CountFormatter;
import com.obnonex.www.obnonex.util.ShareHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PuzzleResultActivity extends BaseActivity
        implements GameLogger.ResultListener {
    private InputSentenceView sentenceView;

    private Puzzle puzzle;
    Bitmap shareBitmap;
    boolean imageLoaded = false;

    boolean shareEnabled = false;

    /**
     * JSON field read from the result; a missing field counts as 0 points.
     */
    private static String pointsKey = "points";
    private static String challengeKey = "challenge_friends";

    /**
     * The banner is scaled to 400x50 and drawn under the image on a canvas as wide as the image. A
     * 600x600 image becomes 600x650. On an image narrower than 400 the banner's right side is cut
     * off.
     */
    private Bitmap addBanner(Bitmap bitmap) {
        Bitmap bannerBitmap = BitmapFactory.decodeResource(getResources(),
                R.drawable.obnonex_install_banner);
        bannerBitmap = Bitmap.createScaledBitmap(bannerBitmap, 400, 50, false);

        Bitmap combined = Bitmap.createBitmap(bitmap.getWidth(),
                bitmap.getHeight() + bannerBitmap.getHeight(), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(combined);

        canvas.drawBitmap(bitmap, 0f, 0f, null);
        canvas.drawBitmap(bannerBitmap, 0f, bitmap.getHeight(), null);
        return combined;
    }

    /**
     * Nothing happens until a bitmap exists, or if external storage is unavailable or the JPEG
     * cannot be written. Failures are only logged.
     */
    private void shareImage(Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }

        bitmap = addBanner(bitmap);
        File puzzleDir = getExternalFilesDir(DownloadConfig.DOWNLOAD_DIR);
        if (puzzleDir == null) {
            return;
        }

        // One file per game, named by game id, so each share of the same game overwrites the
        // previous image.
        String filePath = String.format("%s/%s.jpeg", puzzleDir, puzzle.getGameId());
        File file = new File(filePath);
        try (FileOutputStream fos = new FileOutputStream(file)) {
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos)) {
                throw new IOException("Could not write " + filePath);
            }
            fos.flush();
        } catch (IOException e) {
            Log.d(PuzzleResultActivity.class.getSimpleName(), e.toString());
            return;
        }


        // The authority string has to match a FileProvider declared for the app, or getUriForFile
        // throws. The content URI lets the receiving app read the file through the read-permission
        // flag set below.
        Uri picUri = FileProvider.getUriForFile(this, "com.obnonex.www.obnonex.fileprovider", file);

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, picUri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        intent.putExtra(Intent.EXTRA_TEXT,
                getResources().getString(R.string.share_puzzle,
                        getResources().getString(R.string.game_url_path, puzzle.getGameId())));
        // A specific package from resources is tried first. If it is not installed, the package is
        // cleared and ShareHelper handles the same intent.
        intent.setPackage(getResources().getString(R.string.whatsapp_package_name));

        try {
            this.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // Try this through a generic activity
            intent.setPackage(null);
            new ShareHelper(this).share(intent);
        }
    }

    /**
     * A puzzle with an empty image URL counts as imageless. This also decides whether onResult
     * completes the progress bar and enables "next question" itself.
     */
    private boolean hasImage() {
        return (puzzle != null && !puzzle.getImageUrl().isEmpty());
    }

    /**
     * Called once from the puzzle observer. With no puzzle in the database the screen closes, and
     * finish then skips the game screen because puzzle is null.
     */
    private void loadResult() {
        if (puzzle == null) {
            finish();
            return;
        }

        sentenceView.setSentence(CountFormatter.buildSentence(puzzle.getAnswer(),
                getIntent().getStringExtra("answer_characters")));

        if (hasImage()) {
            com.bumptech.glide.Glide.with(this)
                    .asBitmap()
                    .load(puzzle.getImageUrl())
                    .into(new PuzzleImageTarget(this));

            // shareBitmap may still be null if the image has not arrived. shareImage then returns
            // early, but the share action is still logged.
            findViewById(R.id.share_puzzle).setOnClickListener(view -> {
                shareImage(shareBitmap);
                GameLogger.sendAction(this, puzzle.getPuzzleId(), 3, null, null);
            });
        }

        JSONObject props = new JSONObject();
        try {
            props.put("answer", CountFormatter.buildAnswer(puzzle.getAnswer(),
                    getIntent().getStringExtra("answer_characters")));
            props.put("time_left", getIntent().getLongExtra("time_left", 0));
        } catch (JSONException e) {
            Log.d(PuzzleResultActivity.class.getSimpleName(), e.toString());
        }
        // Passing this as the listener makes GameLogger deliver the points result to onResult.
        GameLogger.sendAction(this, puzzle.getPuzzleId(), 2, props, this);
    }

    /**
     * Shares a text with the stored score and the game link, trying the resource-named package
     * first, then the generic chooser. The analytics event is sent whether or not any share
     * activity opened.
     */
    private void challengeFriends() {
        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(android.content.Intent.EXTRA_TEXT,
                getResources().getString(R.string.challende_friends_text,
                        UserProfile.getScore(this, puzzle.getGameId()),
                        puzzle.getGameId(),
                        getResources().getString(R.string.game_url_path, puzzle.getGameId())));
        intent.setPackage(getResources().getString(R.string.whatsapp_package_name));
        try {
            this.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // Try this through a generic activity
            intent.setPackage(null);
            new ShareHelper(this).share(intent);
        }

        Map<String, Object> props = new HashMap<>();
        props.put("activity", PuzzleResultActivity.class.getSimpleName());
        props.put("game_id", puzzle.getGameId());
        props.put("button", challengeKey);

        AppEventLogger.sendAppEvent(this, 2, 2, props);
    }

    /**
     * Replaces the answer and result views with the image share layout and is the path that
     * enables "next question" when the puzzle has an image.
     */
    final void showShareLayout() {
        sentenceView.setVisibility(View.GONE);
        findViewById(R.id.puzzle_result).setVisibility(View.GONE);
        findViewById(R.id.image_share_layout).setVisibility(View.VISIBLE);

        findViewById(R.id.next_question).setEnabled(true);
    }

    /**
     * Points decide the color scheme. For example, +5 shows "+5" in green with the correct
     * drawables. 0 or -3 show "0" or "-3" in red with the incorrect ones.
     */
    @Override
    public void onResult(JSONObject resultData) {
        int points = resultData.optInt(PuzzleResultActivity.pointsKey, 0);
        final ProgressBar progressBar = findViewById(R.id.progress_bar);

        View bottomLayout = findViewById(R.id.bottom_layout);
        final TextView pointsText = findViewById(R.id.points);
        final TextView scoreText = findViewById(R.id.score);

        if (points > 0) {
            pointsText.setTextColor(getResources().getColor(R.color.green));
            pointsText.setText(String.format(Locale.ENGLISH, "+%d", points));

            sentenceView.setColor(R.color.answer_letter_text_color_correct);
            sentenceView.setBackgroundDrawable(R.drawable.answer_letter_correct);
            bottomLayout.setBackgroundColor(getResources().getColor(R.color.green));
            progressBar.setProgressDrawable(getResources().getDrawable(
                    R.drawable.puzzle_correct_determinate_progressbar));
        } else {
            pointsText.setTextColor(getResources().getColor(R.color.red));
            pointsText.setText(String.valueOf(points));

            sentenceView.setColor(R.color.answer_letter_text_color_incorrect);
            sentenceView.setBackgroundDrawable(R.drawable.answer_letter_incorrect);
            bottomLayout.setBackgroundColor(getResources().getColor(R.color.red));
            progressBar.setProgressDrawable(getResources().getDrawable(
                    R.drawable.puzzle_incorrect_determinate_progressbar));
        }

        // Update the score
        SharedPreferences preferences = getSharedPreferences("com.obnonex.www.obnonex.user.prefs", Context.MODE_PRIVATE);
        // The stored score is per game, keyed by formatting SCORE_KEY_FORMAT with the game id. A
        // game with no entry starts from 0.
        int score = preferences.getInt(String.format(UserProfile.SCORE_KEY_FORMAT, puzzle.getGameId()), 0);

        // Counts the score text up from the old total to the new one over one second. For example,
        // 20 with +5 points animates 20 to 25.
        ValueAnimator anim = ValueAnimator
                .ofInt(score, score + points);
        anim.setDuration(1000);
        anim.addUpdateListener(animation -> scoreText.setText(animation.getAnimatedValue().toString()));
        anim.start();

        // Set the animation on the points
        Animation zoomIn = AnimationUtils.loadAnimation(this, R.anim.zoom_in);
        zoomIn.setAnimationListener(new PointsAnimationListener(this));
        pointsText.startAnimation(zoomIn);

        // Save the score
        SharedPreferences prefs = getSharedPreferences("com.obnonex.www.obnonex.user.prefs", Context.MODE_PRIVATE);
        // The new total is saved asynchronously with apply. It is the same value the animation
        // ends on and the value challengeFriends later reads through UserProfile.
        prefs.edit().putInt(String.format(UserProfile.SCORE_KEY_FORMAT,
                puzzle.getGameId()), score + points).apply();

        // Without an image the bar completes immediately. With one it completes here only if
        // imageLoaded is already true.
        if (!hasImage() || imageLoaded) {
            progressBar.setIndeterminate(false);
            progressBar.setMax(100);
            progressBar.setProgress(100);
        }

        findViewById(R.id.challenge).setEnabled(true);

        // For imageless puzzles this is the only place "next question" is enabled. Otherwise
        // showShareLayout does it.
        if (!hasImage()) {
            findViewById(R.id.next_question).setEnabled(true);
        }
    }

    @Override
    public void finish() {
        if (puzzle != null) {
            GameActivity.start(this, puzzle.getGameId(), Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        super.finish();
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_puzzle_result);

        sentenceView = findViewById(R.id.answer_word_list_layout);
        // Both follow-up buttons start disabled and are enabled only after the logged result comes
        // back in onResult, or for "next question" also through showShareLayout.
        findViewById(R.id.next_question).setOnClickListener(v -> {
            PuzzleActivity.start(this);
        });
        findViewById(R.id.next_question).setEnabled(false);

        findViewById(R.id.challenge).setOnClickListener(v -> {
            challengeFriends();
        });
        findViewById(R.id.challenge).setEnabled(false);

        findViewById(R.id.close).setOnClickListener(v -> {
            finish();
        });

        // Get the puzzle
        LiveData<Puzzle> puzzleLiveData = ObnonexDatabase.getInstance(PuzzleResultActivity.this)
                .puzzleDao().get(getIntent().getIntExtra("puzzle_id", 0));
        // The first emission, even null, goes to loadResult, which closes the screen when no
        // puzzle was found.
        puzzleLiveData.observe(this, dbPuzzle -> {
                    puzzleLiveData.removeObservers(PuzzleResultActivity.this);

                    puzzle = dbPuzzle;
                    loadResult();
                }
        );

        // This observer is kept for the activity's lifetime, so the buttons follow later changes
        // to whether a next puzzle exists.
        LiveData resultLiveData = ObnonexDatabase.getInstance(PuzzleResultActivity.this)
                .puzzleDao().getNextPuzzle(getIntent().getIntExtra("puzzle_id", 0));
        resultLiveData.observe(this, nextPuzzle -> {
                    // Exactly one of the two buttons is shown: "next question" when another puzzle
                    // follows, "challenge" when this was the last.
                    findViewById(R.id.next_question).setVisibility(
                            (nextPuzzle != null) ? View.VISIBLE : View.GONE);

                    findViewById(R.id.challenge).setVisibility(
                            (nextPuzzle != null) ? View.GONE : View.VISIBLE);
                }
        );
    }
}
