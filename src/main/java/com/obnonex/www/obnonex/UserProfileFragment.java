/*
 * Shows one user's profile as a single RecyclerView list: fixed header rows (profile header,
 * membership or coins card, and a referral card when the remote flag is on), then the user's paged
 * tracks, then an optional trailing load-state row. ChannelViewModel supplies the paged list,
 * network state and refresh state. Room observers supply the user row and the coin balance, and
 * each change rebinds the matching header row. A MediaController connects asynchronously to
 * MediaPlayerService; track rows attach it to their inline player once it is set. Follow, like and
 * comment actions either run directly or first open a sign-in dialog whose request code returns
 * through onActivityResult.
 */
package com.obnonex.www.obnonex;

import refresh.RefreshViewModel;

import app.analytics.AppEventLogger;
import app.channels.ChannelFetcher;
import app.profile.FollowManager;
import app.profile.ProfileView;
import app.profile.UserFetcher;
import app.profile.UserProfile;
import app.track.ChannelViewModel;
import app.track.ChannelViewModelFactory;
import app.track.DiffAdapter;
import app.track.TrackAction;
import app.track.TrackDiffCallback;
import app.track.TrackListItem;
import app.track.TrackPopupMenu;
import app.track.TrackViewHolder;

import androidx.media3.common.Player;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.media3.session.MediaController;
import androidx.media3.session.SessionToken;
import androidx.media3.ui.LegacyPlayerControlView;
import androidx.palette.graphics.Palette;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.material.snackbar.Snackbar;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.MoreExecutors;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.obnonex.www.obnonex.data.ObnonexContract;
import com.obnonex.www.obnonex.data.Track;
import com.obnonex.www.obnonex.data.User;
import com.obnonex.www.obnonex.db.ObnonexDatabase;
import com.obnonex.www.obnonex.player.MediaPlayerService;
import com.obnonex.www.obnonex.util.AppUtils;
import com.obnonex.www.obnonex.util.ColorUtils;
import com.obnonex.www.obnonex.util.FirebaseHelper;
import com.obnonex.www.obnonex.util.IntentUtils;
import com.obnonex.www.obnonex.util.LoadState;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class UserProfileFragment extends Fragment {
    /**
     * Created in onCreateView with a factory keyed by userId; the load-state row's retry button
     * and the swipe-to-refresh gesture both reach the feed through this model.
     */
    ChannelViewModel viewModel;
    private final int spanCount = 2;
    /**
     * Profile being shown: the non-zero "user_id" argument if present, otherwise the saved
     * signed-in user's id, so a fragment with no arguments shows the user's own profile.
     */
    private Long userId;
    /**
     * Built in onCreateView before the adapter exists, so follow and unfollow clicks in the header
     * and request code 112 in onActivityResult all share one callback object.
     */
    private FollowManager.FollowCallback followCallbacks;
    /**
     * Holds the followers count of the last bound user, or 0 when it is null, and is handed to the
     * options sheet under BLOCKING_KEY.
     */
    private int followingState;
    /**
     * Pending connection to MediaPlayerService's session; it is created in onCreateView and
     * released in onDestroyView.
     */
    ListenableFuture<MediaController> controllerFuture;
    /**
     * Null until the controller future completes, and track rows check for null before attaching
     * it to their player view.
     */
    public MediaController mediaController;
    /**
     * Kept so onResume can hand the same toolbar back to the activity as its support action bar.
     */
    private Toolbar toolbar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this flag the fragment's onCreateOptionsMenu would never be called, so the
        // profile overflow items would not appear.
        setHasOptionsMenu(true);
    }

    /**
     * Drives the swipe spinner from the refresh state only; the spinner runs while LOADING and
     * stops for any other state.
     */
    private static void updateRefreshState(
            SwipeRefreshLayout refreshLayout,
            RecyclerView recyclerView,
            LoadState networkState
    ) {
        refreshLayout.setRefreshing(networkState == LoadState.LOADING);
        // Once a refresh has finished, the list jumps back to the top so the newest tracks and the
        // header are in view.
        if (networkState == LoadState.LOADED) {
            recyclerView.scrollToPosition(0);
        }
    }

    private void setToolbar(Toolbar toolbar) {
        // Returns early when detached, because setSupportActionBar needs a live AppCompatActivity.
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        if (activity == null) {
            return;
        }
        activity.setSupportActionBar(toolbar);
        // The up arrow is shown only when hosted in UserActivity; other hosts keep their own
        // navigation.
        if (activity instanceof UserActivity) {
            activity
                    .getSupportActionBar()
                    .setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * Each position maps to one view type, and the view type is the layout resource id itself, so
     * onCreateViewHolder and onBindViewHolder both switch on R.layout values. Track positions are
     * offset by getHeaderCount(): with the referral card on there are three headers, so position 3
     * reads list item 0; with it off there are two, so position 2 reads item 0.
     */
    private class UserFeedAdapter extends DiffAdapter {

        /**
         * Latest network state from the view model; null before the first emission, which counts
         * as no status row.
         */
        private LoadState loadState;
        private User userData;
        /**
         * Coin balance from the database observer, shown in the coins card; despite the name it is
         * fed by getBalance().
         */
        private int followTotal;
        /**
         * The three header slots are fixed; the referral slot at index 2 is used only while the
         * remote config flag is true.
         */
        int headerIndex = 0;
        int membershipIndex = 1;
        int referralIndex = 2;

        // A trailing status row is shown while the list is not fully loaded.
        private boolean hasStatusRow() {
            return loadState != null && loadState != LoadState.LOADED;
        }

        private boolean isCurrentUser() {
            // True only when a subscription is saved and the shown profile belongs to the saved
            // user; a saved id alone is not enough.
            return UserProfile.getSavedSubscription(getContext()) != null &&
                    userId.compareTo(UserProfile.getSavedUserId(getContext())) == 0;
        }

        private void setFollowTotal(int newFollowTotal) {
            // Only the membership row is rebound, so the header and track rows keep their state
            // when the balance changes.
            followTotal = newFollowTotal;
            notifyItemChanged(membershipIndex);
        }

        private void setUserData(User newUserData) {
            // Only the header row is rebound; the user observer may fire many times, for example
            // after each follow state write.
            userData = newUserData;
            notifyItemChanged(headerIndex);
        }

        UserFeedAdapter() {
            super(new TrackDiffCallback());
        }

        @Override
        public int getHeaderCount() {
            // The flag is read from FirebaseRemoteConfig on every call, so a config value that
            // changes while the list is visible changes the header count and shifts every track
            // position by one.
            return 2 + (isSignupReferralEnabled() ? 1 : 0);
        }

        @Override
        public int getItemCount() {
            // Total is list size plus headers plus one status row while loading; with 10 tracks, 3
            // headers and a LOADING state that is 14, and the status row sits at position 13.
            return super.getItemCount() + (hasStatusRow() ? 1 : 0) + getHeaderCount();
        }

        @Override
        public int getItemViewType(int position) {
            // Checks run in order, so header slots win over the status row and a track's type is
            // checked last; a track of type 2 uses the feed layout and any other track, or a null
            // placeholder from the paged list, uses the player layout.
            if (position == headerIndex) {
                return R.layout.track_item_user_detail_header;
            } else if (position == membershipIndex) {
                return R.layout.track_item_user_membership;
            } else if (isSignupReferralEnabled() && position == referralIndex) {
                return R.layout.fragment_item_referral_card;
            } else if (hasStatusRow() && position == getItemCount() - 1) {
                return R.layout.network_state_item;
            } else if (getItem(position - getHeaderCount()) != null
                    && ((TrackListItem) getItem(position - getHeaderCount())).getTrack().getType() == 2) {
                return R.layout.track_item_feed;
            } else {
                return R.layout.track_item_player;
            }
        }

        public boolean isSignupReferralEnabled() {
            return FirebaseRemoteConfig.getInstance().getBoolean("signup_referral_card_enabled");
        }

        // Adds, removes or refreshes the trailing status row after a state change.
        public void setLoadState(LoadState newLoadState) {
            LoadState oldLoadState = loadState;
            boolean hadStatusRow = hasStatusRow();
            this.loadState = newLoadState;
            boolean hasStatusRow = hasStatusRow();
            // Both counts are read after the new state is stored: on removal the count no longer
            // includes the row, so it equals the removed row's old index; on insertion count minus
            // one is the new row's index. With 10 tracks and 2 headers, going from LOADING to
            // LOADED removes position 12, and going back inserts position 12.
            int before = getItemCount();
            int after = getItemCount() - 1;
            // Three cases: the row appears, disappears, or stays but changes, for example from
            // RUNNING to FAILED, which only needs a rebind of that last row.
            if (hadStatusRow != hasStatusRow) {
                if (hadStatusRow) {
                    notifyItemRemoved(before);
                } else {
                    notifyItemInserted(after);
                }
            } else if (hasStatusRow && oldLoadState != loadState) {
                notifyItemChanged(after);
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Each branch casts to the holder that onCreateViewHolder built for the same layout
            // id; keep the two methods in step when adding a row type.
            if (getItemViewType(position) == R.layout.track_item_user_detail_header) {
                ((UserHeaderViewHolder) holder).bindUserHeader(userData);
            } else if (getItemViewType(position) == R.layout.track_item_user_membership) {
                ((MembershipViewHolder) holder).bindSignupCard();
            } else if (getItemViewType(position) == R.layout.track_item_feed) {
                ((TrackViewHolder) holder).bind((TrackListItem) getItem(position - getHeaderCount()));
            }
            else if (getItemViewType(position) == R.layout.network_state_item) {
                ((LoadStateViewHolder) holder).bindLoadState(loadState);
            } else if (getItemViewType(position) == R.layout.fragment_item_referral_card) {
                ((ReferralCardViewHolder) holder).bind();
            } else {
                ((PlayerTrackViewHolder) holder).bindTrack((TrackListItem) getItem(position - getHeaderCount()));
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Each view type inflates its own layout without attaching it, which RecyclerView
            // requires since it adds the view itself.
            if (viewType == R.layout.track_item_user_detail_header) {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.track_item_user_detail_header, parent, false);
                return new UserHeaderViewHolder(view);
            }
            if (viewType == R.layout.track_item_user_membership) {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.track_item_user_membership, parent, false);
                return new MembershipViewHolder(view);
            }
            if (viewType == R.layout.track_item_feed) {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.track_item_feed, parent, false);
                // Feed-type tracks use the shared TrackViewHolder and reach back into this
                // fragment through profileView.
                return new TrackViewHolder(view, parent.getContext(), profileView);
            }
            if (viewType == R.layout.network_state_item) {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.network_state_item, parent, false);
                return new LoadStateViewHolder(view);
            }
            if (viewType == R.layout.fragment_item_referral_card) {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.fragment_item_referral_card, parent, false);
                // The referral card is given the fragment's context rather than the parent view's.
                return new ReferralCardViewHolder(getContext(), view);
            }
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.track_item_player, parent, false);
            return new PlayerTrackViewHolder(view);
        }

        /**
         * Bridge handed to TrackViewHolder so feed rows can use the fragment's controller, dialogs
         * and queue without holding the fragment directly.
         */
        ProfileView profileView = new ProfileView() {
            @Override
            public Player getBinding() {
                // May return null before the controller future completes.
                return mediaController;
            }

            @Override
            public void setTabIndex(int trackId) {

                Bundle arguments = new Bundle();
                arguments.putLong(TrackDialogFragment.TRACK_ID, (long) trackId);
                TrackDialogFragment dialogFragment = new TrackDialogFragment();
                dialogFragment.setArguments(arguments);
                dialogFragment.show(getParentFragmentManager(), TrackDialogFragment.class.getSimpleName());
            }

            @Override
            public void showMessage(int trackId, String title, int requestCode) {
                SignInDialogFragment dialogFragment = new SignInDialogFragment();
                Bundle args = new Bundle();
                args.putInt("track_id", trackId);
                args.putString("title", title);
                dialogFragment.setArguments(args);
                dialogFragment.setTargetFragment(UserProfileFragment.this, requestCode);
                dialogFragment.show(getParentFragmentManager(), "AUTH_TAG");
            }

            @Override
            public void bindButton(ImageButton button, TrackAction action) {
                PopupMenu popupMenu =
                        new TrackPopupMenu(
                                UserProfileFragment.this,
                                R.menu.track_more_menu,
                                button,
                                action
                        );
                popupMenu.getMenu().findItem(R.id.action_edit).setVisible(true);
                popupMenu.getMenu().findItem(R.id.action_delete).setVisible(true);
                popupMenu.show();            }

            @Override
            public void setLoading(int position) {
                enqueueActivities(position, getCurrentList());
            }

        };

        /**
         * Trailing row for the paged feed: a spinner while a load runs and a retry button when it
         * fails.
         */
        class LoadStateViewHolder extends RecyclerView.ViewHolder {
            View loadingView;
            View retryView;
            LoadStateViewHolder(View itemView) {
                super(itemView);
                loadingView =itemView.findViewById(R.id.loading_view);
                retryView =itemView.findViewById(R.id.retry_button);
            }

            public void bindLoadState(LoadState loadState) {
                // Visibility follows the state's status kind; any other status hides both views.
                loadingView.setVisibility(loadState.getStatus() == LoadState.StateKind.RUNNING ? View.VISIBLE : View.GONE);
                retryView.setVisibility(loadState.getStatus() == LoadState.StateKind.FAILED ? View.VISIBLE : View.GONE);
                // The listener is set on every bind; retry goes to the view model, which repeats
                // the failed page request.
                retryView.setOnClickListener(view -> retryLoad(view));
            }
            private void retryLoad(View view ) {
                viewModel.retry();
            }


        }
        /**
         * Top row with the avatar, follow or following button, counters, bio and links to
         * follower, followee and channel lists. It binds from the adapter's userData and does
         * nothing until the first user row arrives.
         */
        class UserHeaderViewHolder extends RecyclerView.ViewHolder {
            ImageView backgroundImage;
            ImageView coverImage;
            Button followButton;
            Button followingButton;
            TextView friendsCount;
            TextView sessionsCount;
            TextView levelCount;
            TextView bioText;
            View followersRow;
            View followeesRow;
            View subscribedChannelsRow;

            UserHeaderViewHolder(View v) {
                super(v);

                coverImage = (ImageView) v.findViewById(R.id.featured_artwork_image);
                backgroundImage = (ImageView) v.findViewById(R.id.artwork_background_image);
                followButton = (Button) v.findViewById(R.id.follow_button);
                followingButton = (Button) v.findViewById(R.id.following_button);
                friendsCount = (TextView) v.findViewById(R.id.friend_text);
                sessionsCount = (TextView) v.findViewById(R.id.session_text);
                levelCount = (TextView) v.findViewById(R.id.tv_level);
                bioText = (TextView) v.findViewById(R.id.textViewBio);
                followersRow = v.findViewById(R.id.followers_container);
                followeesRow = v.findViewById(R.id.followees_container);
                subscribedChannelsRow = v.findViewById(R.id.tv_channels_container);


            }

            private void openSubscribedChannels(View v ) {
                // Each list screen receives the profile's userId; CLEAR_TOP reuses an existing
                // instance of that activity on the back stack instead of stacking another.
                Intent intent = new Intent(getContext(), SubscribedChannelListActivity.class);
                intent.putExtra(SubscribedChannelListActivity.USER_ID_EXTRA, userId);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }

            private void openFollowers(View v ) {
                Intent intent = new Intent(getContext(), FollowerProfileListActivity.class);
                intent.putExtra(FollowerProfileListActivity.USER_ID, userId);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }

            private void openFollowees(View v ) {
                Intent intent = new Intent(getContext(), FolloweeProfileListActivity.class);
                // The followee screen is given its id under FollowerProfileListActivity's USER_ID
                // key.
                intent.putExtra(FollowerProfileListActivity.USER_ID, userId);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }

            void bindUserHeader(User userData) {
                if (userData == null) {
                    return;
                }
                String coverImageUrl = userData.getPicture();
                String userDescription = userData.getBio();
                // The avatar falls back to the mic drawable while loading or on error; on success
                // it is rounded and its palette tints the background image with a bottom-to-top
                // gradient.
                Glide.with(getContext())
                        .asBitmap()
                        .load(coverImageUrl)
                        .placeholder(R.drawable.ic_pink_mic)
                        .error(R.drawable.ic_pink_mic)
                        .into(new BitmapImageViewTarget(coverImage) {
                                  @Override
                                  public void onResourceReady(Bitmap bitmap, Transition transition) {
                                      coverImage.setImageDrawable(AppUtils.toRoundedDrawable(UserProfileFragment.this.getContext(), bitmap));
                                      Palette.from(bitmap).generate(palette -> ColorUtils.applyGradient(palette, backgroundImage, GradientDrawable.Orientation.BOTTOM_TOP));
                                  }
                              }
                        );
                // The full name becomes the accessibility label for both images; Locale.ENGLISH
                // keeps the format stable across device locales.
                coverImage.setContentDescription(
                        String.format(
                                Locale.ENGLISH,
                                "%s %s",
                                userData.getFirstName(),
                                userData.getLastName()
                        )
                );
                backgroundImage.setContentDescription(
                        String.format(
                                Locale.ENGLISH,
                                "%s %s",
                                userData.getFirstName(),
                                userData.getLastName()
                        )
                );

                // Following state rules when signed in: 1 and -1 show the following button, with
                // -1 disabled; every other value shows the follow button, with -2 disabled. Signed
                // out, the follow button always shows. With a null state the buttons keep whatever
                // the recycled view last had.
                if (userData.getFollowing() != null) {

                    if (UserProfile.isLoggedIn(getContext())) {
                        if (userData.getFollowing() == 1 ||
                            userData.getFollowing() == -1) {
                            followingButton.setVisibility(View.VISIBLE);
                            followButton.setVisibility(View.GONE);
                            if (userData.getFollowing() == -1) {
                                followingButton.setEnabled(false);
                            } else {
                                followingButton.setEnabled(true);
                            }
                        } else {
                            followButton.setVisibility(View.VISIBLE);
                            followingButton.setVisibility(View.GONE);
                            if (userData.getFollowing() == -2) {
                                followButton.setEnabled(false);
                            } else {
                                followButton.setEnabled(true);

                            }                        }
                    } else {
                        followingButton.setVisibility(View.GONE);
                        followButton.setVisibility(View.VISIBLE);
                    }

                }
                // Signed-in users follow at once; others get a sign-in dialog with request code
                // 112, and onActivityResult then follows the user_id passed in the dialog
                // arguments.
                followButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (UserProfile.isLoggedIn(getContext())) {
                            IntentUtils.followUser(getContext(), userId, followCallbacks);

                        } else {
                            SignInDialogFragment dialogFragment = new SignInDialogFragment();
                            Bundle args = new Bundle();
                            args.putLong("user_id", userId);
                            args.putString("title",getString(R.string.follow_signin_prompt));
                            dialogFragment.setArguments(args);
                            dialogFragment.setTargetFragment(UserProfileFragment.this, 112);
                            dialogFragment.show(getParentFragmentManager(), "AUTH_TAG");
                            }

                        }

                });
                String displayName = String.format("%s %s", userData.getFirstName(), userData.getLastName());
                // Unfollowing asks for confirmation first; the prompt is HTML so the name can be
                // styled, and only the positive button calls FollowManager.
                followingButton.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogTheme);

                                alertDialogBuilder
                                        .setMessage(Html.fromHtml(getResources().getString(R.string.unfollow_prompt, displayName)))
                                        .setNegativeButton(getResources().getString(R.string.no_action), (dialog, which) -> dismissDialog(dialog, which))
                                        .setPositiveButton(getResources().getString(R.string.yes_action), (dialog, which) -> onUnfollowConfirmed(dialog, which))
                                        .create()
                                        .show();
                            }

                            private void onUnfollowConfirmed(DialogInterface dialog, int which) {
                                FollowManager.unfollowUser(getContext(), userId, followCallbacks);
                            }

                            private void dismissDialog(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }
                );

                // The counters are written only when all three values are present, so a partial
                // user row leaves the previous numbers in place.
                if (userData.getFriends() != null &&
                        userData.getSessions() != null &&
                        userData.getLevel() != null) {
                    friendsCount.setText(AppUtils.formatCount(userData.getFriends()));
                    sessionsCount.setText(AppUtils.formatCount(userData.getSessions()));
                    levelCount.setText(AppUtils.formatCount(userData.getLevel()));
                }

                subscribedChannelsRow.setOnClickListener(this::openSubscribedChannels);

                followersRow.setOnClickListener(this::openFollowers);

                followeesRow.setOnClickListener(this::openFollowees);

                // On one's own profile both follow buttons are hidden; this runs after the state
                // rules above so it overrides them.
                if (userId.compareTo(UserProfile.getSavedUserId(getContext())) == 0) {
                    followButton.setVisibility(View.GONE);
                    followingButton.setVisibility(View.GONE);
                }
                bioText.setText(userDescription);
                // The bio row collapses when the text is empty.
                bioText.setVisibility(
                        userDescription.length() > 0 ? View.VISIBLE : View.GONE
                );

            }


        }
        /**
         * Second header row: a subscription card with its date, or a coins card with the balance,
         * or nothing.
         */
        class MembershipViewHolder extends RecyclerView.ViewHolder {

            TextView subscribedDateText;
            ConstraintLayout subscribedCard;
            ConstraintLayout coinsCard;
            TextView coinsText;
            TextView signupDateText;
            MembershipViewHolder(View v) {
                super(v);

                subscribedDateText = (TextView) v.findViewById(R.id.tv_subscribed_date);
                subscribedCard = (ConstraintLayout) v.findViewById(R.id.card_view_subscription);

                coinsCard = (ConstraintLayout) v.findViewById(R.id.card_view_coins);
                coinsText = (TextView) v.findViewById(R.id.tv_coins);
                signupDateText = (TextView) v.findViewById(R.id.tv_signup_date);

            }

            void bindSignupCard() {
                // Both cards start hidden so a recycled view never shows a stale card.
                subscribedCard.setVisibility(View.GONE);
                coinsCard.setVisibility(View.GONE);

                // Priority order: an active subscription wins, then the coins feature flag, then
                // the own-profile case, which shows the subscription card with the signup wording.
                if (UserProfile.isSubscribed(getContext())) {
                    subscribedCard.setVisibility(View.VISIBLE);
                    showMembershipDate();
                } else if(FirebaseHelper.isCoinsEnabled()){
                    coinsCard.setVisibility(View.VISIBLE);
                    coinsText.setText(AppUtils.formatCount(followTotal));
                } else if (isCurrentUser()) {
                    subscribedCard.setVisibility(View.VISIBLE);
                    showMembershipDate();
                }
            }
            void showMembershipDate() {
                // The saved subscription stores its end time in seconds, so it is multiplied by
                // 1000 for Date; 1700000000 becomes 1700000000000 ms before formatting with the "d
                // MMM yyyy" pattern.
                JSONObject expiry = UserProfile.getSavedSubscription(getContext());
                try {
                    Locale usEnglishLocale = Locale.ENGLISH;
                    SimpleDateFormat sdf = new SimpleDateFormat("d MMM yyyy", usEnglishLocale);
                    long time = expiry.getLong(UserProfile.endTimestampKey) * 1000;
                    String dateString = sdf.format(new Date(time));
                    TextView dateText = subscribedDateText;
                    // Without an active subscription the date goes into the signup text view and
                    // uses the signup message.
                    if (!UserProfile.isSubscribed(getContext())) {
                        dateText = signupDateText;
                    }
                    dateText.setVisibility(View.VISIBLE);
                    dateText.setText(String.format(
                            usEnglishLocale,
                            UserProfile.isSubscribed(getContext()) ? getString(R.string.subscribed_msg) : getString(R.string.signup_msg),
                            dateString
                    ));
                }catch (JSONException e) {
                    // A missing or bad timestamp is only logged, and the card stays visible
                    // without a date.
                    Log.d(UserProfileFragment.class.getSimpleName(), e.toString());
                }
            }
        }
        /**
         * Full track row with an inline player, counters, reactions and a menu for the owner, used
         * for every track whose type is not 2.
         */
        class PlayerTrackViewHolder extends RecyclerView.ViewHolder {
            TextView titleText;
            TextView durationText;
            TextView timeAgoText;
            TextView playsText;
            TextView likesText;
            TextView commentsText;
            View playsRow;
            View likesRow;
            View addToPlaylistButton;
            ImageButton moreButton;
            ImageView playButton;
            View likeButton;
            View dislikeButton;
            TextView likesLabel;
            View addToPlaylistAlt;
            TextView commentsLabel;
            View userDetailButton;
            View statusView;
            ImageView coverBackground;
            LegacyPlayerControlView playerControl;
            View videoView;
            View audioView;

            PlayerTrackViewHolder(View v) {
                super(v);
                titleText = (TextView) v.findViewById(R.id.text_title);
                timeAgoText = (TextView) v.findViewById(R.id.text_date);
                playsText = (TextView) v.findViewById(R.id.play_count);
                playsRow = v.findViewById(R.id.plays_container);
                likesText = (TextView) v.findViewById(R.id.like_count);
                likesRow = v.findViewById(R.id.likes_container);
                addToPlaylistButton = v.findViewById(R.id.add_to_playlist_button);
                moreButton = (ImageButton) v.findViewById(R.id.user_feed_more_button);
                playButton = (ImageView) v.findViewById(R.id.imageViewPlayButton);
                likeButton = v.findViewById(R.id.like_button);
                dislikeButton = v.findViewById(R.id.dislike_button);
                likesLabel = (TextView) v.findViewById(R.id.like_text);
                addToPlaylistAlt = v.findViewById(R.id.comments_container);
                commentsLabel = (TextView) v.findViewById(R.id.textViewCommentsButton);
                commentsText = (TextView) v.findViewById(R.id.comment_count);
                userDetailButton = v.findViewById(R.id.userInfoContainer);
                statusView = v.findViewById(R.id.update_status);
                coverBackground = (ImageView) v.findViewById(R.id.cover_background_view);
                playerControl = (LegacyPlayerControlView) v.findViewById(R.id.ep_player_view);
                durationText = (TextView) v.findViewById(R.id.textviewDuration);
                videoView = v.findViewById(R.id.video_player_view);
                audioView = v.findViewById(R.id.audio_player_view);
            }

            /**
             * Only state 0 starts playback: it logs a play-button event with fragment, activity,
             * track and owner ids, then hands the track id to enqueueActivities as its index
             * argument along with the current list. State 1 shows an in-progress toast; other
             * states do nothing.
             */
            private void onPlayClick(int state, int trackId, Long ownerId, View view ) {
                if (state == 0) {
                    Map<String, Object> eventParams = new HashMap<>();
                    eventParams.put("button", "play_button");
                    eventParams.put("fragment", "UserFragment");
                    eventParams.put("activity", getActivity().getClass().getSimpleName());
                    eventParams.put("track_id", trackId);
                    eventParams.put("user_id", ownerId);
                    AppEventLogger.sendAppEvent(getContext(), 2, 2, eventParams);

                    enqueueActivities(trackId, getCurrentList());
                } else if (state == 1) {

                    Toast.makeText(getContext(), R.string.in_progress_message, Toast.LENGTH_LONG).show();

                }

            }

            /**
             * Both the add-to-playlist button and the comments container use this; signed in it
             * opens the comment list, signed out it asks for sign-in with request code 111,
             * carrying track and owner ids for onActivityResult.
             */
            private void onAddToPlaylistClick(int trackId, Long ownerId, View view ) {

                if (UserProfile.isLoggedIn(getContext())) {
                    IntentUtils.openCommentList(getContext(), trackId, ownerId);
                } else {
                    SignInDialogFragment dialogFragment = new SignInDialogFragment();
                    Bundle args = new Bundle();
                    args.putInt("track_id",trackId);
                    args.putLong("user_id",ownerId);
                    args.putString("title",getString(R.string.add_playlist_signin_prompt));
                    dialogFragment.setArguments(args);
                    dialogFragment.setTargetFragment(UserProfileFragment.this, 111);
                    dialogFragment.show(
                            getParentFragmentManager(),
                            "AUTH_TAG"
                    );                }

            }

            /**
             * A like needs sign-in; request code 113 repeats the reaction with value 1 after
             * sign-in.
             */
            private void onLikeClick(int trackId, View view ) {
                if (UserProfile.isLoggedIn(getContext())) {
                    IntentUtils.updateReaction(getContext(), trackId, 1);
                } else {
                    SignInDialogFragment dialogFragment = new SignInDialogFragment();
                    Bundle args = new Bundle();
                    args.putInt("track_id",trackId);
                    args.putString("title",getString(R.string.like_signin_prompt));
                    dialogFragment.setArguments(args);
                    dialogFragment.setTargetFragment(UserProfileFragment.this, 113);
                    dialogFragment.show(
                            getParentFragmentManager(),
                            "AUTH_TAG"
                    );                }

            }
            private void onDislikeClick(int trackId, View view ) {
                // Sends reaction value 0 without a sign-in check.
                IntentUtils.updateReaction(getContext(), trackId, 0);
            }
            private void openReactionProfiles(int trackId, View v) {
                Intent intent = new Intent(getContext(), ReactionProfileListActivity.class);
                // The reaction list activity expects the track id as a long.
                intent.putExtra(ReactionProfileListActivity.TRACK_ID, (long) trackId);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }

            /**
             * Despite the name, the user info area opens the track detail dialog, like
             * ProfileView.setTabIndex.
             */
            private void openUserDetail(int trackId, View view ) {
                Bundle arguments = new Bundle();
                arguments.putLong(TrackDialogFragment.TRACK_ID, (long) trackId);
                TrackDialogFragment dialogFragment = new TrackDialogFragment();
                dialogFragment.setArguments(arguments);
                dialogFragment.show(getParentFragmentManager(), TrackDialogFragment.class.getSimpleName());
            }

            /**
             * The popup is anchored to this row's more button and offers edit, delete and move for
             * the owner's own track.
             */
            private void showTrackMenu(TrackAction trackAction, View view ) {
                PopupMenu popupMenu =
                        new TrackPopupMenu(
                                UserProfileFragment.this,
                                R.menu.track_more_menu,
                                moreButton,
                                trackAction
                        );
                popupMenu.getMenu().findItem(R.id.action_edit).setVisible(true);
                popupMenu.getMenu().findItem(R.id.action_delete).setVisible(true);
                popupMenu.getMenu().findItem(R.id.action_move).setVisible(true);
                popupMenu.show();
            }

            /**
             * Reads every value into locals first so the click lambdas capture this item's values,
             * not whatever the recycled holder is bound to later. A null item, a paged-list
             * placeholder, leaves the row unbound.
             */
            void bindTrack(TrackListItem trackItem) {
                if (trackItem == null) {
                    return;
                }
                int trackId = trackItem.getTrack().getTrackId();
                String title = trackItem.getTrack().getTitle();
                // The item's title field is used as the cover image URL, and again as img_url in
                // enqueueActivities.
                String coverImageUrl = trackItem.getTitle();
                int duration = trackItem.getTrack().getDuration();
                int state = trackItem.getTrack().getState();
                int likeValue = trackItem.getTrack().getReactionType();
                long plays = trackItem.getTrack().getPlaysCount();
                long comments = trackItem.getTrack().getCommentsCount();
                long likes = trackItem.getTrack().getLikesCount();
                long uploaded = trackItem.getTrack().getUploadTs();
                long ownerId = trackItem.getTrack().getUserId();
                // The item id selects the inline player mode: 2 for video, 1 for audio, anything
                // else shows the plain play button.
                int playState = trackItem.getId();

                // Channel name text is the item's channel id and status joined by a space; the
                // same text is used in enqueueActivities.
                String channelName = String.format(
                        "%s %s",
                        trackItem.getChannelId(),
                        trackItem.getStatus()
                );
                TrackAction trackAction = new TrackAction(
                        trackId,
                        null,
                        ownerId,
                        title,
                        trackItem.getTrack().getUrl(),
                        duration,
                        channelName,
                        coverImageUrl,
                        1
                );

                Glide.with(getContext())
                        .asBitmap()
                        .load(coverImageUrl)
                        .into(new BitmapImageViewTarget(coverBackground) {
                                  @Override
                                  public void onResourceReady(Bitmap bitmap, Transition transition) {
                                      Palette.from(bitmap).generate(
                                              new Palette.PaletteAsyncListener() {
                                                  @Override
                                                  public void onGenerated(Palette p) {
                                                      // Prefers the vibrant swatch and falls back to the
                                                      // dominant one; the chosen colour is applied at 32%
                                                      // alpha as a tint, and if the palette has neither
                                                      // the background is left unchanged.
                                                      Palette.Swatch color = null;
                                                      if (p.getVibrantSwatch() != null) {
                                                          color = p.getVibrantSwatch();
                                                      } else {
                                                          color = p.getDominantSwatch();
                                                      }

                                                      if (color != null) {
                                                          coverBackground.setBackgroundColor(ColorUtils.adjustAlpha(color.getRgb(), 0.32f));
                                                      }
                                                  }

                                              });
                                  }
                              }

                        );

                // Both player branches require a connected controller; before it connects, every
                // row shows the play button even when its mode says video or audio.
                if (playState == 2 && mediaController != null) {
                    playButton.setVisibility(View.GONE);
                    playerControl.setPlayer(mediaController);
                    playerControl.show();
                    audioView.setVisibility(View.GONE);
                    videoView.setVisibility(View.VISIBLE);
                }
                else if (playState == 1 && mediaController != null) {
                    playButton.setVisibility(View.GONE);
                    playerControl.setPlayer(mediaController);
                    playerControl.show();
                    audioView.setVisibility(View.VISIBLE);
                    videoView.setVisibility(View.GONE);
                }
                else {
                    // Detaching the player clears a controller left by a previous bind of this
                    // recycled view.
                    playButton.setVisibility(View.VISIBLE);
                    playerControl.hide();
                    playerControl.setPlayer(null);
                }
                playButton.setOnClickListener(
                        view -> onPlayClick(state, trackId, ownerId, view)
                );

                titleText.setText(title);
                // Duration is in milliseconds and shown as mm:ss: 125000 ms gives 2 minutes and
                // 125 % 60 = 5 seconds, so "02:05". Minutes are not capped, so 6000000 ms prints
                // "100:00".
                durationText.setText(String.format(
                        Locale.ENGLISH,
                        "%02d:%02d",
                        TimeUnit.MILLISECONDS.toMinutes(duration),
                        TimeUnit.MILLISECONDS.toSeconds(duration) % TimeUnit.MINUTES.toSeconds(1)

                ));
                // The upload time is stored in seconds and converted to milliseconds for the
                // relative span, giving abbreviated text relative to now.
                String updatedTime = DateUtils.getRelativeTimeSpanString(
                        uploaded * 1000,
                        System.currentTimeMillis(),
                        DateUtils.SECOND_IN_MILLIS,
                        DateUtils.FORMAT_ABBREV_RELATIVE
                ).toString();
                timeAgoText.setText(updatedTime);

                View.OnClickListener commentsOnClickListener;
                commentsOnClickListener = v1 -> onAddToPlaylistClick(trackId, ownerId, v1);

                playsText.setText(AppUtils.formatCount(plays));
                // Counter rows and counts hide at zero; labels switch to the plural string only
                // above one, so zero and one both use the singular.
                playsRow.setVisibility(plays > 0 ? View.VISIBLE : View.GONE);


                commentsText.setText(AppUtils.formatCount(comments));
                commentsText.setVisibility(comments > 0 ? View.VISIBLE : View.GONE);
                addToPlaylistButton.setOnClickListener(commentsOnClickListener);
                addToPlaylistAlt.setOnClickListener(commentsOnClickListener);
                commentsLabel.setText(comments > 1 ? R.string.comments_title : R.string.comment_title);
                commentsLabel.setTextColor(comments > 0 ? getResources().getColor(R.color.colorPrimary) : getResources().getColor(R.color.colorInverseSurface));
                // Reaction rules mirror the follow buttons: 1 and -2 show the dislike button, with
                // -2 disabled; other values show the like button, with -1 disabled.
                if (likeValue == 1 || likeValue == -2) {
                    likeButton.setVisibility(View.GONE);
                    dislikeButton.setVisibility(View.VISIBLE);
                    if (likeValue == -2) {
                        dislikeButton.setEnabled(false);
                    } else {
                        dislikeButton.setEnabled(true);
                    }

                } else {
                    likeButton.setVisibility(View.VISIBLE);
                    dislikeButton.setVisibility(View.GONE);

                    if (likeValue == -1) {
                        likeButton.setEnabled(false);
                    } else {
                        likeButton.setEnabled(true);

                    }
                }

                View.OnClickListener likesOnClickListener = v1 -> onLikeClick(trackId, v1);
                likeButton.setOnClickListener(likesOnClickListener);
                dislikeButton.setOnClickListener(v1 -> onDislikeClick(trackId, v1));
                View.OnClickListener reactionListOnClickListener = v1 -> openReactionProfiles(trackId, v1);
                // Tapping the likes row opens the list of reacting users when there are likes, and
                // otherwise acts as a like tap.
                likesRow.setOnClickListener(likes > 0 ?
                        reactionListOnClickListener : likesOnClickListener
                );
                likesText.setText(AppUtils.formatCount(likes));
                likesText.setVisibility(likes > 0 ? View.VISIBLE : View.GONE);
                likesLabel.setText(likes > 1 ? R.string.likes_title : R.string.like_title);
                likesLabel.setTextColor(likes > 0 ? getResources().getColor(R.color.colorPrimary) : getResources().getColor(R.color.colorInverseSurface));
                userDetailButton.setOnClickListener(v1 -> openUserDetail(trackId, v1));
                // The status marker shows for any non-zero track state.
                statusView.setVisibility(state != 0 ? View.VISIBLE : View.GONE);
                // The more button is shown only for tracks owned by the saved user; nothing hides
                // it in the other branch, so its visibility depends on the layout default and on
                // earlier binds of the holder.
                if (ownerId == UserProfile.getSavedUserId(getContext())) {
                    moreButton.setVisibility(View.VISIBLE);
                    moreButton.setOnClickListener(v1 -> showTrackMenu(trackAction, v1));
                }


            }


        }

    }
    /**
     * The callbacks capture the context passed in, so they keep working in IntentUtils and
     * FollowManager after the click that started them.
     */
    FollowManager.FollowCallback createFollowCallbacks(Context context) {
        return new FollowManager.FollowCallback() {

            @Override
            public void onError() {
                Toast.makeText(context, R.string.follow_generic_error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFollowed(long userId, int newState) {
                int delta;
                // A new state of 1 adds one follower, and any other state removes one.
                if (newState == 1) {
                    delta = 1;
                } else {
                    delta = -1;
                }

                // The database write runs on the database executor, off the calling thread.
                ObnonexDatabase.getDatabaseExecutor().execute(() -> saveFollowState(context, userId, newState, delta));
            }

            // Updates the stored state and count through the upsert DAO, then notifies the user
            // content URI so observers of that URI reload.
            private static void saveFollowState(Context context, long userId, int newState, int delta) {
                ObnonexDatabase
                        .getInstance(context)
                        .getUpsertDao()
                        .updateStatusPair(
                                userId,
                                newState,
                                delta
                        );
                context
                        .getContentResolver()
                        .notifyChange(ObnonexContract.User.CONTENT_URI, null);
            }

            @Override
            public void onStateChanged(long userId, int newState) {
                // Writes only the following column for rows whose user_id matches; unlike
                // onFollowed this runs on the calling thread and leaves counts unchanged.
                ContentValues values = new ContentValues();
                values.put(
                        "following",
                        newState
                );
                context.getContentResolver().update(
                        ObnonexContract.User.CONTENT_URI,
                        values,
                        "user_id = ?",
                        new String[]{String.valueOf(userId)}
                );
            }

        };
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.menu_profile_more, menu);
        // The menu offers two overflow items and shows the one matching whose profile this is;
        // both get the same click listener below.
        if (userId.compareTo(UserProfile.getSavedUserId(getContext())) == 0) {
            menu.findItem(R.id.action_profile_overflow).setVisible(true);
        } else {
            menu.findItem(R.id.action_foreign_profile_overflow).setVisible(true);
        }



        // The listener reads the current action bar title as the display name and opens the
        // options sheet with the profile id, followingState and that name.
        View.OnClickListener onSelect = v -> {
            String userCustomName = "";
            AppCompatActivity activity =
                    (AppCompatActivity) getActivity();
            ActionBar actionBar =
                    activity.getSupportActionBar();
            if (actionBar != null) {
                userCustomName = String.valueOf(actionBar.getTitle());
            }
            ProfileOptionsSheet fragment = new ProfileOptionsSheet();
                Bundle arguments = new Bundle();
                arguments.putLong(ProfileOptionsSheet.USER_ID_KEY, userId);
                arguments.putInt(ProfileOptionsSheet.BLOCKING_KEY, followingState);
                arguments.putString(ProfileOptionsSheet.NAME_KEY, userCustomName);
                fragment.setArguments(arguments);
                fragment.show(
                        getActivity().getSupportFragmentManager(),
                        getActivity().getClass().getSimpleName()
                );

        };
        // The click handlers sit on the items' action views, so both items need an action view in
        // the menu layout.
        menu.findItem(R.id.action_profile_overflow).getActionView().setOnClickListener(onSelect);
        menu.findItem(R.id.action_foreign_profile_overflow).getActionView().setOnClickListener(onSelect);

    }
    /**
     * Called for every emission of the user row: sets the title to the full name, refreshes the
     * header row and stores the follower count. A null row, before the user has been fetched, is
     * ignored.
     */
    private void bindUserInfo(UserFeedAdapter adapter, User user) {

        if (user == null) {

            return;
        }
        ActionBar actionBar =
                ((AppCompatActivity) getActivity()).getSupportActionBar();
        actionBar.setTitle(
                String.format(
                        "%s %s",
                        user.getFirstName(),
                        user.getLastName()
                )
        );
        adapter.setUserData(user);
        followingState =
                user.getFollowers() != null ?
                user.getFollowers() : 0;
        // Rebuilds the options menu so the options sheet is opened with the latest value.
        getActivity().invalidateOptionsMenu();
    }
    /**
     * Driven by the view model's initial state; the recycler frame is shown when the value is true
     * and hidden when it is false.
     */
    private static void setProgressVisible(View view, Boolean show) {
        ((View) view.findViewById(R.id.recycler_view_frame)).setVisibility(show ? View.VISIBLE : View.GONE);
    }
    private void reloadFeed() {
        viewModel.refresh();
    }
    private static void setVisibleFor(View progressOverlay, Boolean hasNewItem) {
        progressOverlay.setVisibility(
                hasNewItem ?
                        View.VISIBLE :
                        View.GONE
        );
    }
    private static void setFollowTotal(UserFeedAdapter adapter, int integer) {
        adapter.setFollowTotal(integer);
    }
    /**
     * Runs through the direct executor once the future has completed, so get() returns without
     * waiting; a failed connection is rethrown unchecked.
     */
    private void bindMediaController() {
        try {
            mediaController = controllerFuture.get();
        } catch (ExecutionException | InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
    @Override
    public View onCreateView(
            LayoutInflater layoutInflater,
            ViewGroup viewGroup,
            Bundle savedState
    ) {
        View rootView = layoutInflater.inflate(
                R.layout.fragment_user,
                viewGroup,
                false
        );
        // Created before any row can be bound, because header and result handlers pass it to the
        // follow calls.
        followCallbacks = createFollowCallbacks(getContext());
        toolbar = rootView.findViewById(R.id.toolbar);
        setToolbar(toolbar);
        // A missing or zero "user_id" argument falls back to the saved signed-in user.
        if (getArguments() != null && getArguments().getLong("user_id") != 0) {
            userId = getArguments().getLong("user_id");
        } else {
            userId = UserProfile.getSavedUserId(getContext());
        }


        final UserFeedAdapter adapter = new UserFeedAdapter();

        RecyclerView recyclerView = rootView.findViewById(R.id.recyclerView);

        recyclerView.setAdapter(adapter);
        // Item animations are turned off so header and status-row notifications rebind in place
        // without cross-fades.
        recyclerView.setItemAnimator(null);


        // The bottom navigation is hidden on one's own profile and shown on others'.
        rootView.findViewById(R.id.bottom_nav).setVisibility(
                userId.compareTo(UserProfile.getSavedUserId(getContext())) == 0 ? View.GONE : View.VISIBLE
        );

        ChannelViewModelFactory factory = new ChannelViewModelFactory(
                getActivity().getApplication(),
                userId
        );
        // Scoped to this fragment with a userId factory, so the paged feed survives configuration
        // changes for the same profile.
        viewModel = new ViewModelProvider(
                this,
                factory
        ).get(ChannelViewModel.class);
        // Refresh is requested before the observers attach; the LiveData observers then deliver
        // the latest list and states.
        viewModel.refresh();
        // All observers use the view lifecycle, so they stop when the view is destroyed even if
        // the fragment stays.
        viewModel.getPagedList().observe(getViewLifecycleOwner(), adapter::submitList);
        viewModel.getNetworkState().observe(getViewLifecycleOwner(), adapter::setLoadState);

        SwipeRefreshLayout swipeRefreshLayout = rootView.findViewById(R.id.swipe_refresh_layout);
        viewModel.getRefreshState().observe(
                getViewLifecycleOwner(),
                loadState -> updateRefreshState(swipeRefreshLayout, recyclerView, loadState)
        );

        viewModel.getInitialState().observe(getViewLifecycleOwner(), show -> setProgressVisible(rootView, show));
        swipeRefreshLayout.setOnRefreshListener(this::reloadFeed);

        // The controller connects to the app's own MediaPlayerService; until the future completes,
        // mediaController stays null.
        SessionToken sessionToken = new SessionToken(getContext(), new ComponentName(getContext(), MediaPlayerService.class));
        controllerFuture =
                new MediaController.Builder(getContext(), sessionToken)
                        .buildAsync();
        controllerFuture.addListener(this::bindMediaController, MoreExecutors.directExecutor());


        View progressOverlay = rootView.findViewById(R.id.progress_bar_frame);
        // The user row is read from Room; UserFetcher below refreshes it from the network, and
        // each write reaches bindUserInfo through this observer.
        ObnonexDatabase
                .getInstance(getContext())
                .getUpsertDao()
                .observeById(userId)
                .observe(
                        getViewLifecycleOwner(),
                        user -> bindUserInfo(adapter, (User) user)
                );

        // The coin balance feeds the membership row's coins card.
        ObnonexDatabase.getInstance(getContext())
                .getCoinTransactionDao()
                .getBalance()
                .observe(getViewLifecycleOwner(), integer -> setFollowTotal(adapter, integer));

        // Shared with the host activity, so any screen in it can show or hide this fragment's
        // progress overlay.
        RefreshViewModel refreshModel =
                new ViewModelProvider(requireActivity())
                        .get(RefreshViewModel.class);
        refreshModel
                .getShowProgress()
                .observe(
                        getViewLifecycleOwner(),
                        hasNewItem -> setVisibleFor(progressOverlay, hasNewItem)
                );

        JSONObject eventParams = new JSONObject();
        try {
            eventParams.put("user_id", userId);
        } catch (JSONException jsonException) {
            Log.d(UserActivity.class.getName(), jsonException.toString());
        }

        // The fetch result is not returned here; it arrives through the Room observer above.
        UserFetcher.fetchUser(
                getContext(),
                userId
        );

        ChannelFetcher.loadChannels(getContext());

        return rootView;

    }
    /**
     * Turns the visible list into ContentValues rows for MediaPlayerService, which loads them and
     * starts at index. A null list does nothing; items of type 1 with a non-zero state are
     * skipped.
     */
    public void enqueueActivities(int index, List<? extends TrackListItem> getCurrentList) {
        if (getCurrentList == null) {
            return;
        }
        Vector<ContentValues> trackList = new Vector<>();
        for (TrackListItem listItem : getCurrentList) {
            if (listItem.getTrack().getType() == 1 && listItem.getTrack().getState() != 0) {
                continue;
            }
            ContentValues values = new ContentValues();
            String channelName, channelImageUrl;

            try {
                // Type 2 items build their track from the embedded "track" JSON and keep the outer
                // track id; the parent name and image come from "channel" when present, otherwise
                // from "user", where the last name is optional.
                if (listItem.getTrack().getType() == 2) {
                    JSONObject objectData= listItem.getTrack().getObjectMetadata();
                    values = Track.toContentValues(Track.fromJson(objectData.getJSONObject("track")));
                    values.put("track_id", listItem.getTrack().getTrackId());
                    if (objectData.has("channel")) {
                        channelName =
                                objectData
                                        .getJSONObject("channel")
                                        .getString("name");
                    } else {
                        channelName = String.format(
                                "%s %s",
                                objectData
                                        .getJSONObject("user")
                                        .getString("first_name"),
                                objectData
                                        .getJSONObject("user")
                                        .optString("last_name")
                        );
                    }
                    if (objectData.has("channel")) {
                        channelImageUrl =
                                objectData
                                        .getJSONObject("channel")
                                        .getString("img_url");
                    } else {
                        channelImageUrl = objectData
                                        .getJSONObject("user")
                                        .getString("picture");
                    }
                } else {
                    // Other types use the track directly, with the same channel-name text and
                    // cover URL as bindTrack.
                    values = Track.toContentValues(listItem.getTrack());
                    channelName = String.format(
                            "%s %s",
                            listItem.getChannelId(),
                            listItem.getStatus()
                    );

                    channelImageUrl = listItem.getTitle();
                }

            } catch (Exception ex) {

                Log.e(LoginActivity.class.getName(), ex.toString());
                continue;
            }

            // Every row also records the host activity's class name and the parent name and image
            // for the player.
            values.put(
                    "activity",
                    getContext().getClass().getSimpleName()
            );
            values.put(
                    "parent_entity_name",
                    channelName
            );
            values.put(
                    "img_url",
                    channelImageUrl
            );

            trackList.add(values);
        }
        // The queue is sent even if every item was skipped.
        MediaPlayerService.enqueueAndLoad(getContext(), trackList, index, 0);
    }
    /**
     * Copies every extra from the download result into the ChannelActivity intent.
     */
    private void startChannelActivity(Intent data, View view) {

                Intent intent = new Intent(getActivity(), ChannelActivity.class);
                intent.putExtras(data.getExtras());
                startActivity(intent);
            }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes match the sign-in dialogs: 111 opens comments, 112 follows, 113 likes,
        // each using ids carried back in the result extras. 115 shows a download snackbar only on
        // RESULT_OK.
        switch (requestCode) {
            case 111:
                int trackId = data.getExtras().getInt("track_id");
                // This local shadows the userId field; the comment list opens for the returned
                // owner id.
                long userId = data.getExtras().getLong("user_id");
                IntentUtils.openCommentList(getContext(), trackId, userId);
                break;
            case 112:
                long ownerId = data.getExtras().getLong("user_id");
                IntentUtils.followUser(getContext(), ownerId, followCallbacks);
                break;
            case 113:
                trackId = data.getExtras().getInt("track_id");
                IntentUtils.updateReaction(getContext(), trackId, 1);
                break;
            case 115:
                if (resultCode == Activity.RESULT_OK) {
                    // The snackbar action opens ChannelActivity with the result's extras.
                    Snackbar.make(
                            getView(),
                            R.string.download_completed,
                            Snackbar.LENGTH_LONG
                    ).setActionTextColor(getResources().getColor(
                            R.color.classic_indigo)
                    ).setAction(
                            R.string.show,
                            (view) -> {
                                startChannelActivity(
                                        data, view
                                );
                            }
                    ).show();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the pending or connected controller with the view, since rows holding it are
        // gone.
        MediaController.releaseFuture(controllerFuture);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        String userCustomName = "";
        ActionBar actionBar =
                ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            userCustomName = String.valueOf(actionBar.getTitle());
        }
        switch (item.getItemId()) {
            // The home item finishes the host activity instead of popping a back stack entry.
            case android.R.id.home:
                getActivity().finish();
                return true;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Other screens in the same activity may have set their own toolbar, so this one is set
        // again each time the fragment resumes.
        setToolbar(toolbar);
    }

}
