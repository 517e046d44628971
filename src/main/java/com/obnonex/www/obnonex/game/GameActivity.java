/*
 * Game landing screen for the game id passed in the "game_id" extra. It shows the game icon and
 * leaderboard from ObnonexDatabase as LiveData. When signed in, it also shows the player's own
 * rank and score, syncs game data, and shows Play now or a notice depending on PlayStateLoader.
 * While resumed it listens to the user prefs file, so a sign-in (an "id" change) or a new rank or
 * score for this game updates the screen in place. Screen views and button taps go to
 * AppEventLogger.
 */
package com.obnonex.www.obnonex.game;

import androidx.lifecycle.LiveData;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import com.obnonex.www.obnonex.SignInDialogFragment;
import com.obnonex.www.obnonex.GameStartActivity;
import com.obnonex.www.obnonex.R;
import com.obnonex.www.obnonex.UserActivity;
import base.BaseActivity;
import app.analytics.AppEventLogger;
import com.obnonex.www.obnonex.db.ObnonexDatabase;
import app.profile.UserProfile;
import com.obnonex.www.obnonex.util.ImageLoader;
import com.obnonex.www.obnonex.util.SessionHelper;

import java.util.HashMap;
import java.util.Map;

public class GameActivity extends BaseActivity
        implements SharedPreferences.OnSharedPreferenceChangeListener {

    private String gameId;
    private TextView selfRankText;
    private TextView selfScoreText;
    private View selfInfoView;
    private ImageView profilePicView;
    private ProgressBar progressBar;
    private Button playNowButton;
    private TextView noticeText;
    private Button signInButton;
    private ImageView gameIcon;

    /**
     * Callers choose the launch flags. onCreate reads the id back from the same "game_id" extra.
     */
    public static void start(final Context context, final String gameId, final int flags) {
        Intent intent = new Intent(context, GameActivity.class);
        intent.putExtra("game_id", gameId);
        intent.setFlags(flags);
        context.startActivity(intent);
    }

    @Override
    public void trackScreenView() {
        Map<String, Object> data = new HashMap<>();
        data.put("activity", GameActivity.class.getSimpleName());
        data.put("game_id", gameId);
        AppEventLogger.sendAppEvent(this, 1, 1, data);
    }

    private void trackButtonTap(String buttonText) {
        Map<String, Object> data = new HashMap<>();
        data.put("button", buttonText);
        data.put("activity", GameActivity.class.getSimpleName());
        data.put("game_id", gameId);
        AppEventLogger.sendAppEvent(this, 2, 2, data);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate so trackScreenView, which reads gameId, sees the id if it
        // runs during the superclass's creation.
        gameId = getIntent().getStringExtra("game_id");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game);

        findViewById(R.id.close_button).setOnClickListener(clickedView -> finish());

        gameIcon = findViewById(R.id.game_icon);
        selfInfoView = findViewById(R.id.self_info_view);
        selfRankText = findViewById(R.id.self_rank_text_view);
        selfScoreText = findViewById(R.id.self_score_text_view);
        profilePicView = findViewById(R.id.profile_pic_image_view);
        profilePicView.setOnClickListener(clickedView -> {
            // Opens the signed-in user's own profile using the saved user id.
            UserActivity.start(this, UserProfile.getSavedUserId(this),
                    Intent.FLAG_ACTIVITY_CLEAR_TOP);
        });

        progressBar = findViewById(R.id.fetch_game_progressbar);

        signInButton = findViewById(R.id.sign_in_button);
        signInButton.setOnClickListener(clickedView -> {
            showSignInDialog();
            trackButtonTap(getString(R.string.signin));
        });

        playNowButton = findViewById(R.id.play_now_button);
        playNowButton.setOnClickListener(clickedView -> {
            GameStartActivity.start(GameActivity.this);
            trackButtonTap(getString(R.string.play));
        });

        noticeText = findViewById(R.id.game_notice_text_view);

        findViewById(R.id.overall_ranking).setOnClickListener(clickedView -> {
            Intent overallRankingIntent = new Intent(this, OverallGameRankingActivity.class);
            overallRankingIntent.putExtra("game_id", gameId);
            overallRankingIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(overallRankingIntent);
        });

        // Signed out, only the sign-in button appears. Self info, play state and sync wait for the
        // "id" preference change handled in onSharedPreferenceChanged.
        if (UserProfile.isLoggedIn(this)) {
            bindSelfInfo();
            loadPlayState();
            GameDataSyncer.sync(this, gameId);
        } else {
            signInButton.setVisibility(View.VISIBLE);
        }

        ObnonexDatabase.getInstance(this).gameDao()
                .getGame(gameId)
                .observe(this, (channel) -> {
                    // No game row is stored until the first sync.
                    if (channel == null) return;
                    // Each emission of the stored game row reloads its icon URL into gameIcon.
                    Glide
                            .with(this)
                            .load(channel.getIconUrl())
                            .into(gameIcon);
                });

        gameIcon.setOnClickListener(clickedView -> {
            GameStartActivity.start(GameActivity.this);
        });

        RankingAdapter leaderBoardAdapter = new RankingAdapter(this, false);
        RecyclerView leaderBoardView = findViewById(R.id.leader_board_list);
        leaderBoardView.removeOnScrollListener((RecyclerView.OnScrollListener) null);
        leaderBoardView.setFocusable(false);

        leaderBoardView.setAdapter(leaderBoardAdapter);

        // The leaderboard shows all rows from rankingDao and updates as that table changes.
        ObnonexDatabase.getInstance(this).rankingDao()
                .getAll().observe(this, leaderBoardAdapter::setRankings);

        GameSessionTracker.track(this, gameId);

        SessionHelper.update(this);
    }

    @Override
    public void onPause() {
        // Listening is limited to the resumed period. Register and unregister name the same prefs
        // file, so the listener is removed from the object it was added to.
        getSharedPreferences("com.obnonex.www.obnonex.user.prefs", Context.MODE_PRIVATE)
                .unregisterOnSharedPreferenceChangeListener(this);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        getSharedPreferences("com.obnonex.www.obnonex.user.prefs", Context.MODE_PRIVATE)
                .registerOnSharedPreferenceChangeListener(this);
    }


    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String s) {
        // Clearing the prefs (logging out) reports a null key, which names neither this game nor "id".
        if (s == null) return;
        // Keys are built from the UserProfile formats with this gameId and compared ignoring case,
        // so rank or score changes for other games do not rebind.
        if (s.equalsIgnoreCase(String.format(UserProfile.GAME_RANK_KEY_FORMAT, gameId))
                || s.equalsIgnoreCase(String.format(UserProfile.GAME_SCORE_KEY_FORMAT, gameId))) {
            bindSelfInfo();
        }
        // A change to "id" is taken as sign-in; self info, sync and play state load only if the
        // session now counts as logged in.
        if (s.equalsIgnoreCase("id")) {
            if (UserProfile.isLoggedIn(this)) {
                bindSelfInfo();
                GameDataSyncer.sync(this, gameId);
                signInButton.setVisibility(View.GONE);
                loadPlayState();
            }
        }
    }

    private void loadPlayState() {

        // Progress shows and the icon border is cleared until the play state arrives.
        progressBar.setVisibility(View.VISIBLE);
        gameIcon.setBackground(null);

        LiveData<Boolean> playedLiveData
                = PlayStateLoader.load(this, gameId);
        playedLiveData.observe(this, (played) -> {
            // A null value is treated like false and shows the notice. Either way the sign-in
            // button is hidden, because both callers run this only when signed in.
            if (played != null && played) {
                // show play now button
                noticeText.setVisibility(View.GONE);
                signInButton.setVisibility(View.GONE);
                playNowButton.setVisibility(View.VISIBLE);
            } else {
                playNowButton.setVisibility(View.GONE);
                signInButton.setVisibility(View.GONE);
                noticeText.setVisibility(View.VISIBLE);
            }
            progressBar.setVisibility(View.GONE);
            gameIcon.setBackground(getResources().getDrawable(R.drawable.black_dotted_circular_border));
        });
    }

    private void bindSelfInfo() {
        ImageLoader.loadImageInto(this, UserProfile.getSavedPicture(this), profilePicView);
        selfScoreText.setText(String.valueOf(UserProfile.getGameScore(this, gameId)));
        int selfRank = UserProfile.getGameRank(this, gameId);
        // A rank of 0 or below hides the rank text, while the score is shown whatever its value.
        if (selfRank > 0) {
            selfRankText.setText(String.valueOf(selfRank));
            selfRankText.setVisibility(View.VISIBLE);
        } else {
            selfRankText.setVisibility(View.GONE);
        }
        selfInfoView.setVisibility(View.VISIBLE);
    }

    private void showSignInDialog() {
        // No target fragment or request code is set, so this activity sees a sign-in only through
        // the "id" key in onSharedPreferenceChanged.
        SignInDialogFragment dialogFragment = new SignInDialogFragment();
        Bundle args = new Bundle();
        args.putString("title", getString(R.string.signin_start_game));
        dialogFragment.setArguments(args);
        dialogFragment.show(this.getSupportFragmentManager(), "AUTH_TAG");
    }
}
