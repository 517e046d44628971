/*
 * Binds one feed row for a track: the owner's name and artwork, the inline player, the comment and
 * reaction counts, and the subscribe or follow buttons. Its click handlers open screens, start
 * sign-in, or send network actions. bind reads a Track plus either a Schedule (channel tracks,
 * kind 2) or a User (other kinds), and it sets every view and listener each time because the
 * holder is reused for other rows. Results for follows and channel subscriptions come back through
 * the two listener objects built in the constructor. These write the new state to the database on
 * the shared single-thread executor, and bind turns stored state values into button visibility and
 * enablement.
 */
package app.track;

import app.channels.ChannelSubscriptions;
import app.analytics.AppEventLogger;
import app.data.Schedule;
import app.profile.FollowManager;
import app.profile.UserProfile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.media3.session.MediaController;
import androidx.media3.ui.PlayerView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.obnonex.www.obnonex.ChannelActivity;
import com.obnonex.www.obnonex.R;
import com.obnonex.www.obnonex.ReactionProfileListActivity;
import com.obnonex.www.obnonex.SignInDialogFragment;
import com.obnonex.www.obnonex.TrackDialogFragment;
import com.obnonex.www.obnonex.UserActivity;
import com.obnonex.www.obnonex.data.Track;
import com.obnonex.www.obnonex.data.User;
import com.obnonex.www.obnonex.db.ObnonexDatabase;
import com.obnonex.www.obnonex.util.AppUtils;
import com.obnonex.www.obnonex.util.ColorUtils;
import com.obnonex.www.obnonex.util.IntentUtils;

import androidx.palette.graphics.Palette;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class TrackViewHolder2 extends RecyclerView.ViewHolder {

    private static final Executor DB_WRITE_EXECUTOR = Executors.newSingleThreadExecutor();

    /**
     * One background thread shared by all holders for database writes from network callbacks.
     * Writes run one at a time, in arrival order.
     */
    Executor executor = DB_WRITE_EXECUTOR;
    /**
     * The cached database instance that both listeners use for their writes.
     */
    ObnonexDatabase database;

    TextView nameView;
    ImageView artworkView;
    TextView titleView;
    TextView durationView;
    TextView timeAgoView;
    View addPlaylistButton;
    View infoButton;
    ImageView playButton;
    View channelSubscribeButton;
    View channelUnsubscribeButton;
    View userSubscribeButton;
    View userUnsubscribeButton;
    TextView playCountView;
    TextView likeCountView;
    View extraView;
    View likeButton;
    View unlikeButton;
    TextView reactionCountView;
    View reactionsContainer;
    TextView reactionLabel;
    TextView commentLabel;
    ImageView backgroundView;
    /**
     * The layout's own background and name colours, saved once so bind can undo a previous row's
     * artwork tint.
     */
    private Drawable defaultBackground;
    private ColorStateList defaultNameColors;
    PlayerView playerView;
    View playerContainer;
    View otherContainer;
    View rootView;

    Context context;
    FragmentManager fragmentManager;
    Fragment fragment;
    Activity activity;

    /**
     * Built once per holder and passed to every follow and unfollow call.
     */
    FollowManager.FollowCallback reactionListener;
    /**
     * Built once per holder and passed to every channel subscribe and unsubscribe call.
     */
    ChannelSubscriptions.SubscriptionCallback subscriptionListener;

    public TrackViewHolder2(
            View rootView,
            Context context,
            FragmentManager fragmentManager,
            Fragment fragment,
            Activity activity
    ) {
        super(rootView);

        // database is set before the listeners are built. The listeners read it and context only
        // when a callback fires, which is after the constructor has finished.
        database = ObnonexDatabase.getInstance(context);
        reactionListener = createReactionListener();
        subscriptionListener = createSubscriptionListener();

        this.rootView = rootView;
        this.context = context;
        this.fragment = fragment;
        this.activity = activity;

        this.fragmentManager = fragmentManager;
        nameView = (TextView) rootView.findViewById(R.id.profile_name);
        artworkView = (ImageView) rootView.findViewById(R.id.profile_pic);
        titleView = (TextView) rootView.findViewById(R.id.title);
        durationView = (TextView) rootView.findViewById(R.id.duration);
        timeAgoView = (TextView) rootView.findViewById(R.id.time_ago);
        addPlaylistButton = rootView.findViewById(R.id.add_playlist);
        infoButton = rootView.findViewById(R.id.info_button);
        playButton = (ImageView) rootView.findViewById(R.id.play_button);
        channelSubscribeButton = rootView.findViewById(R.id.channel_subscribe);
        channelUnsubscribeButton = rootView.findViewById(R.id.channel_unsubscribe);
        userSubscribeButton = rootView.findViewById(R.id.follow_button);
        userUnsubscribeButton = rootView.findViewById(R.id.followed_button);
        playCountView = (TextView) rootView.findViewById(R.id.plays);
        likeCountView = (TextView) rootView.findViewById(R.id.comments_count);
        extraView = rootView.findViewById(R.id.extra_container);
        likeButton = rootView.findViewById(R.id.like_button);
        unlikeButton = rootView.findViewById(R.id.unlike_button);
        reactionCountView = (TextView) rootView.findViewById(R.id.reaction_count);
        reactionsContainer = rootView.findViewById(R.id.reactions);
        reactionLabel = (TextView) rootView.findViewById(R.id.reactions_text);
        commentLabel = (TextView) rootView.findViewById(R.id.comments_text);
        backgroundView = (ImageView) rootView.findViewById(R.id.cell_track_feeds_background);
        playerView = (PlayerView) rootView.findViewById(R.id.player_view);
        playerContainer = rootView.findViewById(R.id.player_container);
        otherContainer = rootView.findViewById(R.id.other_container);
        // Captured from the freshly inflated layout, before any bind has tinted it.
        defaultBackground = backgroundView.getBackground();
        defaultNameColors = nameView.getTextColors();

    }


    /**
     * Opens the list of profiles that reacted, keyed by the track id as a long. With CLEAR_TOP,
     * any screens above an existing instance in the task are closed.
     */
    private void onReactionsClicked(Track track, View v) {
        Intent reactionIntent = new Intent(context, ReactionProfileListActivity.class);
        reactionIntent.putExtra(TrackDialogFragment.TRACK_ID, Long.valueOf(track.getTrackId()));
        reactionIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(reactionIntent);
    }

    /**
     * Logged-in users go straight to the comment list. Others get a sign-in dialog carrying the
     * track id and the user id (0 when null), which reports back to the fragment with request code
     * 111.
     */
    private void onAddPlaylistClicked(Track track, View v) {
        if (UserProfile.isLoggedIn(context)) {
            IntentUtils.openCommentList(
                    context,
                    track.getTrackId(),
                    track.getUserId() != null ? track.getUserId() : 0
            );
        } else {
            SignInDialogFragment authDialogFragment = new SignInDialogFragment();
            Bundle args = new Bundle();
            args.putInt("track_id", track.getTrackId());
            args.putLong("user_id", track.getUserId() != null ? track.getUserId() : 0);
            args.putString("title", context.getString(R.string.comment_auth_text));
            authDialogFragment.setArguments(args);
            authDialogFragment.setTargetFragment(fragment, 111);
            authDialogFragment.show(fragmentManager, "AUTH_TAG");
        }
    }

    /**
     * Sends reaction value 1 when logged in. Otherwise it shows sign-in with request code 113,
     * passing only the track id.
     */
    private void onLikeClicked(Track track, View v) {
        if (UserProfile.isLoggedIn(context)) {
            IntentUtils.updateReaction(
                    context,
                    track.getTrackId(),
                    1
            );
        } else {
            SignInDialogFragment authDialogFragment = new SignInDialogFragment();
            Bundle args = new Bundle();
            args.putInt("track_id", track.getTrackId());
            args.putString("title", context.getString(R.string.react_auth_text));
            authDialogFragment.setArguments(args);
            authDialogFragment.setTargetFragment(fragment, 113);
            authDialogFragment.show(fragmentManager, "AUTH_TAG");
        }
    }

    /**
     * Sends reaction value 0 with no login check; bind shows this button only when the reaction
     * type is 1 or -2.
     */
    private void onUnlikeClicked(Track track, View v) {
        IntentUtils.updateReaction(
                context,
                track.getTrackId(),
                0
        );
    }

    /**
     * Signed-out users get a dialog that passes the channel id and uses the subscribe button's
     * view id as its request code.
     */
    private void onChannelSubscribeClicked(Track track, View v) {
        if (UserProfile.isLoggedIn(context)) {
            IntentUtils.subscribeToChannel(
                    context,
                    track.getChannelId(),
                    subscriptionListener
            );
        } else {
            SignInDialogFragment authDialogFragment = new SignInDialogFragment();
            Bundle args = new Bundle();
            args.putString("channel_id", track.getChannelId());
            args.putString("title", context.getString(R.string.channel_auth_text));
            authDialogFragment.setArguments(args);
            authDialogFragment.setTargetFragment(fragment, R.id.channel_subscribe);
            authDialogFragment.show(fragmentManager, "AUTH_TAG");
        }
    }

    /**
     * Unlike the comment path, the user id is unboxed directly here, so it must be non-null when
     * the user is signed out; the request code is 112.
     */
    private void onUserSubscribeClicked(Track track, View v) {
        if (UserProfile.isLoggedIn(context)) {
            IntentUtils.followUser(
                    context,
                    track.getUserId(),
                    reactionListener
            );
        } else {
            SignInDialogFragment authDialogFragment = new SignInDialogFragment();
            Bundle args = new Bundle();
            args.putLong("user_id", track.getUserId());
            args.putString("title", context.getString(R.string.user_auth_text));
            authDialogFragment.setArguments(args);
            authDialogFragment.setTargetFragment(fragment, 112);
            authDialogFragment.show(fragmentManager, "AUTH_TAG");
        }
    }

    /**
     * Unsubscribing skips the login check; the shared subscription listener handles the outcome.
     */
    private void onChannelUnsubscribeClicked(Track track, View v) {
        ChannelSubscriptions.unsubscribe(this.context, track.getChannelId(), subscriptionListener);
    }

    /**
     * Unfollowing skips the login check; the shared follow listener handles the outcome.
     */
    private void onUserUnsubscribeClicked(Track track, View v) {
        FollowManager.unfollowUser(this.context, track.getUserId(), reactionListener);
    }

    /**
     * Both state callbacks write the status through the same upsert DAO call on the shared
     * executor, off the main thread and in arrival order. onFollowed also stores a confirmed
     * follow (1) as -3, which matches the following value bind shows as an enabled unfollow
     * button. Errors only show a network toast.
     */
    private FollowManager.FollowCallback createReactionListener() {
        return new FollowManager.FollowCallback() {

            @Override
            public void onError() {
                Toast.makeText(context, R.string.network_error_text, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onStateChanged(long userId, int state) {
                executor.execute(
                        ()->saveFollowState(userId, state)
                );
            }

            @Override
            public void onFollowed(long userId, int state) {
                // A confirmed follow (1) is stored as -3
                int remappedState = state == 1 ? -3 : state;
                executor.execute(
                        ()->saveFollowedState(userId, remappedState)
                );
            }

            private void saveFollowState(long userId, int state) {
                database.getUpsertDao().updateStatus(userId, state);
            }

            private void saveFollowedState(long userId, int state) {
                database.getUpsertDao().updateStatus(userId, state);
            }

        };
    }

    /**
     * onPending stores the state as given, while onSubscriptionChanged maps 1 to -3; both write
     * through updateCountField on the shared executor. -3 matches the value bind treats as an
     * enabled unsubscribe button.
     */
    ChannelSubscriptions.SubscriptionCallback createSubscriptionListener() {
        return new ChannelSubscriptions.SubscriptionCallback() {

            @Override
            public void onRequestFinished() {
                // Shows the network error toast whenever this callback is called.
                Toast.makeText(context, R.string.network_error_text, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onPending(String channelId, int state) {
                executor.execute(
                        ()->setPendingState(channelId, state)
                );
            }

            @Override
            public void onSubscriptionChanged(String channelId, int state) {
                // A confirmed subscription (1) is stored as -3
                int remappedState = state == 1 ? -3 : state;
                executor.execute(
                        ()->setSubscriptionState(channelId, remappedState)
                );
            }

            private void setPendingState(String channelId, int state) {
                database.getTrackDao2().updateCountField(channelId, state);
            }

            private void setSubscriptionState(String channelId, int state) {
                database.getTrackDao2().updateCountField(channelId, state);
            }
        };
    }


    /**
     * Records a play-button event tagged with the host fragment's and activity's class names, then
     * hands the track and its owner to AppUtils.enqueueTrack.
     */
    private void onPlayClicked(User user, Schedule schedule, Track track, View v) {

        final Map<String, String> params = new HashMap<>();
        params.put("button", "play_button");
        params.put("fragment", fragment.getClass().getSimpleName());
        params.put("activity", activity.getClass().getSimpleName());

        AppEventLogger.sendAppEvent(context,
                2,
                2,
                params
        );

        AppUtils.enqueueTrack(context, activity, user, schedule, track);

    }

    /**
     * Kind 2 opens the channel screen and kind 3 opens the owner's profile; any other kind does
     * nothing. For kind 3, user must be non-null.
     */
    private void onOwnerClicked(Track track, User user, View v) {
        if (track.getKind() == 2) {
            Intent intent = new Intent(context, ChannelActivity.class);
            intent.putExtra("channel_id", track.getChannelId());
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);
        } else  if (track.getKind() == 3) {
            Intent intent = new Intent(context, UserActivity.class);
            intent.putExtra("user_id", Long.valueOf(user.getUserId()));
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);
        }

    }

    /**
     * Opens the track details dialog, keyed by the track id as a long.
     */
    private void onInfoClicked(Track track, View v) {
        Bundle args = new Bundle();
        args.putLong(TrackDialogFragment.TRACK_ID, (long) track.getTrackId());
        TrackDialogFragment dialog = new TrackDialogFragment();
        dialog.setArguments(args);
        dialog.show(fragmentManager, TrackDialogFragment.class.getSimpleName());
    }

    /**
     * Called for each row shown. A playerState of 2 shows the attached player in its own
     * container; 1 attaches the player but keeps the normal row; any other value, or a null
     * player, shows the play button instead. Every listener is set anew, so a reused holder never
     * acts on a previous track.
     */
    public void bind(User user, Schedule schedule, Track track, int playerState, MediaController player) {
        // Reset first: the holder may still carry the previous track's artwork tint, and the
        // palette callback below may not tint at all.
        backgroundView.setBackground(defaultBackground);
        nameView.setTextColor(defaultNameColors);

        // A row needs its track plus an owner. For kind 2, schedule must be non-null; otherwise
        // user must be, because only that one is read below.
        if (track != null && (schedule != null || user != null)) {

            rootView.setVisibility(View.VISIBLE);

            String category;
            String slug;
            // Channel tracks take the image source and the name from the schedule's category and
            // slug. Other kinds use the user's picture and a "first last" name.
            if (track.getKind() == 2) {
                category = schedule.getCategory();
                slug = schedule.getSlug();
            } else {
                category = user.getPicture();
                slug = String.format("%s %s", user.getFirstName(), user.getLastName());
            }

            nameView.setText(slug);

            // Glide loads the image as a Bitmap asynchronously; the custom target rounds it and
            // samples its colours instead of setting it directly.
            Glide
                    .with(context)
                    .asBitmap()
                    .load(category)
                    .into(
                            new com.bumptech.glide.request.target.BitmapImageViewTarget(artworkView) {
                                @Override
                                public void onResourceReady(Bitmap resource, com.bumptech.glide.request.transition.Transition transition) {
                                    // Replaces the default target behaviour so the bitmap is shown
                                    // rounded.
                                    onBitmapReady((Bitmap) resource, transition);
                                }

                                public void onBitmapReady(Bitmap resource, com.bumptech.glide.request.transition.Transition transition) {
                                    Bitmap artworkBitmap = resource;
                                    Drawable image = AppUtils.toRoundedDrawable(context, artworkBitmap);
                                    artworkView.setImageDrawable(image);
                                    // Tint the background and name with a colour from the artwork
                                    Palette.from(resource)
                                            .generate(
                                                    new Palette.PaletteAsyncListener() {
                                                        @Override
                                                        public void onGenerated(Palette palette) {
                                                            // Falls back to the second swatch. With neither, the
                                                            // background and name keep the default colours set at
                                                            // the start of bind.
                                                            Palette.Swatch swatch = palette.getVibrantSwatch() != null ? palette.getVibrantSwatch() : palette.getMutedSwatch();
                                                            if (swatch != null) {
                                                                // The background gets the swatch colour at alpha
                                                                // 0.3, and the name gets the full colour.
                                                                backgroundView.setBackgroundColor(ColorUtils.setAlphaComponent(swatch.getRgb(), 0.3f));
                                                                nameView.setTextColor(swatch.getRgb());
                                                            }
                                                        }
                                                    }
                                            );
                                }
                            }
                    );

            playButton.setOnClickListener(v -> onPlayClicked(user, schedule, track, v));

            if (playerState == 2 && player != null) {
                playButton.setVisibility(View.GONE);
                playerView.setPlayer(player);
                playerView.showController();

                otherContainer.setVisibility(View.GONE);
                playerContainer.setVisibility(View.VISIBLE);
            } else if(playerState == 1 && player != null) {
                playButton.setVisibility(View.GONE);
                playerView.setPlayer(player);
                playerView.showController();

                otherContainer.setVisibility(View.VISIBLE);
                playerContainer.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
                // Detaching the player keeps this row from showing or driving it while the row
                // displays another track.
                playerView.hideController();
                playerView.setPlayer(null);

                otherContainer.setVisibility(View.VISIBLE);
                playerContainer.setVisibility(View.GONE);
            }

            // The upload stamp is treated as seconds since the epoch: for example, now at 5,000 s
            // and an upload at 4,900 s gives 100 seconds ago.
            long secondsAgo = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis()) - track.getUploadTs();
            timeAgoView.setText(AppUtils.formatDuration(secondsAgo, this.context));

            // Tapping the name, artwork or time goes to the owner's channel or profile.
            View.OnClickListener ownerListener = v -> onOwnerClicked(track, user, v);
            nameView.setOnClickListener(ownerListener);
            artworkView.setOnClickListener(ownerListener);
            timeAgoView.setOnClickListener(ownerListener);

            // The title must be non-null; surrounding whitespace is trimmed.
            titleView.setText(track.getTitle().trim());
            // The duration in milliseconds is shown as total minutes and leftover seconds. For
            // example, 125,000 ms gives "02:05", and 3,725,000 ms gives "62:05" because minutes
            // are not capped at 59.
            durationView.setText(
                    String.format(
                            Locale.ENGLISH,
                            "%02d:%02d",
                            TimeUnit.MILLISECONDS.toMinutes(track.getDuration()),
                            TimeUnit.MILLISECONDS.toSeconds(track.getDuration()) % TimeUnit.MINUTES.toSeconds(1)
                    )
            );

            if (track.getKind() == 2) {
                userSubscribeButton.setVisibility(View.GONE);
                userUnsubscribeButton.setVisibility(View.GONE);

                // A positive page index hides both channel buttons. Otherwise, an offset of -3 or
                // -1 shows unsubscribe (disabled on -1), 0 or -2 shows subscribe (disabled on -2),
                // and any other value hides both.
                if (schedule.getPageIndex() > 0) {
                    channelSubscribeButton.setVisibility(View.GONE);
                    channelUnsubscribeButton.setVisibility(View.GONE);
                } else if(schedule.getOffset() == -3 || schedule.getOffset() == -1) {
                    channelSubscribeButton.setVisibility(View.GONE);
                    channelUnsubscribeButton.setVisibility(View.VISIBLE);
                    // Only the visible button's enabled state is set here; the hidden one keeps
                    // whatever state an earlier bind left it in.
                    channelUnsubscribeButton.setEnabled(schedule.getOffset() != -1);
                } else if(schedule.getOffset() == 0 || schedule.getOffset() == -2) {
                    channelSubscribeButton.setVisibility(View.VISIBLE);
                    channelUnsubscribeButton.setVisibility(View.GONE);
                    channelSubscribeButton.setEnabled(schedule.getOffset() != -2);
                } else {
                    channelSubscribeButton.setVisibility(View.GONE);
                    channelUnsubscribeButton.setVisibility(View.GONE);
                }

                channelSubscribeButton.setOnClickListener(x -> onChannelSubscribeClicked(track, x));
                channelUnsubscribeButton.setOnClickListener(x -> onChannelUnsubscribeClicked(track, x));
            } else {
                channelSubscribeButton.setVisibility(View.GONE);
                channelUnsubscribeButton.setVisibility(View.GONE);

                // A following value of -3 or -1 shows unfollow (disabled on -1), and 0 or -2 shows
                // follow (disabled on -2). A null value or any other value hides both buttons.
                if (user.getFollowing() != null && (user.getFollowing() == -3 || user.getFollowing() == -1)) {
                    userSubscribeButton.setVisibility(View.GONE);
                    userUnsubscribeButton.setVisibility(View.VISIBLE);
                    userUnsubscribeButton.setEnabled(user.getFollowing() != -1);
                } else if (user.getFollowing() != null && (user.getFollowing() == 0 || user.getFollowing() == -2)) {
                    userSubscribeButton.setVisibility(View.VISIBLE);
                    userUnsubscribeButton.setVisibility(View.GONE);
                    userSubscribeButton.setEnabled(user.getFollowing() != -2);
                } else {
                    userSubscribeButton.setVisibility(View.GONE);
                    userUnsubscribeButton.setVisibility(View.GONE);
                }

                userSubscribeButton.setOnClickListener(x -> onUserSubscribeClicked(track, x));
                userUnsubscribeButton.setOnClickListener(x -> onUserUnsubscribeClicked(track, x));
            }

            // A reaction type of 1 or -2 shows unlike (disabled on -2); any other type shows like,
            // disabled on -1.
            if (track.getReactionType() == 1 || track.getReactionType() == -2) {
                likeButton.setVisibility(View.GONE);
                unlikeButton.setVisibility(View.VISIBLE);
                unlikeButton.setEnabled(track.getReactionType() != -2);
            } else {
                likeButton.setVisibility(View.VISIBLE);
                unlikeButton.setVisibility(View.GONE);
                likeButton.setEnabled(track.getReactionType() != -1);
            }

            View.OnClickListener likeListener = v -> onLikeClicked(track, v);
            likeButton.setOnClickListener(likeListener);
            unlikeButton.setOnClickListener(v -> onUnlikeClicked(track, v));
            // With no likes yet, tapping the reactions area acts as a like; with at least one
            // like, it opens the profile list.
            View.OnClickListener reactionViewListener = (track.getLikesCount() > 0 ? v -> onReactionsClicked(track, v) : likeListener);
            reactionsContainer.setOnClickListener(reactionViewListener);

            reactionCountView.setText(AppUtils.formatCount(track.getLikesCount()));
            reactionCountView.setVisibility(track.getLikesCount() > 0 ? View.VISIBLE : View.GONE);

            // The plural label is used only above one, so 0 and 1 use the singular string; at 0
            // the label is also shown in brand3.
            reactionLabel.setText(track.getLikesCount() > 1 ? R.string.reactions : R.string.reaction);
            reactionLabel.setTextColor(
                    track.getLikesCount() > 0 ?
                            context.getResources().getColor(R.color.colorPrimary) :
                            context.getResources().getColor(R.color.brand3)
            );

            // The comment button opens the comment list or sign-in through onAddPlaylistClicked.
            // The count field shows the comments count and is hidden at zero.
            View.OnClickListener commentsListener = v -> onAddPlaylistClicked(track, v);
            likeCountView.setText(String.valueOf(track.getCommentsCount()));
            addPlaylistButton.setOnClickListener(commentsListener);
            likeCountView.setVisibility(track.getCommentsCount() > 0 ? View.VISIBLE : View.GONE);

            commentLabel.setText(track.getCommentsCount() > 1 ? R.string.v2_comments : R.string.v2_comment);
            commentLabel.setTextColor(
                    track.getCommentsCount() > 0 ?
                            context.getResources().getColor(R.color.colorPrimary) :
                            context.getResources().getColor(R.color.brand3)
            );

            // The play count is formatted by AppUtils and followed by the plays label.
            playCountView.setText(String.format("%s %s", AppUtils.formatCount(track.getPlaysCount()), context.getString(R.string.v2_plays)));

            infoButton.setOnClickListener(x -> onInfoClicked(track, x));

            // Leave more room beside the name when a subscribe/follow button is shown
            int nameViewPad = (channelSubscribeButton.getVisibility() == View.VISIBLE ||
                    channelUnsubscribeButton.getVisibility() == View.VISIBLE ||
                    userSubscribeButton.getVisibility() == View.VISIBLE ||
                    userUnsubscribeButton.getVisibility() == View.VISIBLE
            ) ? AppUtils.dpToPxSystem(290) : AppUtils.dpToPxSystem(190);

            // The name's width is the screen width minus the padding. For example, on a 1080 px
            // screen where 190 dp is 570 px, the name may take up to 510 px.
            nameView.setMaxWidth(context.getResources().getDisplayMetrics().widthPixels - nameViewPad);

        } else {
            // A track whose owner data is missing is reported to Crashlytics as a non-fatal
            // exception with its id, while a null track is not reported. Either way, the row is
            // hidden.
            if (track != null) {
                FirebaseCrashlytics.getInstance().recordException(
                        new Throwable(String.format(
                                "Feed Track Item {trackId: %s}, Channel or User Not Available",
                                track.getTrackId()
                        ))
                );
            }

            rootView.setVisibility(View.GONE);
        }

    }
}
