/*
 * Shows one user's profile header above that user's uploaded tracks, with play, react, comment,
 * share and follow actions on them. onCreateView picks the user id from the arguments or the saved
 * signed-in id, starts the remote fetches and builds the list, and onActivityCreated then starts
 * two cursor loaders keyed by that id. Loader 0 reads one user row, which onLoadFinished copies
 * into a Bundle for the header row and the toolbar title. Loader 1 reads the user's tracks, newest
 * first, straight into ProfileAdapter. Sign-in dialogs opened from track rows report back through
 * onActivityResult, using the view id of the button that opened them as the request code.
 */
package com.obnonex.www.obnonex;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import com.google.android.material.snackbar.Snackbar;
import androidx.loader.app.LoaderManager;
import androidx.fragment.app.Fragment;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.appcompat.app.AppCompatActivity;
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
import app.analytics.AppEventLogger;
import state.TrackState;
import com.obnonex.www.obnonex.data.ObnonexContract;
import com.obnonex.www.obnonex.track.Track;
import com.obnonex.www.obnonex.track.CustomizePlaylist;
import com.obnonex.www.obnonex.track.TrackPopupMenu;
import com.obnonex.www.obnonex.track.FetchUserTrackList;
import com.obnonex.www.obnonex.player.MediaPlayerService;
import app.profile.FollowManager;
import com.obnonex.www.obnonex.user.ProfilePopupMenu;
import app.profile.UserFetcher;
import app.profile.UserProfile;
import com.obnonex.www.obnonex.util.AnalyticsEvents;
import com.obnonex.www.obnonex.util.AppUtils;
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
public class UserFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * Column order is a contract: bindTrack and playFromTrack read these columns by index (1 track
     * id, 2 user id, 7 state, 11 and 12 names, 14 playlist state, 15 reaction type, 18 shares
     * count), so inserting or reordering entries shifts every read. Duration and state are pulled
     * out of the object_metadata JSON with SQLite json_extract.
     */
    private static final String[] trackProjection = {
            "Track._id",
            "Track.track_id",
            "Track.user_id",
            "Track.title",
            "Track.tags",
            "Track.url",
            "json_extract(Track.object_metadata, '$.duration')",
            "json_extract(Track.object_metadata, '$.state')",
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
     * Read by index in onLoadFinished: 1 and 2 are the names, 3 the picture, 4 the follow state, 5
     * to 7 the three counts and 8 the bio, so the order must stay in step with it.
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

    /**
     * Set in onCreateView before any loader starts, then read by onCreateLoader, the share text
     * and the header click listeners.
     */
    Long userId;
    /**
     * Holds the track cursor from loader 1 and the profile Bundle from loader 0; playFromTrack
     * also walks its cursor to build the play queue.
     */
    private ProfileAdapter adapter;
    /**
     * Kept so onLoadFinished can set the user's full name as the title; the share action later
     * reads that same title back through the support action bar.
     */
    private Toolbar toolbar;
    /**
     * Created in onCreateView and passed to TrackActions.follow when a sign-in started from a
     * follow button returns with the R.id.follow request code.
     */
    FollowManager.FollowCallback followCallback;

    /**
     * Installs the fragment's own toolbar as the support action bar, which makes
     * getSupportActionBar in onOptionsItemSelected return this toolbar.
     */
    private void setupToolbar(Toolbar toolbar) {
        AppCompatActivity activity = (AppCompatActivity)getActivity();
        // When getActivity() returns null, no toolbar is set and the Up button is left alone.
        if (activity == null) {
            return;
        }
        activity.setSupportActionBar(toolbar);
        // Only UserActivity shows the Up button
        if (activity instanceof UserActivity) {
            activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * Queues every playable row of the current track list and starts playback at the tapped track.
     * Only rows whose state column (7) is 0 are queued, so queuePosition is an index into the
     * filtered list: for rows with states 0, 1, 0 where the third is tapped, the vector holds two
     * entries and queuePosition is 1. If the id is not found among playable rows, the position
     * stays 0.
     */
    private void playFromTrack(int trackId) {
        Vector<ContentValues> cVVector = new Vector<>();
        // Needs the adapter to already hold a cursor; this is only reached from a bound track row,
        // so loader 1 has delivered one by then.
        Cursor c = adapter.getCursor();
        c.moveToFirst();
        int queuePosition = 0;
        int i = 0;
        while (!c.isAfterLast()) {
            // Rows with a non-zero state also show the in-process overlay and never start playback
            // from their own button, so they are kept out of the queue.
            if (c.getInt(7) == 0) {
                ContentValues values = new ContentValues();
                String first = c.getString(11);
                String last = c.getString(12);
                values.put("track_id", c.getInt(1));
                values.put("parent_entity_name",
                        String.format("%s %s", first, last));
                values.put("img_url", c.getString(13));
                // Each queue entry records a link back to the uploader's profile using the row's
                // user id column (2).
                values.put("parent_intent",
                        String.format(Locale.ENGLISH, "listenapp://user/%d", c.getLong(2)));
                values.put("title", c.getString(3));
                values.put("url", c.getString(5));
                values.put("duration", c.getInt(6));
                values.put("state", TrackState.getInitial());
                values.put("type", 3);
                values.put("activity", getActivity().getClass().getSimpleName());
                cVVector.add(values);
                // Taken after add, so size minus one is the index the matching entry just received
                // in the filtered vector.
                if (c.getInt(1) == trackId) {
                    queuePosition = cVVector.size() - 1;
                }
            }
            c.moveToNext();
            ++i;
        }
        // The queue and start index go through CustomizePlaylist, and the vector it returns is
        // what the player service receives along with the tapped track id.
        Vector<ContentValues> vector = CustomizePlaylist.getInstance(getContext())
                .get(cVVector, queuePosition);
        MediaPlayerService.start(getContext(), vector, trackId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflates the layout, resolves the user id, wires the list and refresh handlers, and
        // starts the remote fetches for the tracks and the user.
        View rootView = inflater.inflate(R.layout.fragment_user_tracks, container, false);
        // Created here so it exists before any sign-in dialog can return with the R.id.follow
        // request code.
        followCallback = createFollowCallback(getContext());

        toolbar = (Toolbar)rootView.findViewById(R.id.toolbar);
        setupToolbar(toolbar);


        // Bundle.getLong returns 0 for a missing key, so both a missing argument and an explicit 0
        // fall back to the signed-in user's own profile.
        if (getArguments() == null || getArguments().getLong("user_id") == 0L) {
            userId = UserProfile.getSavedUserId(getContext());
        } else {
            userId = getArguments().getLong("user_id");
        }

        EmptyRecyclerView trackListView =
                (EmptyRecyclerView) rootView.findViewById(R.id.track_list);
        // Starts with no cursor; loader 1 supplies it later through onLoadFinished.
        adapter = new ProfileAdapter(getContext(), null);
        trackListView.setAdapter(adapter);
        trackListView.setEmptyView(rootView.findViewById(R.id.empty_track_list_view));
        // No item animator, so the notifyItemChanged(0) sent when the profile arrives redraws the
        // header in place without an animation.
        trackListView.setItemAnimator(null);

        SwipeRefreshLayout refreshLayout =
                (SwipeRefreshLayout) rootView.findViewById(R.id.swiperefresh);
        // Both scroll and pull-to-refresh handlers receive this fragment and the same
        // SwipeRefreshLayout.
        trackListView.addOnScrollListener(new ScrollRefreshListener(
                UserFragment.this, refreshLayout));

        final View loadingProgressBar = rootView.findViewById(R.id.loading_progress_bar);
        final View errorTooltip = rootView.findViewById(R.id.error_tooltip);
        final View emptyTooltip;

        // On the user's own profile the empty-list tooltip is the clickable one with
        // EmptyTooltipClickListener; visitors get a separate tooltip view with no listener.
        if (userId == UserProfile.getSavedUserId(getContext())) {
            emptyTooltip = rootView.findViewById(R.id.empty_tooltip_self);
            emptyTooltip.setOnClickListener(new EmptyTooltipClickListener(this));
        } else {
            emptyTooltip = rootView.findViewById(R.id.empty_tooltip_visitor);
        }

        // A JSONException is only logged, leaving the request without user_id; the same request
        // object is then used by both the first fetch and RefreshListener.
        JSONObject request = new JSONObject();
        try {
            request.put("user_id", userId);
        } catch (JSONException ex) {
            Log.d(UserActivity.class.getName(), ex.toString());
        }
        // The progress bar and the empty and error tooltips are handed to the fetch; this fragment
        // does not toggle them itself.
        FetchUserTrackList.execute(getContext(), request,
                null, loadingProgressBar, emptyTooltip, errorTooltip);
        UserFetcher.fetchUser(getContext(), userId);

        // Refreshing reuses the request built above, so it always targets the same user id.
        refreshLayout.setOnRefreshListener(new RefreshListener(
                this, request, refreshLayout, emptyTooltip, errorTooltip));
        return rootView;
    }

    /**
     * Handles results sent back to this fragment, including sign-in dialogs opened from track rows
     * with R.id.like or R.id.comment as the request code and follow actions with R.id.follow.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // On RESULT_OK a snackbar offers to open ChannelActivity, passing along all extras of
            // the returned intent; any other result code shows nothing.
            case 13: {
                if (resultCode == Activity.RESULT_OK) {
                    // Duration 0 is Snackbar.LENGTH_LONG.
                    Snackbar snackbar = Snackbar.make(
                            getView(), R.string.request_success,
                            0);
                    snackbar.setActionTextColor(getResources().getColor(R.color.lightBlue));
                    snackbar.setAction(
                            R.string.view_channel,
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Intent intent = new Intent(getActivity(), ChannelActivity.class);
                                    intent.putExtras(data.getExtras());
                                    startActivity(intent);
                                }
                            });
                    snackbar.show();
                }
            }
            break;
            // Finishes a like started before sign-in; it reads track_id from the result extras,
            // the key the like button put into the dialog arguments.
            case R.id.like: {
                Bundle extras = data.getExtras();
                int trackId = extras.getInt("track_id");
                TrackActions.setReaction(getContext(), trackId, 1);
            }
            break;

            // Finishes a follow started before sign-in, using followCallback from onCreateView.
            case R.id.follow: {
                Bundle extras = data.getExtras();
                long followeeUserId = extras.getLong("user_id");
                TrackActions.follow(getContext(), followeeUserId, followCallback);
            }
            break;

            // Reads back track_id and user_id, the same keys the comment listener in bindTrack
            // puts into the dialog arguments.
            case R.id.comment: {
                Bundle extras = data.getExtras();
                long userId = extras.getLong("user_id");
                int trackId = extras.getInt("track_id");
                TrackActions.showComments(getContext(), trackId, userId);
            }
            break;

            default:
                break;

        }
    }

    /**
     * Only the track loader's cursor is held by the adapter; the profile data was copied into a
     * Bundle, so resetting loader 0 leaves nothing to release.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        if (loader.getId() == 1) {
            adapter.changeCursor((Cursor)null);
        }
    }

    /**
     * Loader 0 feeds the header and toolbar title from the first user row; loader 1 swaps in the
     * track cursor.
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {

        // An empty or missing user row returns early, leaving the header unbound and the toolbar
        // title unchanged until a later load brings a row.
        if (loader.getId() == 0) {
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

            // The "following" key is written only when the column is not null; bindFooter uses
            // containsKey to decide whether to touch the follow buttons at all.
            if (!data.isNull(4)) {
                profile.putInt("following", data.getInt(4));
            }

            // The three counts are all-or-nothing: if any is null none is written, and bindFooter
            // then leaves all three count views as they were.
            if (!data.isNull(5)
                    && !data.isNull(6)
                    && !data.isNull(7)) {
                // Values are read with getInt and widened to long, because bindFooter reads them
                // back with getLong.
                profile.putLong("followers_count", data.getInt(5));
                profile.putLong("following_count", data.getInt(6));
                profile.putLong("subscription_count", data.getInt(7));
            }
            // setProfile stores the Bundle and redraws only row 0.
            adapter.setProfile(profile);
            // The share action later reads this title back as the user's name.
            toolbar.setTitle(
                    String.format("%s %s",
                    data.getString(1),
                    data.getString(2)));

        } else if (loader.getId() == 1) {
            adapter.changeCursor(data);
        }
    }

    /**
     * Builds the callback handed to TrackActions.follow, giving it this fragment and the context.
     */
    FollowManager.FollowCallback createFollowCallback(Context context) {
        return new FollowCallbackImpl(this, context);
    }

    /**
     * Loaders start here, after onCreateView, because onCreateLoader reads userId and
     * onLoadFinished uses adapter and toolbar, all of which onCreateView sets.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initLoader keeps an existing loader with the same id, such as after a configuration
        // change, rather than starting a new one.
        LoaderManager.getInstance(this).initLoader(0, null, this);
        LoaderManager.getInstance(this).initLoader(1, null, this);
    }

    /**
     * Up closes the hosting activity; the share item sends a profile link; any other item goes to
     * the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();

        switch(id) {

            // Respond to a click on the "Up" arrow button in the app bar
            case android.R.id.home:
                getActivity().finish();
                return true;

            // Builds a profile link from the toolbar title and userId. For a title of "first last"
            // and userId 42 the text starts with the web URL resource followed by
            // "/user/first-last-42", then two newlines and the share message.
            case R.id.whatsapp_share: {
                androidx.appcompat.app.ActionBar actionBar = ((AppCompatActivity)getActivity()).getSupportActionBar();
                // Stays empty when there is no support action bar, giving a link path such as
                // "/user/-42".
                String userName = "";
                if (actionBar != null) {
                    Object title = actionBar.getTitle();
                    userName = String.valueOf(title);
                }
                String subject = String.format("%s | %s", userName,
                        getResources().getString(R.string.app_share_tag_line));
                // Spaces in the name become hyphens so the name forms a single path segment.
                String text = String.format(
                        Locale.getDefault(),
                        "%s/user/%s-%d\n\n%s",
                        getResources().getString(R.string.obnonex_web_url),
                        userName.replace(' ', '-'), userId,
                        getResources().getString(R.string.share_users));

                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
                shareIntent.putExtra(Intent.EXTRA_TEXT, text);
                // The intent first targets the package named by R.string.whatsapp_package_name;
                // when no activity for it is found, the package is cleared and ShareHelper shares
                // the same intent with no fixed target.
                shareIntent.setPackage(
                        getResources().getString(R.string.whatsapp_package_name));
                try {
                    startActivity(shareIntent);
                } catch (ActivityNotFoundException ex) {
                    shareIntent.setPackage(null);
                    ShareHelper shareHelper = new ShareHelper(getContext());
                    shareHelper.share(shareIntent);
                }
                // The share is logged to Firebase Analytics and to AppEventLogger whichever branch
                // handled the intent.
                FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(getContext());
                firebaseAnalytics.logEvent(AnalyticsEvents.SHARE, null);

                Map<String, Object> eventAttributes = new HashMap<>();
                eventAttributes.put("button", "user_profile_share");
                eventAttributes.put("fragment", UserFragment.class.getSimpleName());

                AppEventLogger.sendAppEvent(getContext(), 2, 2,
                        eventAttributes);
                return true;
            }

            default:
                    break;

        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Without setHasOptionsMenu(true) the fragment would not receive onOptionsItemSelected for the
     * toolbar items.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    /**
     * Both loaders filter on the userId field, which must already be set.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        if (id == 0) {
            // Loader 0: the single user row, with columns in userProjection order.
            return new CursorLoader(getContext(), ObnonexContract.User.CONTENT_URI,
                    userProjection, "user_id = ?",
                    new String[]{Long.toString(userId)}, null);
        } else if (id == 1) {
            // Loader 1: the user's tracks, newest upload first, with columns in trackProjection
            // order.
            return new CursorLoader(
                    getContext(),
                    ObnonexContract.Track.buildUserTrackUri(),
                    trackProjection,
                    "Track.user_id = ?",
                    new String[]{Long.toString(userId)},
                    "Track.upload_ts DESC");
        }
        // Any id other than 0 or 1 gets no loader.
        return null;
    }

    /**
     * Combines one profile header row with the track rows from the loader cursor. The header is
     * bound from a Bundle at position 0 through the base class's footer hooks; track rows are
     * bound from the cursor.
     */
    class ProfileAdapter extends CursorRecyclerAdapter<RecyclerView.ViewHolder> {

        ProfileAdapter(Context context, Cursor cursor) {
            super(context, cursor);
        }

        /**
         * Null until loader 0 delivers a row; until then the header row is left unbound by
         * onBindViewHolder.
         */
        private Bundle profile;

        /**
         * Gives code that holds the adapter, such as the follow click listeners built with it, a
         * way to reach the enclosing fragment.
         */
        UserFragment fragment() {
            return UserFragment.this;
        }

        /** The header row (position 0) is bound from this profile once it is set. */
        void setProfile(Bundle profile) {
            this.profile = profile;
            notifyItemChanged(0);
        }

        /**
         * Runs the base binding first, then binds the header whenever position 0 is bound and a
         * profile is present.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            super.onBindViewHolder(viewHolder, position);
            if (position == 0 && profile != null) {
                bindFooter(viewHolder, profile);
            }
        }

        /**
         * Every cursor row is bound as a track, so the base class must hand only track view
         * holders to this method.
         */
        @Override
        public void bindCursorView(RecyclerView.ViewHolder viewHolder,
                                   Cursor cursor) {
            TrackViewHolder trackViewHolder =
                    (TrackViewHolder)viewHolder;
            trackViewHolder.bindTrack(cursor);
        }

        /**
         * Fills the header from the profile Bundle: picture, follow buttons, counts, bio and click
         * targets for the follower, following and subscription lists.
         */
        @Override
        public void bindFooter(RecyclerView.ViewHolder viewHolder,
                                Bundle profile) {
            ProfileViewHolder vh = (ProfileViewHolder) viewHolder;
            String bio = profile.getString("bio");

            ImageLoader.loadImageInto(UserFragment.this.getContext(),
                    profile.getString("picture"),
                    vh.pictureView);

            // Only touched when the follow state was loaded. Signed-out viewers always see the
            // follow button.
            if (profile.containsKey("following")) {
                boolean isSignedIn = UserProfile.isLoggedIn(UserFragment.this.getContext());
                if (isSignedIn) {
                    int followState = profile.getInt("following");

                    // States 1 and -1 show the following button, disabled for -1; any other state
                    // shows the follow button, disabled for -2. For example, state 0 shows an
                    // enabled follow button.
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

            // Listeners are set on both buttons on every bind, whichever of them is visible.
            vh.followButton.setOnClickListener(new FollowClickListener(this));

            final String userFullName = String.format(
                    "%s %s",
                    profile.getString("first_name"),
                    profile.getString("last_name"));

            vh.followingButton.setOnClickListener(new FollowingClickListener(this, userFullName));

            // Checks all three keys because onLoadFinished writes them together or not at all.
            if (profile.containsKey("followers_count")
                    && profile.containsKey("following_count")
                    && profile.containsKey("subscription_count")) {
                vh.followersCountView.setText(
                        AppUtils.formatCount(
                                profile.getLong("followers_count")));
                vh.followingCountView.setText(
                        AppUtils.formatCount(
                                profile.getLong("following_count")));
                vh.subscriptionCountView.setText(
                        AppUtils.formatCount(
                                profile.getLong("subscription_count")));
            }

            // Each of the three info areas opens a list screen for this profile's userId.
            // FLAG_ACTIVITY_CLEAR_TOP reuses an existing instance of that activity in the task and
            // removes the activities above it.
            vh.subscriptionInfo.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(
                                    UserFragment.this.getContext(),
                                    SubscribedChannelListActivity.class);
                            intent.putExtra(
                                    SubscribedChannelListActivity.USER_ID_EXTRA,
                                    UserFragment.this.userId);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            UserFragment.this.startActivity(intent);
                        }
                    });

            vh.followersInfo.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(
                                    UserFragment.this.getContext(),
                                    FollowerProfileListActivity.class);
                            intent.putExtra(
                                    FollowerProfileListActivity.EXTRA_USER_ID,
                                    UserFragment.this.userId);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            UserFragment.this.startActivity(intent);
                        }
                    });

            vh.followingInfo.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(
                                    UserFragment.this.getContext(),
                                    FolloweeProfileListActivity.class);
                            intent.putExtra(
                                    FollowerProfileListActivity.EXTRA_USER_ID,
                                    UserFragment.this.userId);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            UserFragment.this.startActivity(intent);
                        }
                    });

            // Runs after the follow-state block so that on the user's own profile both follow
            // buttons are hidden whatever state was loaded, and the more button opens
            // ProfilePopupMenu with request_edit_menu instead.
            if (UserFragment.this.userId == UserProfile.getSavedUserId(UserFragment.this.getContext())) {
                vh.followButton.setVisibility(View.GONE);
                vh.followingButton.setVisibility(View.GONE);
                vh.moreButton.setVisibility(View.VISIBLE);
                vh.moreButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ProfilePopupMenu menu = new ProfilePopupMenu(
                                UserFragment.this, R.menu.request_edit_menu,
                                vh.moreButton);
                        menu.show();
                    }
                });
            }

            // The bio line is hidden when the text is empty, so the header collapses instead of
            // leaving a blank line.
            vh.bioView.setText(bio);
            vh.bioView.setVisibility(bio.length() > 0 ? View.VISIBLE : View.GONE);
        }

        /**
         * View type 0 gets the profile header layout; every other type gets a track row.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            RecyclerView.ViewHolder viewHolder;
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

        /**
         * Tells the base adapter there is one extra row besides the cursor rows; this class binds
         * that row through bindFooter.
         */
        @Override
        protected boolean hasFooter() {
            return true;
        }

        /**
         * Caches the header's views once per inflated layout so bindFooter does no lookups.
         */
        class ProfileViewHolder extends RecyclerView.ViewHolder {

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
         * Caches one track row's views, including the like and unlike pair of which only one is
         * visible, and the overlay shown over tracks whose state is not 0.
         */
        class TrackViewHolder extends RecyclerView.ViewHolder {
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

            /**
             * Binds one track row from the cursor's current position, reading columns by
             * trackProjection index and wiring every button of the row. The row's Track object is
             * captured by the share and menu listeners.
             */
            public void bindTrack(Cursor cursor) {
                final int trackId = cursor.getInt(1);
                String title = cursor.getString(3);
                String tags = cursor.getString(4);
                String audioUrl = cursor.getString(5);
                // Duration is in milliseconds, as the formatting below assumes.
                long durationMillis = cursor.getInt(6);
                final int state = cursor.getInt(7);
                int reactionType = cursor.getInt(15);
                long playsCount = cursor.getLong(8);
                long commentsCount = cursor.getLong(9);
                long likeCount = cursor.getLong(16);
                // upload_ts is in seconds; it is multiplied by 1000 before being handed to
                // DateUtils.
                long uploadTs = cursor.getInt(10);
                Long userId = cursor.getLong(2);
                int playlistState = cursor.getInt(14);
                String videoUrl = cursor.getString(17);
                String userName = String.format("%s %s", cursor.getString(11), cursor.getString(12));
                int sharesCount = cursor.getInt(18);
                final Track item = new Track(
                        trackId, null, userId, title, audioUrl,
                        durationMillis, videoUrl, userName);

                // Playlist state 0 shows the play image, and only that view gets the play
                // listener; any other value shows the audio image.
                boolean isPure = playlistState == 0;
                playImageView.setVisibility(
                        isPure ? View.VISIBLE : View.GONE);
                audioImageView.setVisibility(
                        !isPure ? View.VISIBLE : View.GONE);
                playImageView.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // State 0 logs the tap and plays the whole playable list from this
                                // track; state 1 shows a toast; any other state does nothing.
                                if (state == 0) {
                                    Map<String, Object> eventAttributes = new HashMap<>();

                                    eventAttributes.put("button", "play_button");
                                    eventAttributes.put("fragment", "UserFragment");
                                    eventAttributes.put("activity", UserFragment.this.getActivity().getClass().getSimpleName());

                                    AppEventLogger.sendAppEvent(
                                            UserFragment.this.getContext(),
                                            2,
                                            2,
                                            eventAttributes);
                                    UserFragment.this.playFromTrack(trackId);
                                } else if (state == 1) {
                                    Toast.makeText(
                                            UserFragment.this.getContext(),
                                            R.string.track_in_processing_state,
                                            Toast.LENGTH_LONG).show();
                                }
                            }
                        });

                this.title.setText(title);
                tag.setText(tags);
                tag.setVisibility(
                        tags.length() > 0 ? View.VISIBLE : View.GONE);
                // Formats as minutes and zero-padded seconds: 185000 ms gives 3 minutes and 185 %
                // 60 = 5 seconds, shown as "3:05".
                duration.setText(String.format(
                        Locale.ENGLISH,
                        "%d:%02d",
                        TimeUnit.MILLISECONDS.toMinutes(durationMillis),
                        TimeUnit.MILLISECONDS.toSeconds(durationMillis) %
                                TimeUnit.MINUTES.toSeconds(1)));
                // Shows a relative time measured from the current clock, so the text changes only
                // when the row is bound again.
                this.uploadTime.setText(
                        DateUtils.getRelativeTimeSpanString(
                                uploadTs * 1000, System.currentTimeMillis(),
                                DateUtils.SECOND_IN_MILLIS,
                                DateUtils.FORMAT_ABBREV_RELATIVE));
                this.playsCount.setText(
                        AppUtils.formatCount(playsCount));
                // Zero-count areas are hidden with GONE, freeing their space in the row.
                playsInfo.setVisibility(playsCount > 0 ? View.VISIBLE : View.GONE);
                final Long followeeUserId = userId;

                // One listener serves both the comment count and the comment button. Signed-out
                // users get AuthDialogFragment targeted at this fragment with request code
                // R.id.comment, so onActivityResult can open comments after sign-in.
                View.OnClickListener li = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (UserProfile.isLoggedIn(UserFragment.this.getContext())) {
                            TrackActions.showComments(UserFragment.this.getContext(), trackId, followeeUserId.longValue());
                        } else {
                            AuthDialogFragment dialogFragment = new AuthDialogFragment();
                            Bundle args = new Bundle();
                            args.putInt("track_id", trackId);
                            args.putLong("user_id", followeeUserId);
                            args.putString("title",
                                    UserFragment.this.getString(R.string.signin_comment_message));
                            dialogFragment.setArguments(args);
                            dialogFragment.setTargetFragment(UserFragment.this, R.id.comment);
                            dialogFragment.show(UserFragment.this.getParentFragmentManager(), "AUTH_TAG");
                        }
                    }
                };

                this.commentsCount.setText(AppUtils.formatCount(commentsCount));
                commentsInfo.setVisibility(commentsCount > 0 ? View.VISIBLE : View.GONE);
                commentsInfo.setOnClickListener(li);
                commentButton.setOnClickListener(li);

                likesCount.setText(AppUtils.formatCount(likeCount));
                likesInfo.setVisibility(likeCount > 0 ? View.VISIBLE : View.GONE);
                likesInfo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(
                                UserFragment.this.getContext(),
                                ReactionProfileListActivity.class);
                        intent.putExtra(
                                ReactionProfileListActivity.EXTRA_TRACK_ID,
                                (long)trackId);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        UserFragment.this.startActivity(intent);
                    }
                });

                // Reaction 1 or -2 shows the unlike button, disabled for -2; any other value shows
                // the like button, disabled for -1.
                if (reactionType == 1 || reactionType == -2) {
                    likeButton.setVisibility(View.GONE);
                    unlikeButton.setVisibility(View.VISIBLE);

                    unlikeButton.setEnabled(reactionType != -2);

                } else {
                    likeButton.setVisibility(View.VISIBLE);
                    unlikeButton.setVisibility(View.GONE);

                    likeButton.setEnabled(reactionType != -1);

                }

                // Signed in, a like is sent at once; otherwise the sign-in dialog carries track_id
                // and the R.id.like request code so onActivityResult can apply the like
                // afterwards.
                likeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (UserProfile.isLoggedIn(UserFragment.this.getContext())) {
                            TrackActions.setReaction(UserFragment.this.getContext(), trackId, 1);
                        } else {
                            AuthDialogFragment dialogFragment = new AuthDialogFragment();
                            Bundle args = new Bundle();
                            args.putInt("track_id", trackId);
                            args.putString("title",
                                    UserFragment.this.getString(R.string.signin_like_message));
                            dialogFragment.setArguments(args);
                            dialogFragment.setTargetFragment(UserFragment.this, R.id.like);
                            dialogFragment.show(UserFragment.this.getParentFragmentManager(), "AUTH_TAG");
                        }
                    }
                });

                // Removing a reaction sets it to 0 without a sign-in check.
                unlikeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        TrackActions.setReaction(UserFragment.this.getContext(), trackId, 0);
                    }
                });

                // Delegates sharing to the Track built from this row, with the hosting activity.
                shareButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        item.share(UserFragment.this.getActivity());
                    }
                });

                // Any non-zero state covers the row with the in-process overlay.
                inProcessOverlay.setVisibility(
                        state != 0 ? View.VISIBLE : View.GONE);
                menuButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        final TrackPopupMenu menu = new TrackPopupMenu(
                                UserFragment.this, R.menu.user_track_menu, menuButton, item, false);
                        // When the track's owner is the signed-in user, the delete, edit-title and
                        // move items of the popup menu are made visible.
                        if (followeeUserId == UserProfile.getSavedUserId(UserFragment.this.getContext())) {
                            menu.getMenu().findItem(R.id.delete).setVisible(true);
                            menu.getMenu().findItem(R.id.edit_title).setVisible(true);
                            menu.getMenu().findItem(R.id.move_track).setVisible(true);
                        }
                        menu.show();
                    }
                });

                // Unlike the other counters, the shares area uses INVISIBLE, so it keeps its space
                // in the row when the count is zero or below.
                sharesInfo.setVisibility(sharesCount <= 0 ? View.INVISIBLE : View.VISIBLE);
                this.sharesCount.setText(AppUtils.formatCount(sharesCount));
            }
        }
    }
}
