/*
 * Drives a player panel that a MotionLayout moves between a collapsed mini player and an expanded
 * view, fed by a playlist cursor from a CursorLoader. Each finished load goes through bindCursor,
 * which finds the first row with a nonzero state, shows its title, cover and play or pause button,
 * and wires the cover taps to play it; with no such row it hides the track views and may show a
 * subscribe prompt. A MediaController for MediaPlayerService is built asynchronously and attached
 * to both control views when ready. Playing/paused updates from PlayerStateHolder swap the layout
 * constraint sets, and shared preference changes update the sleep timer button and the rating bar.
 * The fragment and CoverAdapter move the same cursor, so each reader positions it before reading.
 */
package com.obnonex.www.obnonex;

import tracking.PlaybackTracker;
import refresh.RefreshViewModel;

import app.profile.UserProfile;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.motion.widget.MotionLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProvider;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.media3.common.Player;
import androidx.media3.session.MediaController;
import androidx.media3.session.SessionToken;
import androidx.media3.ui.LegacyPlayerControlView;
import androidx.palette.graphics.Palette;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.MoreExecutors;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.obnonex.www.obnonex.data.ObnonexContract;
import com.obnonex.www.obnonex.data.Track;
import com.obnonex.www.obnonex.db.ObnonexDatabase;
import com.obnonex.www.obnonex.player.MediaPlayerService;
import com.obnonex.www.obnonex.util.AnalyticsEvents;
import com.obnonex.www.obnonex.util.AppPrefs;
import com.obnonex.www.obnonex.util.AppUtils;
import com.obnonex.www.obnonex.util.ColorUtils;
import com.obnonex.www.obnonex.util.IntentUtils;

import com.android.volley.Response;

import java.util.concurrent.ExecutionException;

import org.json.JSONObject;

public class StickyMediaPlayerFragment extends Fragment implements
        LoaderManager.LoaderCallbacks<Cursor>,
        SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Columns are read by index, not name: 1 title, 2 parent entity, 3 state, 4 type, 5 image url,
     * 6 track id, 7 link, so reordering this array changes what every getInt/getString call reads.
     */
    static final String[] PROJECTION_COLUMNS = new String[]{
            "Playlist._id",   // 0
            "title",
            "parent_entity_name",
            "state",     // 3
            "type",
            "img_url",
            "track_id",
            "parent_intent",
            "parent_intent",
    };

    private LegacyPlayerControlView expandedPlayerControls;
    private LegacyPlayerControlView stickyPlayerControls;
    private TextView parentEntityView;
    private TextView titleView;
    private TextView subtitleView;
    private TextView infoButton;
    private View playButton;
    private View pauseButton;
    private View coverClickTarget;
    private View playButtonSticky;
    private View pauseButtonSticky;
    private View stickyOverlay;
    private View expandedNextButton;
    private View stickyNextButton;

    private View expandedOverlay;
    private ImageView coverImage;
    private ImageView nextEpisodeButton;
    LinearLayout currentTrackLayout;
    private LinearLayout channelInfoLayout;
    private FrameLayout coverOverlay;
    private FrameLayout gradientTopLayer;
    private FrameLayout gradientBottomLayer;

    Integer resumePositionMs = 0;   // resume position of the current track, 10 s before the saved one
    MotionLayout motionLayout;

    private ListenableFuture<MediaController> controllerFuture;
    private SharedPreferences userPrefs;
    private ViewPager2 coverPager;
    private CoverAdapter coverAdapter;

    LinearLayout ratingPromptLayout;
    LinearLayout ratedThanksLayout;
    private View ratingBarView;

    /**
     * Latest loader cursor, shared with CoverAdapter; bindCursor, swapCursor, bind and
     * onPageSelected all move its position, and updateTrackInfo reads whatever row it is left on.
     */
    private Cursor cursor;
    /**
     * Posts dismissRatingTask ten seconds after a rating is given.
     */
    private Handler ratingHandler;
    private Runnable dismissRatingTask;
    /**
     * Null until the coin balance LiveData first emits; handleTrackAction treats null as not
     * enough coins.
     */
    private Integer coinBalance = null;
    /**
     * True while there is no player or it is idle; expanding the panel past 90% consumes it to
     * start the bound track once.
     */
    private Boolean autoPlayPending = true;
    /**
     * True only from a user drag until the pager goes idle, so programmatic setCurrentItem calls
     * never load a track in onPageSelected.
     */
    private Boolean userSwipedPager = false;
    /**
     * hasExpanded and isCollapsed act as edge flags so each crossing of the 0.9 and 0.1 progress
     * thresholds is logged once, not on every frame.
     */
    private boolean hasExpanded = false;
    private boolean isCollapsed = true;
    /**
     * Set by bindCursor from the current row; stays null until a row with a nonzero state has been
     * seen, which blocks auto-play in the transition listener.
     */
    Integer trackId;
    Integer mediaType;
    private FrameLayout collapsedControlsLayer;
    private RefreshViewModel viewModel;

    /**
     * Scans from the first row until state (column 3) is nonzero; state 2 shows the pause buttons,
     * state 1 the play buttons, and other nonzero values hide both.
     */
    public void bindCursor(@NonNull Loader<Cursor> loader, Cursor data) {
        cursor = data;

        // swapCursor moves the cursor while positioning the pager, which is why the scan below
        // restarts with moveToFirst.
        coverAdapter.swapCursor(data);

        // Channel info starts hidden on every bind; only the empty-playlist branch for
        // non-subscribers shows it again.
        motionLayout.getConstraintSet(R.id.sticky_content_constraint_layout)
                .setVisibility(R.id.channel_info_layout, View.INVISIBLE);

        updateControlsVisibility();

        // Stays true for a null cursor, an empty one, or one whose rows all have state 0.
        boolean isPlaylistEmpty = true;
        if (data != null) {
            data.moveToFirst();
            while (!data.isAfterLast()) {
                if (data.getInt(3) != 0) {
                    currentTrackLayout.setVisibility(View.VISIBLE);
                    // Called while the cursor sits on the current row, so updateTrackInfo reads
                    // this track's title and parent name.
                    updateTrackInfo(PlayerStateHolder.getInstance().isPlaying());

                    int trackState = data.getInt(3);
                    mediaType = data.getInt(4);
                    trackId = data.getInt(6);

                    bindTrackActions(
                            data.getInt(6), mediaType
                    );

                    // For example, state 2 gives pause VISIBLE and play GONE in both the expanded
                    // and sticky controls; state 1 gives the reverse.
                    pauseButton.setVisibility(trackState == 2 ? View.VISIBLE : View.GONE);
                    pauseButtonSticky.setVisibility(trackState == 2 ? View.VISIBLE : View.GONE);

                    playButton.setVisibility(trackState == 1 ? View.VISIBLE : View.GONE);
                    playButtonSticky.setVisibility(trackState == 1 ? View.VISIBLE : View.GONE);
                    isPlaylistEmpty = false;
                    // Breaking here leaves the cursor on the current row for later readers.
                    break;
                }
                data.moveToNext();
            }

            if (!isPlaylistEmpty) {
                showTrackControls();
                viewModel.refresh(true);
            }
        }

        if (isPlaylistEmpty) {
            currentTrackLayout.setVisibility(View.GONE);
            hideTrackControls();
            // Collapses the panel, since there is no track to show in the expanded view.
            motionLayout.transitionToStart();

            // only show subscribe button if the user is not subscribed
            if (!UserProfile.isSubscribed(getContext())) {
                channelInfoLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        IntentUtils.startFreeTrial(getContext(), null);
                    }
                });
                motionLayout.getConstraintSet(R.id.sticky_content_constraint_layout)
                        .setVisibility(R.id.channel_info_layout, View.VISIBLE);
                viewModel.refresh(true);
            }
        }
    }

    /**
     * Without a player, or with an idle one, the tap-to-play cover target and cover overlay are
     * shown, pause overlays and next buttons are hidden, and autoPlayPending is set; otherwise the
     * reverse, and both control views are forced visible.
     */
    void updateControlsVisibility() {

        if (expandedPlayerControls.getPlayer() == null ||
                expandedPlayerControls.getPlayer().getPlaybackState() == Player.STATE_IDLE) {
            autoPlayPending = true;
            coverClickTarget.setVisibility(View.VISIBLE);
            expandedOverlay.setVisibility(View.GONE);
            expandedNextButton.setVisibility(View.GONE);
            coverOverlay.setVisibility(View.VISIBLE);
            stickyOverlay.setVisibility(View.GONE);
            stickyNextButton.setVisibility(View.GONE);
        } else {
            autoPlayPending = false;
            coverOverlay.setVisibility(View.GONE);
            stickyOverlay.setVisibility(View.VISIBLE);
            stickyNextButton.setVisibility(View.VISIBLE);
            coverClickTarget.setVisibility(View.GONE);
            expandedOverlay.setVisibility(View.VISIBLE);
            expandedNextButton.setVisibility(View.VISIBLE);
            expandedPlayerControls.show();
            stickyPlayerControls.show();
        }
    }

    /**
     * One pager page per playlist row, drawing from the same cursor the fragment holds.
     */
    class CoverAdapter extends RecyclerView.Adapter<CoverAdapter.CoverViewHolder> {

        private Cursor cursor;

        public CoverAdapter(Cursor cursor) {
            super();
            this.cursor = cursor;
        }

        /**
         * Notifies before positioning so the pager already has the new item count, then jumps
         * without animation to the first nonzero-state row; the jump is not a drag, so
         * onPageSelected does not reload the track.
         */
        void swapCursor(Cursor cursor) {
            this.cursor = cursor;
            notifyDataSetChanged();
            if (cursor != null) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    if (cursor.getInt(3) != 0) {
                        // move the pager to the current track
                        if (cursor.getPosition() != coverPager.getCurrentItem()) {
                            coverPager.setCurrentItem(cursor.getPosition(), false);
                        }
                        break;
                    }
                    cursor.moveToNext();
                }
            }
        }

        @Override
        public int getItemCount() {
            // A null cursor, as after onLoaderReset, gives zero pages.
            if (cursor == null) return 0;
            else return cursor.getCount();
        }

        @Override
        public void onBindViewHolder(@NonNull CoverAdapter.CoverViewHolder holder, int position) {
            holder.bind(position);
        }

        @NonNull
        @Override
        public CoverViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.cover_view, parent, false);
            return new CoverViewHolder(view);
        }

        class CoverViewHolder extends RecyclerView.ViewHolder {

            private ImageView coverImage;

            public CoverViewHolder(@NonNull View itemView) {
                super(itemView);
                coverImage = itemView.findViewById(R.id.cover_pager_image);
            }

            /**
             * Column 5 gets an aspect_ratio=4x5 query added, e.g. a url ending in /a.jpg becomes
             * /a.jpg?aspect_ratio=4x5, and is requested at 500x500; a null url passes null to
             * Glide.
             */
            private void bind(int position) {
                if (cursor == null) return;
                // The cursor is the fragment's too: its row is put back after this page is bound.
                int current = cursor.getPosition();
                cursor.moveToPosition(position);
                Glide.with(getContext())
                        .asBitmap()
                        .load(cursor.getString(5) != null ?
                                Uri.parse(cursor.getString(5))
                                        .buildUpon()
                                        .appendQueryParameter("aspect_ratio", "4x5")
                                        .build() :
                                null)
                        .override(500, 500)
                        .placeholder(R.drawable.album_cover)
                        .into(coverImage);

                // open the item's link when the cover image is clicked
                if (cursor.getString(7) != null) {
                    // The link in column 7 is kept on the view at bind time for the click handler.
                    coverImage.setTag(cursor.getString(7));
                    coverImage.setOnClickListener(this::openCoverLink);
                }
                cursor.moveToPosition(current);
            }

            /**
             * Reads the link stored as the view's tag in bind and hands it to ACTION_VIEW.
             */
            private void openCoverLink(View view) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse((String) view.getTag()));
                getContext().startActivity(browserIntent);
            }
        }
    }

    /**
     * Progress above 0.99 counts as fully expanded so a transition that stops just short of the
     * end still qualifies; before onCreateView sets motionLayout this returns false.
     */
    public boolean isPlayerFullyExpanded() {
        return motionLayout != null && motionLayout.getProgress() > 0.99f;
    }

    /**
     * Releases the controller built in onCreateView, whether or not it has finished connecting.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        MediaController.releaseFuture(controllerFuture);
    }

    /**
     * Pairs with the registration in onAttach.
     */
    @Override
    public void onDetach() {
        userPrefs.unregisterOnSharedPreferenceChangeListener(this);
        super.onDetach();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sticky_media_player, container, false);

        expandedPlayerControls = view.findViewById(R.id.expanded_player_layout);
        stickyPlayerControls = view.findViewById(R.id.sticky_player_controls);

        parentEntityView = view.findViewById(R.id.program_text_view);
        titleView = view.findViewById(R.id.title_text_view);
        // A TextView only runs a marquee while selected, so this lets a long title scroll if the
        // layout sets marquee ellipsizing.
        titleView.setSelected(true);

        // The same ids are looked up again inside stickyPlayerControls below, giving separate
        // play/pause views for each control set.
        pauseButton = expandedPlayerControls.findViewById(R.id.pause_button);
        playButton = expandedPlayerControls.findViewById(R.id.play_button);
        expandedOverlay = view.findViewById(R.id.expanded_paused_overlay);
        coverImage = view.findViewById(R.id.cover_image_view);
        coverClickTarget = view.findViewById(R.id.cover_container);
        expandedNextButton = expandedPlayerControls.findViewById(R.id.skip_next_button);
        currentTrackLayout = view.findViewById(R.id.current_track_info_layout);
        channelInfoLayout = view.findViewById(R.id.channel_info_layout);
        subtitleView = view.findViewById(R.id.program_subtitle);
        coverOverlay = view.findViewById(R.id.cover_overlay);

        currentTrackLayout.setVisibility(View.GONE);

        ratingBarView = view.findViewById(R.id.rating_bar);
        RatingBar ratingBar = view.findViewById(R.id.rating_bar_widget);
        ratingPromptLayout = view.findViewById(R.id.rating_prompt_layout);
        ratedThanksLayout = view.findViewById(R.id.rating_given_feedback);

        infoButton = view.findViewById(R.id.contact_info_button);

        // Get sticky player
        stickyNextButton = stickyPlayerControls.findViewById(R.id.skip_next_button);
        playButtonSticky = stickyPlayerControls.findViewById(R.id.play_button);
        pauseButtonSticky = stickyPlayerControls.findViewById(R.id.pause_button);
        stickyOverlay = stickyPlayerControls.findViewById(R.id.expanded_paused_overlay);

        nextEpisodeButton = stickyPlayerControls.findViewById(R.id.sleep_timer_indicator);
        collapsedControlsLayer = stickyPlayerControls.findViewById(R.id.collapsed_controls_layer);
        ImageView collapsedCoverImage = stickyPlayerControls.findViewById(R.id.collapsedCoverImage);

        // observe player state
        StickyMediaPlayerFragment fragment = this; // Capture a reference to pass to the lambda
        // Tied to the view lifecycle, so updates stop when the view is destroyed and resume on a
        // new view.
        PlayerStateHolder.getInstance().getPlayerState().observe(getViewLifecycleOwner(), state -> fragment.onPlayerStateChanged(state));

        view.findViewById(R.id.unlock_next_episode_button).setOnClickListener(this::onUnlockNextEpisodeClick);
        view.findViewById(R.id.unlock_episode_button).setOnClickListener(this::onUnlockEpisodeClick);

        // enabled only while a sleep timer is set
        nextEpisodeButton.setEnabled(getActivity().getSharedPreferences("com.obnonex.www.obnonex.user.prefs", 0).getInt(SleepTimerFragment.SLEEP_TIMER_KEY, 0) != 0);

        // The collapsed controls layer opens the playback speed dialog.
        stickyPlayerControls.findViewById(R.id.collapsed_controls_layer).setOnClickListener(this::onOpenInfoDialogClick);
        stickyPlayerControls.findViewById(R.id.sleep_timer_button).setOnClickListener(this::onSleepTimerClick);
        motionLayout = view.findViewById(R.id.top_sheet_layout);

        // Get collapse button and set listener
        view.findViewById(R.id.player_overlay_header).setOnClickListener(this::onCollapseClick);
        stickyPlayerControls.findViewById(R.id.rewind_layout).setOnClickListener(this::onRewindClick);
        stickyPlayerControls.findViewById(R.id.exo_ffwd).setOnClickListener(this::onFastForwardClick);
        view.findViewById(R.id.more_options_button).setOnClickListener(this::onMoreOptionsClick);
        view.findViewById(R.id.share_button).setOnClickListener(this::onShareClick);

        gradientTopLayer = view.findViewById(R.id.gradient_top_layer);
        gradientBottomLayer = view.findViewById(R.id.gradient_bottom_layer);
        coverPager = view.findViewById(R.id.cover_view_pager);
        coverAdapter = new CoverAdapter(null);
        coverPager.setAdapter(coverAdapter);
        // Hidden until bindCursor decides whether the subscribe prompt applies.
        motionLayout.getConstraintSet(R.id.sticky_content_constraint_layout).setVisibility(R.id.channel_info_layout, View.INVISIBLE);

        // size the cover views once from the screen width
        DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
        // Height is (screen width minus 76 dp) times 1.25, a 4:5 frame; e.g. a 1080 px wide screen
        // where 76 dp is 209 px gives (1080 - 209) * 1.25 = 1088 px.
        motionLayout.getConstraintSet(R.id.expanded_content_constraint_layout).constrainHeight(R.id.cover_image_frame, (int) ((displayMetrics.widthPixels - AppUtils.dpToPxSystem(76)) * 1.25f));
        motionLayout.getConstraintSet(R.id.expanded_content_constraint_layout).constrainHeight(R.id.cover_view_pager, (int) ((displayMetrics.widthPixels - AppUtils.dpToPxSystem(76)) * 1.25f));

        // set on info button click listener
        infoButton.setOnClickListener(this::onInfoClick);

        // Rating bar shows either the prompt or, once a rating was given, the thanks layout; the
        // "rating_shown" event is logged only when the prompt itself is shown.
        if (AppPrefs.isShowRating(getContext())) {
            applyRatingLayout(true);
            if (AppPrefs.isRatingGiven(getContext())) {
                ratingPromptLayout.setVisibility(View.GONE);
                ratedThanksLayout.setVisibility(View.VISIBLE);
            } else {
                AnalyticsEvents.logViewWithParams(getContext(), "rating_shown", null);
            }
        } else {
            applyRatingLayout(false);
        }
        // A no-argument Handler uses the calling thread's looper, here the main thread.
        ratingHandler = new Handler();
        dismissRatingTask = () -> {
            fragment.dismissRatingPrompt();
        };
        ratingBar.setOnRatingBarChangeListener((ratingBar1, rating, fromUser) -> fragment.onRatingChanged(ratingBar1, rating, fromUser));
        view.findViewById(R.id.dismiss_rating_button).setOnClickListener(this::onRatingDismissClick);

        // Scoped to the activity, so other fragments of the same activity share this
        // RefreshViewModel.
        viewModel = new ViewModelProvider(requireActivity()).get(RefreshViewModel.class);
        // expand the motion layout on mini player click only while it is still collapsed
        view.findViewById(R.id.mini_player_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a panel that is still near collapsed (progress under 0.1) expands on tap.
                if (motionLayout.getProgress() < 0.1) {
                    motionLayout.transitionToEnd();
                }
            }
        });

        motionLayout.addTransitionListener(new MotionLayout.TransitionListener() {

            @Override
            public void onTransitionStarted(MotionLayout motionLayout, int i, int i1) {

            }

            @Override
            public void onTransitionChange(MotionLayout motionLayout, int startId, int endId, float progress) {
                // Copies the panel's progress to the activity's main layout so both animate in
                // step.
                if (getActivity() instanceof MainActivity) {
                    ((MotionLayout) ((MainActivity) getActivity()).findViewById(R.id.main_layout)).setProgress(progress);
                }
                // On first crossing above 0.9, marks expanded and, if no player is active yet and
                // a track is bound, starts that track once.
                if (progress > 0.9f && isCollapsed) {
                    hasExpanded = true;
                    isCollapsed = false;
                    if (autoPlayPending && trackId != null && mediaType != null) {
                        autoPlayPending = false;
                        playTrack(trackId);
                    }

                    Bundle eventProperties = new Bundle();
                    eventProperties.putBoolean("is_maximised", true);
                    FirebaseAnalytics
                            .getInstance(getContext())
                            .logEvent("media_player_window_transition", eventProperties);
                }
                // Crossing below 0.1 only counts after an expansion, so the initial collapsed
                // state does not log a collapse.
                if (progress < 0.1f && hasExpanded) {
                    hasExpanded = false;
                    isCollapsed = true;

                    Bundle eventProperties = new Bundle();
                    eventProperties.putBoolean("is_maximised", false);
                    FirebaseAnalytics
                            .getInstance(getContext())
                            .logEvent("media_player_window_transition", eventProperties);
                }

                // Square corners on the rating bar while collapsed, 12 dp rounded corners once
                // expanded.
                if (isCollapsed) {
                    ((GradientDrawable) ratingBarView.getBackground()).setCornerRadius(0);
                } else {
                    ((GradientDrawable) ratingBarView.getBackground()).setCornerRadius(
                            AppUtils.dpToPxSystem(12)
                    );
                }
            }

            @Override
            public void onTransitionCompleted(MotionLayout motionLayout, int i) {

            }

            @Override
            public void onTransitionTrigger(MotionLayout motionLayout, int i, boolean b, float v) {

            }
        });
        coverPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrollStateChanged(int state) {
                // Fake drags are excluded so only a real finger drag marks the change as
                // user-driven.
                if (state == ViewPager2.SCROLL_STATE_DRAGGING && !coverPager.isFakeDragging()) {
                    userSwipedPager = true;     // the user started a swipe
                } else if (state == ViewPager2.SCROLL_STATE_IDLE) {
                    userSwipedPager = false;
                }
                super.onPageScrollStateChanged(state);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // Loads the swiped-to row's track id (column 6) from position 0, and leaves the
                // shared cursor on that row.
                if (cursor != null && position < cursor.getCount() && userSwipedPager) {
                    cursor.moveToPosition(position);
                    MediaPlayerService.startLoadTrack(getContext(), cursor.getInt(6), 0);
                }
            }
        });

        // Fully expanded, back collapses the panel; otherwise the callback disables itself and
        // passes back on to the activity, and the shown code never re-enables it.
        OnBackPressedCallback callback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                boolean fullyExpanded = isPlayerFullyExpanded();
                if (fullyExpanded) {
                    collapsePlayer();
                } else {
                    setEnabled(false);
                    if (getActivity() != null) getActivity().onBackPressed();
                }
            }
        };

        // Registered with the view lifecycle owner, so the callback is removed when the view is
        // destroyed.
        requireActivity().getOnBackPressedDispatcher().addCallback(getViewLifecycleOwner(), callback);

        SessionToken sessionToken = new SessionToken(getContext(), new ComponentName(getContext(), MediaPlayerService.class));
        // The connection finishes later; the direct executor runs bindPlayer on whatever thread
        // completes the future.
        controllerFuture = new MediaController.Builder(getContext(), sessionToken).buildAsync();
        controllerFuture.addListener(() -> bindPlayer(collapsedCoverImage), MoreExecutors.directExecutor());
        // Keeps coinBalance current for handleTrackAction's affordability check.
        ObnonexDatabase.getInstance(getContext()).getCoinTransactionDao().getBalance().observe(getViewLifecycleOwner(), balance -> this.setCoinBalance((Integer) balance));
        return view;
    }

    /**
     * Runs once the future is done, so get() returns at once; both control views share one
     * controller, and the image level is set here because the listener only fires on later speed
     * changes, e.g. speed 1.0 gives level 100.
     */
    private void bindPlayer(ImageView collapsedCoverImage) {
        try {
            MediaController player = controllerFuture.get();
            expandedPlayerControls.setPlayer(player);
            stickyPlayerControls.setPlayer(player);
            player.addListener(new PlayerVolumeListener(this, collapsedCoverImage));
            collapsedCoverImage.setImageLevel((int) (player.getPlaybackParameters().speed * 100));
            // Re-evaluated now that a player exists; until then the idle branch was in effect.
            updateControlsVisibility();
        } catch (ExecutionException e) {
            // Connection failures are rethrown unchecked.
            throw new RuntimeException(e);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }

    }

    private void setCoinBalance(Integer balance) {
        coinBalance = balance;
    }

    /**
     * Only PLAYING maps to true; every other state uses the paused layout.
     */
    private void onPlayerStateChanged(PlayerStateHolder.PlaybackState state) {
        updateControlsForPlayback(state == PlayerStateHolder.PlaybackState.PLAYING);
    }

    private void onUnlockEpisodeClick(View v1) {
        handleTrackAction(PlayerStateHolder.getInstance().getCurrentItem().getTrack(), "sticky_media_player_unlock_next_episode");
    }

    /**
     * Logs the click under PlaybackSpeedFragment.SPEED_EXTRA as the event name, then opens the
     * speed dialog.
     */
    void onOpenInfoDialogClick(View view) {
        AnalyticsEvents.logClickWithParams(getContext(), PlaybackSpeedFragment.SPEED_EXTRA, null);

        PlaybackSpeedFragment playbackSpeedFragment = new PlaybackSpeedFragment();
        playbackSpeedFragment.show(getParentFragmentManager(), playbackSpeedFragment.getTag());
    }

    void onSleepTimerClick(View view) {
        AnalyticsEvents.logClickWithParams(getContext(), "media_player_sleep_timer", null);
        SleepTimerFragment sleepTimerFragment = new SleepTimerFragment();
        sleepTimerFragment.show(getParentFragmentManager(), sleepTimerFragment.getTag());
    }

    void onCollapseClick(View view) {
        motionLayout.transitionToStart();
        AnalyticsEvents.logClickWithParams(getContext(), "media_player_collapse_player", null);
    }

    /**
     * Seeks 15 s back from the current position, e.g. 40000 ms to 25000 ms; with no player only
     * the click is logged.
     */
    void onRewindClick(View view) {
        Player player = stickyPlayerControls.getPlayer();
        if (player != null) {
            player.seekTo(player.getCurrentPosition() - 15000);
        }
        AnalyticsEvents.logClickWithParams(getContext(), "media_player_rewind", null);
    }

    /**
     * Seeks 15 s forward, e.g. 40000 ms to 55000 ms.
     */
    void onFastForwardClick(View view) {
        Player player = stickyPlayerControls.getPlayer();
        if (player != null) {
            player.seekTo(player.getCurrentPosition() + 15000);
        }
        AnalyticsEvents.logClickWithParams(getContext(), "media_player_fast_forward", null);
    }

    /**
     * Passes the current track id and asks the options dialog to show its inner options.
     */
    void onMoreOptionsClick(View view) {
        TrackOptionsFragment trackOptionsFragment = new TrackOptionsFragment(trackId);
        Bundle trackOptionsFragmentArgs = new Bundle();
        // show the inner options
        trackOptionsFragmentArgs.putBoolean("are_inner_options_visible", true);
        trackOptionsFragment.setArguments(trackOptionsFragmentArgs);
        trackOptionsFragment.show(getParentFragmentManager(), trackOptionsFragment.getTag());
        AnalyticsEvents.logClickWithParams(getContext(), "media_player_more_options", null);
    }

    /**
     * Shows the share dialog for the current track id through the child fragment manager.
     */
    void onShareClick(View view) {
        Bundle args = new Bundle();
        args.putLong(TrackDialogFragment.TRACK_ID, trackId);
        TrackDialogFragment fragment = new TrackDialogFragment();
        fragment.setArguments(args);
        fragment.show(getChildFragmentManager(), TrackDialogFragment.class.getSimpleName());
        AnalyticsEvents.logClickWithParams(getContext(), "media_player_share", null);
    }

    /**
     * Removes the observer on the first emission, so the saved position is read once per bind; a
     * null track leaves the previous value, e.g. saved 25000 ms gives 15000 ms and saved 4000 ms
     * gives 0.
     */
    private void onTrackLoaded(LiveData trackLiveData, @Nullable Track track) {
        trackLiveData.removeObservers(getViewLifecycleOwner());
        if (track == null) return;
        resumePositionMs = Math.max(0, track.getPosition() - 10000);
    }

    /**
     * When the flag is true the title texts are blanked and cover_image_frame is shown; when false
     * the title (column 1) and parent name (column 2) are filled and the frame is hidden; both
     * read the cursor's current row.
     */
    private void updateTrackInfo(boolean isSticky) {
        if (cursor == null || cursor.getCount() == 0) return;

        // set the parent entity and title
        parentEntityView.setText(isSticky ? "" : cursor.getString(2));
        titleView.setText(isSticky ? "" : cursor.getString(1));
        motionLayout.getConstraintSet(R.id.expanded_content_constraint_layout)
                .setVisibility(R.id.cover_image_frame, isSticky ? View.VISIBLE : View.INVISIBLE);

        // load the cover art and tint the backgrounds from its palette
        Glide.with(getContext())
                .asBitmap()
                .load(cursor.getString(5) != null ?
                        Uri.parse(cursor.getString(5))
                                .buildUpon()
                                .appendQueryParameter("aspect_ratio", "4x5")
                                .build() :
                        null)
                .override(500, 500)
                .into(new BitmapImageViewTarget(coverImage) {

                    @Override
                    public void onResourceReady(@NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {
                        super.onResourceReady(bitmap, transition);
                        coverImage.setImageBitmap(bitmap);
                        Palette.from(bitmap).generate(palette -> {
                            Palette.Swatch swatch = (palette.getDominantSwatch() != null)
                                    ? palette.getDominantSwatch()
                                    : palette.getMutedSwatch();
                            if (swatch != null) {
                                ((GradientDrawable) gradientTopLayer.getBackground())
                                        .setColors(new int[]{
                                                ColorUtils.withAlpha(swatch.getRgb(), 0.2f),
                                                ColorUtils.withAlpha(swatch.getRgb(), 0.03f)
                                        });
                                ((GradientDrawable) gradientBottomLayer.getBackground())
                                        .setColors(new int[]{
                                                ColorUtils.withAlpha(swatch.getRgb(), 0.4f),
                                                ColorUtils.withAlpha(swatch.getRgb(), 0.3f)
                                        });
                                ((GradientDrawable) channelInfoLayout.getBackground())
                                        .setColors(new int[]{
                                                ColorUtils.withAlpha(swatch.getRgb(), 0.4f),
                                                ColorUtils.withAlpha(swatch.getRgb(), 0.3f)
                                        });
                                ((GradientDrawable) ratingBarView.getBackground())
                                        .setColors(new int[]{
                                                ColorUtils.withAlpha(swatch.getRgb(), 0.4f),
                                                ColorUtils.withAlpha(swatch.getRgb(), 0.35f)
                                        });
                            }
                        });
                    }
                });

    }

    /**
     * Paused layout: cover pager and both title texts are shown and both unlock buttons hidden;
     * updateState pushes each edited set back to the MotionLayout.
     */
    private void applyCollapsedLayout() {
        ConstraintSet cSet = motionLayout.getConstraintSet(R.id.expanded_content_constraint_layout);
        cSet.setVisibility(R.id.cover_view_pager, View.VISIBLE);
        cSet.setVisibility(R.id.program_text_view, View.VISIBLE);
        cSet.setVisibility(R.id.title_text_view, View.VISIBLE);
        cSet.setVisibility(R.id.unlock_episode_button, View.GONE);
        motionLayout.updateState(R.id.expanded_content_constraint_layout, cSet);

        cSet = motionLayout.getConstraintSet(R.id.sticky_content_constraint_layout);
        cSet.setVisibility(R.id.unlock_next_episode_button, View.GONE);
        motionLayout.updateState(R.id.sticky_content_constraint_layout, cSet);
    }

    /**
     * Empty-playlist layout: hides the mini player, cover frame and title texts in the collapsed
     * set.
     */
    private void hideTrackControls() {
        ConstraintSet cSet = motionLayout.getConstraintSet(R.id.sticky_content_constraint_layout);
        cSet.setVisibility(R.id.mini_player_layout, View.GONE);
        cSet.setVisibility(R.id.cover_image_frame, View.GONE);
        cSet.setVisibility(R.id.title_text_view, View.GONE);
        cSet.setVisibility(R.id.program_text_view, View.GONE);
        motionLayout.updateState(R.id.sticky_content_constraint_layout, cSet);
    }

    /**
     * A null track returns before anything is logged; a known balance that covers the price shows
     * the coin unlock dialog, and anything else, including an unknown balance, starts the free
     * trial for the track's channel, e.g. balance 30 with price 20 unlocks but balance null does
     * not.
     */
    void handleTrackAction(@Nullable Track track, String eventName) {
        if (track == null) return;
        Bundle bundle = new Bundle();
        bundle.putString("screen_view", eventName);
        bundle.putInt("track_id", track.getTrackId());
        bundle.putString("channel_id", track.getChannelId());
        AnalyticsEvents.logClickWithParams(getContext(), eventName, bundle);

        if (coinBalance != null && coinBalance >= track.getPriceInCoins()) {
            // On a successful unlock, opens the channel with auto_play set to this track;
            // CLEAR_TOP reuses an existing ChannelActivity in the back stack.
            UnlockCoinFragment fragment = new UnlockCoinFragment((Response.Listener<JSONObject>) data -> {
                Intent intent = new Intent(getContext(), ChannelActivity.class);
                intent.putExtra("channel_id", track.getChannelId());
                intent.putExtra("auto_play", true);
                intent.putExtra("play_track_id", track.getTrackId());
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                getContext().startActivity(intent);
            });

            Bundle args = new Bundle();
            args.putInt("track_id", track.getTrackId());
            fragment.setArguments(args);
            fragment.show(getActivity().getSupportFragmentManager(), "UnlockTrackWithCoinsFragment");
        } else {
            IntentUtils.startFreeTrial(getContext(), track.getChannelId());
        }
    }

    void onInfoClick(View view) {
        AppUtils.sendFeedbackEmail(getContext());
    }

    /**
     * With the rating shown, the pager and cover frame bottoms anchor to the rating bar top and
     * the bar's top to the pager bottom; without it they anchor to the title text and the bar is
     * gone in both sets.
     */
    private void applyRatingLayout(boolean showRating) {
        if (showRating) {
            motionLayout.getConstraintSet(R.id.expanded_content_constraint_layout)
                    .connect(R.id.cover_view_pager, ConstraintSet.BOTTOM, R.id.rating_bar, ConstraintSet.TOP);
            motionLayout.getConstraintSet(R.id.expanded_content_constraint_layout)
                    .connect(R.id.cover_image_frame, ConstraintSet.BOTTOM, R.id.rating_bar, ConstraintSet.TOP);
            motionLayout.getConstraintSet(R.id.expanded_content_constraint_layout)
                    .connect(R.id.rating_bar, ConstraintSet.TOP, R.id.cover_view_pager, ConstraintSet.BOTTOM);

            motionLayout.getConstraintSet(R.id.expanded_content_constraint_layout)
                    .setVisibility(R.id.rating_bar, View.VISIBLE);

            motionLayout.getConstraintSet(R.id.sticky_content_constraint_layout)
                    .setVisibility(R.id.rating_bar, View.VISIBLE);
        } else {
            motionLayout.getConstraintSet(R.id.expanded_content_constraint_layout)
                    .connect(R.id.cover_view_pager, ConstraintSet.BOTTOM, R.id.title_text_view, ConstraintSet.TOP);
            motionLayout.getConstraintSet(R.id.expanded_content_constraint_layout)
                    .connect(R.id.cover_image_frame, ConstraintSet.BOTTOM, R.id.title_text_view, ConstraintSet.TOP);

            motionLayout.getConstraintSet(R.id.expanded_content_constraint_layout)
                    .setVisibility(R.id.rating_bar, View.GONE);

            motionLayout.getConstraintSet(R.id.sticky_content_constraint_layout)
                    .setVisibility(R.id.rating_bar, View.GONE);
        }
    }

    /**
     * Playing layout: the pager becomes INVISIBLE and keeps its space, the title texts are gone,
     * and both unlock buttons are shown.
     */
    private void applyExpandedLayout() {
        ConstraintSet cSet = motionLayout.getConstraintSet(R.id.expanded_content_constraint_layout);
        cSet.setVisibility(R.id.cover_view_pager, View.INVISIBLE);
        cSet.setVisibility(R.id.program_text_view, View.GONE);
        cSet.setVisibility(R.id.title_text_view, View.GONE);
        cSet.setVisibility(R.id.unlock_episode_button, View.VISIBLE);
        motionLayout.updateState(R.id.expanded_content_constraint_layout, cSet);

        cSet = motionLayout.getConstraintSet(R.id.sticky_content_constraint_layout);
        cSet.setVisibility(R.id.unlock_next_episode_button, View.VISIBLE);
        motionLayout.updateState(R.id.sticky_content_constraint_layout, cSet);
    }

    /**
     * Reverses hideTrackControls once a current track exists.
     */
    private void showTrackControls() {
        ConstraintSet cSet = motionLayout.getConstraintSet(R.id.sticky_content_constraint_layout);
        cSet.setVisibility(R.id.mini_player_layout, View.VISIBLE);
        cSet.setVisibility(R.id.cover_image_frame, View.VISIBLE);
        cSet.setVisibility(R.id.title_text_view, View.VISIBLE);
        cSet.setVisibility(R.id.program_text_view, View.VISIBLE);
        motionLayout.updateState(R.id.sticky_content_constraint_layout, cSet);
    }

    /**
     * Clearing this flag in the registered prefs triggers onSharedPreferenceChanged, which removes
     * the rating bar from the layout.
     */
    void dismissRatingPrompt() {
        SharedPreferences.Editor prefs = userPrefs.edit();
        prefs.putBoolean(AppPrefs.showRatingKey, false);
        prefs.apply();
    }

    /**
     * Logs the rating truncated to an int, marks it given, and schedules the prompt's removal in
     * ten seconds; only a full 5 opens the store, so 4.5 logs 4 and stays in the app.
     */
    private void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
        Bundle params = new Bundle();
        params.putInt("rating", (int) rating);
        AnalyticsEvents.logClickWithParams(getContext(), "rating_given", params);

        AppPrefs.setRatingGiven(getActivity(), true);
        ratingHandler.postDelayed(dismissRatingTask, 10_000);
        if ((int) rating == 5) {
            AppUtils.openAppStore(getContext());
        }
    }

    /**
     * Hides the bar view at once as well as clearing the preference.
     */
    private void onRatingDismissClick(View view) {
        AnalyticsEvents.logClickWithParams(getContext(), "remove_rating_bar", null);
        AppPrefs.setShowRating(getContext(), false);
        ratingBarView.setVisibility(View.GONE);
    }

    void onUnlockNextEpisodeClick(View view) {
        handleTrackAction(PlayerStateHolder.getInstance().getCurrentItem().getTrack(), "sticky_media_player_unlock_next_episode");
    }

    /**
     * While playing, rewind, fast-forward, the collapsed layer and the sleep timer indicator are
     * hidden and the playing layout applied; the same flag goes to updateTrackInfo.
     */
    void updateControlsForPlayback(boolean isPlaying) {
        // update playback controls
        stickyPlayerControls.setShowRewindButton(!isPlaying);
        stickyPlayerControls.setShowFastForwardButton(!isPlaying);

        collapsedControlsLayer.setVisibility(isPlaying ? View.INVISIBLE : View.VISIBLE);
        if (isPlaying) {
            applyExpandedLayout();
        } else {
            applyCollapsedLayout();
        }

        nextEpisodeButton.setVisibility(isPlaying ? View.INVISIBLE : View.VISIBLE);
        updateTrackInfo(isPlaying);

        // While playing, the sticky overlay consumes every touch; null removes that when paused.
        stickyOverlay.setOnTouchListener(isPlaying ? StickyMediaPlayerFragment::consumeTouch : null);
    }

    /**
     * Returning true marks each touch event as consumed.
     */
    private static boolean consumeTouch(View view, MotionEvent motionEvent) {
        return true;
    }

    void onTrackClick(int trackId) {
        playTrack(trackId);
    }

    /**
     * Starts from resumePositionMs, which bindTrackActions sets for the bound track, and starts
     * playback tracking for the id.
     */
    void playTrack(int trackId) {
        MediaPlayerService.startLoadTrack(getContext(), trackId, resumePositionMs);
        PlaybackTracker.startTracking(getContext(), trackId, "StickyMediaPlayerFragment");
    }

    /**
     * Type 1 tracks start from 0; any other type observes the saved track and takes its position
     * once, and both tap targets play the id captured here.
     */
    void bindTrackActions(final int trackId, int trackType) {
        // restore the saved playback position, except for type 1 tracks
        if (trackType != 1) {
            LiveData trackLiveData = ObnonexDatabase.getInstance(getContext()).getContentDao().observeById(trackId);
            trackLiveData.observe(getViewLifecycleOwner(), track ->
                    onTrackLoaded(trackLiveData, (Track) track)
            );
        } else {
            resumePositionMs = 0;
        }
        coverClickTarget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onTrackClick(trackId);
            }
        });
        coverOverlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onTrackClick(trackId);
            }
        });
    }

    /**
     * Queries every playlist row with no filter in the provider's default order;
     * PROJECTION_COLUMNS fixes the column indices read elsewhere.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int i, @Nullable Bundle bundle) {
        return new CursorLoader(
                // Parent activity context
                getContext(),
                // Content URI of the playlist
                ObnonexContract.Playlist.CONTENT_URI,
                // Projection of data to return
                PROJECTION_COLUMNS,
                // No selection clause
                null,
                // No selection arguments
                null,
                // Default sort order
                null
        );
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor cursor) {
        bindCursor(loader, cursor);
    }

    /**
     * After a reset the loader's cursor must not be read, so both holders drop it and the pager
     * empties.
     */
    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader) {
        cursor = null;
        coverAdapter.swapCursor(null);
    }

    /**
     * A null key is delivered when the preferences are cleared, and is ignored.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if (key == null) return;
        if (key.equals(SleepTimerFragment.SLEEP_TIMER_KEY)) {
            nextEpisodeButton.setEnabled(
                    sharedPreferences.getInt(SleepTimerFragment.SLEEP_TIMER_KEY, 0) != 0
            );
        } else if (key.equals(AppPrefs.showRatingKey)) {
            // A missing value defaults to showing the rating bar.
            applyRatingLayout(sharedPreferences.getBoolean(AppPrefs.showRatingKey, true));
        } else if (key.equals(AppPrefs.isRatingGivenKey)) {
            // Only a true value swaps the prompt for the thanks layout; false leaves both as they
            // are.
            if (sharedPreferences.getBoolean(AppPrefs.isRatingGivenKey, false)) {
                ratingPromptLayout.setVisibility(View.GONE);
                ratedThanksLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Loader id 0; results come back through onLoadFinished, which needs the views built in
        // onCreateView.
        LoaderManager.getInstance(this).initLoader(0, null, this);
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Registered here, before any view exists, and unregistered in onDetach.
        userPrefs = context.getSharedPreferences("com.obnonex.www.obnonex.user.prefs", Context.MODE_PRIVATE);
        userPrefs.registerOnSharedPreferenceChangeListener(this);
    }

    /**
     * Safe to call before the view exists; it does nothing then.
     */
    public void collapsePlayer() {
        if (motionLayout != null) {
            motionLayout.transitionToStart();
        }
    }

    /**
     * Sets the top margin of player_top_spacer in the expanded set to the given inset plus 22 dp,
     * e.g. a 48 px inset plus 22 dp; does nothing before the view exists.
     */
    public void setCoverTopMargin(int marginPx) {
        if (motionLayout == null) return;

        ConstraintSet cSet = motionLayout.getConstraintSet(R.id.expanded_content_constraint_layout);
        cSet.setMargin(
                R.id.player_top_spacer,
                ConstraintSet.TOP,
                marginPx + AppUtils.dpToPxSystem(22)
        );
    }
}
