package com.obnonex.www.obnonex;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import com.google.android.material.snackbar.Snackbar;
import android.support.v4.app.Y;
import android.support.v4.app.l;
import android.support.v4.content.d;
import android.support.v4.content.e;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import android.support.v7.app.m;
import androidx.recyclerview.widget.RecyclerView;
import androidx.appcompat.widget.Toolbar;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.obnonex.www.obnonex.analytics.AnalyticsTracker;
import com.obnonex.www.obnonex.data.ClientState;
import com.obnonex.www.obnonex.data.ObnonexContract;
import com.obnonex.www.obnonex.ui.PlaylistItem;
import com.obnonex.www.obnonex.ui.PlayQueue;
import com.obnonex.www.obnonex.ui.TrackPopupMenu;
import com.obnonex.www.obnonex.ui.UserStatusLoader;
import com.obnonex.www.obnonex.player.MediaPlayerService;
import com.obnonex.www.obnonex.user.FollowActions;
import com.obnonex.www.obnonex.user.UserMenu;
import com.obnonex.www.obnonex.user.UserProfileFetcher;
import app.profile.UserProfile;
import com.obnonex.www.obnonex.util.AnalyticsEvents;
import com.obnonex.www.obnonex.util.CountFormatter;
import com.obnonex.www.obnonex.util.CursorRecyclerAdapter;
import com.obnonex.www.obnonex.util.EmptyRecyclerView;
import com.obnonex.www.obnonex.util.ImageLoader;
import com.obnonex.www.obnonex.util.ShareHelper;
import com.obnonex.www.obnonex.util.TrackActions;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows a user's profile header followed by the tracks the user uploaded.
 */
public class UserFragment extends l implements Y.a<Cursor> {
    /**
     * Column order is a contract: playFromTrack and bindTrack read these by index, so inserting or
     * reordering an entry shifts every later index. Index 1 is track_id, 7 the track state, 14 the
     * playlist state, 15 the reaction type and 18 the shares count.
     */
    private static final String[] trackProjection = {
            "Track._id",
            "Track.track_id",
            "Track.user_id",
            "Track.title",
            "Track.tags",
            "Track.url",
            "Track.duration",
            "Track.state",
            "Track.plays_count",
            "Track.comments_count",
            "Track.upload_ts",
            "User.first_name",
            "User.last_name",
            "User.picture",
            "Playlist.state",
            "Track.reaction_type",
            "Track.likes_count",
            "Track.video_url",
            "Track.shares_count"
    };

    /**
     * The profile branch of the load callback reads these by index: 1 and 2 are the name, 3 the
     * picture, 4 following, 5 to 7 the three counts and 8 the bio. Index 0 is selected there but
     * never read.
     */
    private static final String[] userProjection = {
            "_id",
            "first_name",
            "last_name",
            "picture",
            "following",
            "followers_count",
            "following_count",
            "subscription_count",
            "bio"
    };

    Long userId;
    private ProfileAdapter adapter;
    private Toolbar toolbar;
    FollowActions.FollowCallback followCallback;

    private void setupToolbar(Toolbar toolbar) {
        m activity = (m)e();
        // When e() returns null, no toolbar is set and the Up button is left alone.
        if (activity == null) {
            return;
        }
        activity.a(toolbar);
        // Only UserActivity shows the Up button
        if (activity instanceof UserActivity) {
            activity.j().d(true);
        }
    }

    /**
     * Builds the play queue from the rows now in the adapter cursor, in its newest-upload-first
     * order, and starts playback at trackId.
     */
    private void playFromTrack(int trackId) {
        Vector<ContentValues> cVVector = new Vector<>();
        Cursor c = adapter.getCursor();
        c.moveToFirst();
        int queuePosition = 0;
        int i = 0;
        while (!c.isAfterLast()) {
            // Only rows whose track state is 0 enter the queue; rows in any other state are
            // skipped.
            if (c.getInt(7) == 0) {
                ContentValues values = new ContentValues();
                String first = c.getString(11);
                String last = c.getString(12);
                values.put("track_id", c.getInt(1));
                values.put("parent_entity_name",
                        String.format("%s %s", first, last));
                values.put("img_url", c.getString(13));
                values.put("parent_intent",
                        String.format(Locale.ENGLISH, "listenapp://user/%d", c.getLong(2)));
                values.put("title", c.getString(3));
                values.put("url", c.getString(5));
                values.put("duration", c.getInt(6));
                values.put("state", ClientState.getPendingState());
                values.put("type", 3);
                values.put("activity", e().getClass().getSimpleName());
                cVVector.add(values);
                // If no queued row matches trackId, queuePosition stays 0.
                if (c.getInt(1) == trackId) {
                    queuePosition = i;
                }
            }
            c.moveToNext();
            ++i;
        }
        Vector<ContentValues> vector = PlayQueue.getInstance(l())
                .buildQueue(cVVector, queuePosition);
        MediaPlayerService.play(l(), vector, trackId);
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_user, container, false);
        followCallback = createFollowCallback(l());

        toolbar = (Toolbar)rootView.findViewById(R.id.toolbar);
        setupToolbar(toolbar);


        // A missing argument bundle and a user_id of 0 both mean the signed-in user's own profile.
        if (j() == null || j().getLong("user_id") == 0L) {
            userId = UserProfile.getSavedUserId(l());
        } else {
            userId = j().getLong("user_id");
        }

        EmptyRecyclerView trackListView =
                (EmptyRecyclerView) rootView.findViewById(R.id.track_list);
        adapter = new ProfileAdapter(l(), null);
        trackListView.setAdapter(adapter);
        trackListView.setEmptyView(rootView.findViewById(R.id.empty_track_list_view));
        trackListView.setItemAnimator(null);

        SwipeRefreshLayout refreshLayout =
                (SwipeRefreshLayout) rootView.findViewById(R.id.swiperefresh);
        trackListView.a(new ScrollRefreshListener(
                UserFragment.this, refreshLayout));

        final View loadingProgressBar = rootView.findViewById(R.id.loading_progress_bar);
        final View errorTooltip = rootView.findViewById(R.id.error_tooltip);
        final View emptyTooltip;

        // Your own profile gets the clickable self tooltip; other users' profiles get the visitor
        // tooltip.
        if (userId == UserProfile.getSavedUserId(l())) {
            emptyTooltip = rootView.findViewById(R.id.empty_tooltip_self);
            emptyTooltip.setOnClickListener(new EmptyTooltipClickListener(this));
        } else {
            emptyTooltip = rootView.findViewById(R.id.empty_tooltip_visitor);
        }

        // The refresh listener reuses this request object, so pull-to-refresh queries the same
        // user.
        JSONObject request = new JSONObject();
        try {
            // If put fails, the error is only logged and the request goes out without user_id.
            request.put("user_id", userId);
        } catch (JSONException ex) {
            Log.d(UserActivity.class.getName(), ex.toString());
        }
        UserStatusLoader.load(l(), request,
                null, loadingProgressBar, emptyTooltip, errorTooltip);
        UserProfileFetcher.fetch(l(), userId);

        refreshLayout.setOnRefreshListener(new RefreshListener(
                this, request, refreshLayout, emptyTooltip, errorTooltip));
        return rootView;
    }

    @Override
    public void a(int requestCode, int resultCode, Intent data) {
        // R.id.like and R.id.comment are the request codes handed to AuthDialogFragment in
        // bindTrack. Each case reads the track_id and user_id extras from the result, so changing
        // the code or extra names on one side alone stops the action from resuming after sign-in.
        switch (requestCode) {
            case 13: {
                // Only RESULT_OK shows the confirmation; other results are ignored. The result's
                // extras are passed unchanged to ChannelActivity.
                if (resultCode == Activity.RESULT_OK) {
                    Snackbar snackbar = Snackbar.a(
                            F(), R.string.request_success,
                            0);
                    snackbar.e(x().getColor(R.color.lightBlue));
                    snackbar.a(
                            R.string.view_channel,
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Intent intent = new Intent(e(), ChannelActivity.class);
                                    intent.putExtras(data.getExtras());
                                    a(intent);
                                }
                            });
                    snackbar.m();
                }
            }
            break;
            case R.id.like: {
                Bundle extras = data.getExtras();
                int trackId = extras.getInt("track_id");
                // 1 is the same reaction value the like button sends when already signed in.
                TrackActions.setReaction(l(), trackId, 1);
            }
            break;

            case R.id.follow: {
                Bundle extras = data.getExtras();
                long followeeUserId = extras.getLong("user_id");
                TrackActions.follow(l(), followeeUserId, followCallback);
            }
            break;

            case R.id.comment: {
                Bundle extras = data.getExtras();
                long userId = extras.getLong("user_id");
                int trackId = extras.getInt("track_id");
                TrackActions.showComments(l(), trackId, userId);
            }
            break;

            default:
                break;

        }
    }

    @Override
    public void a(e<Cursor> loader) {
        if (loader.h() == 1) {
            adapter.changeCursor((Cursor)null);
        }
    }

    @Override
    public void a(e<Cursor> loader, Cursor data) {

        // Loader 0 delivers the profile row and loader 1 the track list.
        if (loader.h() == 0) {
            // With no profile row, the header and toolbar title keep whatever they last showed.
            if (data == null || data.getCount() == 0) {
                return;
            }

            if (!data.moveToFirst()) {
                return;
            }

            Bundle profile = new Bundle();
            profile.putString("picture", data.getString(3));
            profile.putString("bio", data.getString(8));
            profile.putString("first_name", data.getString(1));
            profile.putString("last_name", data.getString(2));

            // following is stored only when it is non-null. Without it, bindProfile leaves the
            // follow buttons as they were.
            if (!data.isNull(4)) {
                profile.putInt("following", data.getInt(4));
            }

            // The three counts are stored together or not at all, matching the all-three-keys
            // check in bindProfile.
            if (!data.isNull(5)
                    && !data.isNull(6)
                    && !data.isNull(7)) {
                profile.putLong("followers_count", data.getInt(5));
                profile.putLong("following_count", data.getInt(6));
                profile.putLong("subscription_count", data.getInt(7));
            }
            adapter.setProfile(profile);
            toolbar.setTitle(
                    String.format("%s %s",
                    data.getString(1),
                    data.getString(2)));

        } else if (loader.h() == 1) {
            adapter.changeCursor(data);
        }
    }

    FollowActions.FollowCallback createFollowCallback(Context context) {
        return new FollowCallbackImpl(this, context);
    }

    @Override
    public void b(Bundle savedInstanceState) {
        super.b(savedInstanceState);
        // Ids 0 and 1 must match the branches in onCreateLoader and in both load callbacks.
        r().a(0, null, this);
        r().a(1, null, this);
    }

    @Override
    public boolean b(MenuItem item) {
        final int id = item.getItemId();

        switch(id) {

            // Respond to a click on the "Up" arrow button in the app bar
            case android.R.id.home:
                e().finish();
                return true;

            case R.id.whatsapp_share: {
                android.support.v7.app.a actionBar = ((m)e()).j();
                // Without an action bar the name part is empty; a null title becomes the text
                // "null".
                String userName = "";
                if (actionBar != null) {
                    Object title = actionBar.i();
                    userName = String.valueOf(title);
                }
                String subject = String.format("%s | %s", userName,
                        x().getString(R.string.app_share_tag_line));
                String text = String.format(
                        Locale.getDefault(),
                        "%s/user/%s-%d\n\n%s",
                        x().getString(R.string.obnonex_web_url),
                        userName.replace(' ', '-'), userId,
                        x().getString(R.string.share_users));

                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
                shareIntent.putExtra(Intent.EXTRA_TEXT, text);
                // Targets the configured messaging package first. If no activity there handles it,
                // the package is cleared and the same intent goes through ShareHelper.
                shareIntent.setPackage(
                        x().getString(R.string.whatsapp_package_name));
                try {
                    a(shareIntent);
                } catch (ActivityNotFoundException ex) {
                    shareIntent.setPackage(null);
                    ShareHelper shareHelper = new ShareHelper(l());
                    shareHelper.share(shareIntent);
                }
                // The share event is recorded whichever path handled the intent.
                FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(l());
                firebaseAnalytics.logEvent(AnalyticsEvents.SHARE, null);

                Map<String, Object> eventAttributes = new HashMap<>();
                eventAttributes.put("button", "user_profile_share");
                eventAttributes.put("fragment", UserFragment.class.getSimpleName());

                AnalyticsTracker.track(l(), 2, 2,
                        eventAttributes);
                return true;
            }

            default:
                    break;

        }
        return super.b(item);
    }

    @Override
    public void c(Bundle savedInstanceState) {
        super.c(savedInstanceState);
        f(true);
    }

    @Override
    public e<Cursor> onCreateLoader(int id, Bundle args) {
        // Id 0 loads the single user row and id 1 loads that user's tracks, newest upload first.
        // Any other id yields null.
        if (id == 0) {
            return new d(l(), ObnonexContract.User.CONTENT_URI,
                    userProjection, "user_id = ?",
                    new String[]{Long.toString(userId)}, null);
        } else if (id == 1) {
            return new d(
                    l(),
                    ObnonexContract.Track.buildUserTrackUri(),
                    trackProjection,
                    "Track.user_id = ?",
                    new String[]{Long.toString(userId)},
                    "Track.upload_ts DESC");
        }
        return null;
    }

    /**
     * Adapter with a profile header row followed by one row per track in the cursor.
     */
    class ProfileAdapter extends CursorRecyclerAdapter<RecyclerView.x> {

        ProfileAdapter(Context context, Cursor cursor) {
            super(context, cursor);
        }

        @Override
        public void bindViewHolder(RecyclerView.x viewHolder,
                                   Cursor cursor) {
            TrackViewHolder trackViewHolder =
                    (TrackViewHolder)viewHolder;
            trackViewHolder.bindTrack(cursor);
        }

        @Override
        public void bindProfile(RecyclerView.x viewHolder,
                                Bundle profile) {
            // The header is bound from the profile Bundle built in the load callback, not from the
            // track cursor.
            ProfileViewHolder vh = (ProfileViewHolder) viewHolder;
            String bio = profile.getString("bio");

            ImageLoader.load(UserFragment.this.l(),
                    profile.getString("picture"),
                    vh.pictureView);

            // Following 1 or -1 shows the Following button, disabled at -1. Any other value shows
            // Follow, disabled at -2. Signed-out users always get Follow.
            if (profile.containsKey("following")) {
                boolean isSignedIn = UserProfile.isLoggedIn(UserFragment.this.l());
                if (isSignedIn) {
                    int followState = profile.getInt("following");

                    if (followState == 1 || followState == -1) {
                        vh.followingButton.setVisibility(View.VISIBLE);
                        vh.followButton.setVisibility(View.GONE);
                        if (followState == -1) {
                            vh.followingButton.setEnabled(false);
                        } else {
                            vh.followingButton.setEnabled(true);
                        }
                    } else {
                        vh.followButton.setVisibility(View.VISIBLE);
                        vh.followingButton.setVisibility(View.GONE);
                        if (followState == -2) {
                            vh.followButton.setEnabled(false);
                        } else {
                            vh.followButton.setEnabled(true);
                        }
                    }
                } else {
                    vh.followingButton.setVisibility(View.GONE);
                    vh.followButton.setVisibility(View.VISIBLE);
                }
            }

            // Both follow listeners are attached on every bind, whatever button is visible.
            vh.followButton.setOnClickListener(new FollowClickListener(this));

            final String userFullName = String.format(
                    "%s %s",
                    profile.getString("first_name"),
                    profile.getString("last_name"));

            vh.followingButton.setOnClickListener(new FollowingClickListener(this, userFullName));

            // If any of the three counts is missing, the count views keep their previous text.
            if (profile.containsKey("followers_count")
                    && profile.containsKey("following_count")
                    && profile.containsKey("subscription_count")) {
                vh.followersCountView.setText(
                        CountFormatter.format(
                                profile.getLong("followers_count")));
                vh.followingCountView.setText(
                        CountFormatter.format(
                                profile.getLong("following_count")));
                vh.subscriptionCountView.setText(
                        CountFormatter.format(
                                profile.getLong("subscription_count")));
            }

            vh.subscriptionInfo.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(
                                    UserFragment.this.l(),
                                    SubscribedChannelListActivity.class);
                            intent.putExtra(
                                    SubscribedChannelListActivity.EXTRA_USER_ID,
                                    UserFragment.this.userId);
                            // CLEAR_TOP finishes any activities above an existing instance of the
                            // target in the task instead of stacking another copy on top.
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            UserFragment.this.a(intent);
                        }
                    });

            vh.followersInfo.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(
                                    UserFragment.this.l(),
                                    FollowerProfileListActivity.class);
                            intent.putExtra(
                                    FollowerProfileListActivity.EXTRA_USER_ID,
                                    UserFragment.this.userId);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            UserFragment.this.a(intent);
                        }
                    });

            vh.followingInfo.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(
                                    UserFragment.this.l(),
                                    FolloweeProfileListActivity.class);
                            intent.putExtra(
                                    FollowerProfileListActivity.EXTRA_USER_ID,
                                    UserFragment.this.userId);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            UserFragment.this.a(intent);
                        }
                    });

            // This runs after the follow-state block, so on the user's own profile both follow
            // buttons end up hidden whatever the following value is.
            if (UserFragment.this.userId == UserProfile.getSavedUserId(UserFragment.this.l())) {
                vh.followButton.setVisibility(View.GONE);
                vh.followingButton.setVisibility(View.GONE);
                vh.moreButton.setVisibility(View.VISIBLE);
                vh.moreButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        UserMenu menu = new UserMenu(
                                UserFragment.this, R.menu.request_edit_menu,
                                vh.moreButton);
                        menu.show();
                    }
                });
            }

            vh.bioView.setText(bio);
            // An empty bio hides the view.
            vh.bioView.setVisibility(bio.length() > 0 ? View.VISIBLE : View.GONE);
        }

        @Override
        public RecyclerView.x b(ViewGroup parent, int viewType) {

            RecyclerView.x viewHolder;
            View view;
            // View type 0 is the profile header, every other row is a track
            if (viewType == 0) {
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.user_profile_layout, parent, false);
                viewHolder = new ProfileViewHolder(view);
            } else {
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.track_list_item, parent, false);
                viewHolder = new TrackViewHolder(view);
            }
            return viewHolder;
        }

        @Override
        protected boolean hasProfileHeader() {
            return true;
        }

        /**
         * Holds the header views. They are looked up once here and rebound on every bindProfile.
         */
        class ProfileViewHolder extends RecyclerView.x {

            private ImageView pictureView;
            Button followButton;
            Button followingButton;
            TextView followersCountView;
            TextView followingCountView;
            TextView subscriptionCountView;
            ImageButton moreButton;
            TextView bioView;
            View followersInfo;
            View followingInfo;
            View subscriptionInfo;

            ProfileViewHolder(View itemView) {
                super(itemView);
                pictureView =
                        (ImageView)itemView.findViewById(R.id.picture);
                followButton =
                        (Button)itemView.findViewById(R.id.follow);
                followingButton =
                        (Button)itemView.findViewById(R.id.following);
                followersCountView =
                        (TextView) itemView.findViewById(R.id.followers_count);
                followingCountView =
                        (TextView) itemView.findViewById(R.id.following_count);
                subscriptionCountView =
                        (TextView) itemView.findViewById(R.id.subscription_count);
                moreButton =
                        (ImageButton) itemView.findViewById(R.id.more);
                bioView =
                        (TextView) itemView.findViewById(R.id.bio);
                followersInfo =
                        itemView.findViewById(R.id.followers_info);
                followingInfo =
                        itemView.findViewById(R.id.following_info);
                subscriptionInfo =
                        itemView.findViewById(R.id.subscription_info);

            }
        }

        /**
         * Holds one track row's views. They are looked up once here and rebound from the cursor in
         * bindTrack.
         */
        class TrackViewHolder extends RecyclerView.x {
            TextView title;
            TextView duration;
            TextView tag;
            TextView uploadTime;
            TextView playsCount;
            TextView likesCount;
            TextView commentsCount;

            View playsInfo;
            View likesInfo;
            View commentsInfo;

            ImageButton menuButton;
            ImageView playImageView;
            ImageView audioImageView;

            View likeButton;
            View unlikeButton;
            View commentButton;
            View shareButton;

            View inProcessOverlay;
            View sharesInfo;
            TextView sharesCount;


            TrackViewHolder(View itemView) {
                super(itemView);
                title = (TextView) itemView.findViewById(R.id.title);
                duration = (TextView) itemView.findViewById(R.id.duration);
                tag = (TextView) itemView.findViewById(R.id.tag);
                uploadTime = (TextView) itemView.findViewById(R.id.upload_time);
                playsCount = (TextView) itemView.findViewById(R.id.plays_count);
                likesCount = (TextView) itemView.findViewById(R.id.likes_count);
                commentsCount = (TextView) itemView.findViewById(R.id.comments_count);
                playsInfo = itemView.findViewById(R.id.plays_info);
                likesInfo = itemView.findViewById(R.id.likes_info);
                commentsInfo = itemView.findViewById(R.id.comments_info);

                menuButton = (ImageButton) itemView.findViewById(R.id.menu);
                playImageView =
                        (ImageView)itemView.findViewById(R.id.play_image_view);
                audioImageView =
                        (ImageView) itemView.findViewById(R.id.audio_image_view);

                likeButton = itemView.findViewById(R.id.like);
                unlikeButton = itemView.findViewById(R.id.unlike);
                commentButton = itemView.findViewById(R.id.comment);
                shareButton = itemView.findViewById(R.id.share);

                inProcessOverlay = itemView.findViewById(R.id.in_process_overlay);
                sharesInfo = itemView.findViewById(R.id.shares_info);
                sharesCount = (TextView) itemView.findViewById(R.id.shares_count);
            }

            public void bindTrack(Cursor cursor) {
                // Indices follow trackProjection.
                final int trackId = cursor.getInt(1);
                String title = cursor.getString(3);
                String tags = cursor.getString(4);
                String audioUrl = cursor.getString(5);
                long durationMillis = cursor.getInt(6);
                final int state = cursor.getInt(7);
                int reactionType = cursor.getInt(15);
                long playsCount = cursor.getLong(8);
                long commentsCount = cursor.getLong(9);
                long likeCount = cursor.getLong(16);
                // upload_ts is in seconds and is multiplied by 1000 below for DateUtils.
                long uploadTs = cursor.getInt(10);
                Long userId = cursor.getLong(2);
                int playlistState = cursor.getInt(14);
                String videoUrl = cursor.getString(17);
                String userName = String.format("%s %s", cursor.getString(11), cursor.getString(12));
                int sharesCount = cursor.getInt(18);
                final PlaylistItem item = new PlaylistItem(
                        trackId, null, userId, title, audioUrl,
                        durationMillis, videoUrl, userName);

                // Playlist state 0 shows the play icon; any other state shows the audio icon
                // instead.
                boolean isPure = playlistState == 0;
                playImageView.setVisibility(
                        isPure ? View.VISIBLE : View.GONE);
                audioImageView.setVisibility(
                        !isPure ? View.VISIBLE : View.GONE);
                playImageView.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Only state 0 plays, and state 1 shows the processing toast. Taps
                                // in any other state do nothing.
                                if (state == 0) {
                                    Map<String, Object> eventAttributes = new HashMap<>();

                                    eventAttributes.put("button", "play_button");
                                    eventAttributes.put("fragment", "UserFragment");
                                    eventAttributes.put("activity", UserFragment.this.e().getClass().getSimpleName());

                                    AnalyticsTracker.track(
                                            UserFragment.this.l(),
                                            2,
                                            2,
                                            eventAttributes);
                                    UserFragment.this.playFromTrack(trackId);
                                } else if (state == 1) {
                                    Toast.makeText(
                                            UserFragment.this.l(),
                                            R.string.track_in_processing_state,
                                            Toast.LENGTH_LONG).show();
                                }
                            }
                        });

                this.title.setText(title);
                tag.setText(tags);
                tag.setVisibility(
                        tags.length() > 0 ? View.VISIBLE : View.GONE);
                // For example, 185000 ms shows as 3:05. Minutes do not wrap at an hour, so 3725000
                // ms shows as 62:05.
                duration.setText(String.format(
                        Locale.ENGLISH,
                        "%d:%02d",
                        TimeUnit.MILLISECONDS.toMinutes(durationMillis),
                        TimeUnit.MILLISECONDS.toSeconds(durationMillis) %
                                TimeUnit.MINUTES.toSeconds(1)));
                this.uploadTime.setText(
                        DateUtils.getRelativeTimeSpanString(
                                uploadTs * 1000, System.currentTimeMillis(),
                                DateUtils.SECOND_IN_MILLIS,
                                DateUtils.FORMAT_ABBREV_RELATIVE));
                this.playsCount.setText(
                        CountFormatter.format(playsCount));
                // The plays, comments and likes rows are hidden when their count is 0.
                playsInfo.setVisibility(playsCount > 0 ? View.VISIBLE : View.GONE);
                final Long followeeUserId = userId;

                View.OnClickListener li = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A signed-out tap opens AuthDialogFragment with R.id.comment as the
                        // request code. The result handler then opens the comments using the
                        // track_id and user_id extras.
                        if (UserProfile.isLoggedIn(UserFragment.this.l())) {
                            TrackActions.showComments(UserFragment.this.l(), trackId, followeeUserId.longValue());
                        } else {
                            AuthDialogFragment dialogFragment = new AuthDialogFragment();
                            Bundle args = new Bundle();
                            args.putInt("track_id", trackId);
                            args.putLong("user_id", followeeUserId);
                            args.putString("title",
                                    UserFragment.this.a(R.string.signin_comment_message));
                            dialogFragment.m(args);
                            dialogFragment.a(UserFragment.this, R.id.comment);
                            dialogFragment.a(UserFragment.this.q(), "AUTH_TAG");
                        }
                    }
                };

                this.commentsCount.setText(CountFormatter.format(commentsCount));
                commentsInfo.setVisibility(commentsCount > 0 ? View.VISIBLE : View.GONE);
                commentsInfo.setOnClickListener(li);
                commentButton.setOnClickListener(li);

                likesCount.setText(CountFormatter.format(likeCount));
                likesInfo.setVisibility(likeCount > 0 ? View.VISIBLE : View.GONE);
                likesInfo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(
                                UserFragment.this.l(),
                                ReactionProfileListActivity.class);
                        intent.putExtra(
                                ReactionProfileListActivity.EXTRA_TRACK_ID,
                                (long)trackId);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        UserFragment.this.a(intent);
                    }
                });

                // Reaction 1 or -2 shows Unlike, disabled at -2. Any other value shows Like,
                // disabled at -1.
                if (reactionType == 1 || reactionType == -2) {
                    likeButton.setVisibility(View.GONE);
                    unlikeButton.setVisibility(View.VISIBLE);

                    unlikeButton.setEnabled(reactionType != -2);

                } else {
                    likeButton.setVisibility(View.VISIBLE);
                    unlikeButton.setVisibility(View.GONE);

                    likeButton.setEnabled(reactionType != -1);

                }

                likeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A signed-out tap opens AuthDialogFragment with R.id.like as the request
                        // code, and the result handler sends the like.
                        if (UserProfile.isLoggedIn(UserFragment.this.l())) {
                            TrackActions.setReaction(UserFragment.this.l(), trackId, 1);
                        } else {
                            AuthDialogFragment dialogFragment = new AuthDialogFragment();
                            Bundle args = new Bundle();
                            args.putInt("track_id", trackId);
                            args.putString("title",
                                    UserFragment.this.a(R.string.signin_like_message));
                            dialogFragment.m(args);
                            dialogFragment.a(UserFragment.this, R.id.like);
                            dialogFragment.a(UserFragment.this.q(), "AUTH_TAG");
                        }
                    }
                });

                unlikeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Reaction 0 clears the user's reaction.
                        TrackActions.setReaction(UserFragment.this.l(), trackId, 0);
                    }
                });

                shareButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        item.share(UserFragment.this.e());
                    }
                });

                // Any state other than 0 covers the row with the in-process overlay.
                inProcessOverlay.setVisibility(
                        state != 0 ? View.VISIBLE : View.GONE);
                menuButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        final TrackPopupMenu menu = new TrackPopupMenu(
                                UserFragment.this, R.menu.user_track_menu, menuButton, item, false);
                        // Delete, edit title and move are shown only when the track's owner is the
                        // signed-in user.
                        if (followeeUserId == UserProfile.getSavedUserId(UserFragment.this.l())) {
                            menu.getMenu().findItem(R.id.delete).setVisible(true);
                            menu.getMenu().findItem(R.id.edit_title).setVisible(true);
                            menu.getMenu().findItem(R.id.move_track).setVisible(true);
                        }
                        menu.show();
                    }
                });

                // INVISIBLE rather than GONE keeps the shares slot's space in the row when there
                // are no shares.
                sharesInfo.setVisibility(sharesCount <= 0 ? View.INVISIBLE : View.VISIBLE);
                this.sharesCount.setText(CountFormatter.format(sharesCount));
            }
        }
    }
}
