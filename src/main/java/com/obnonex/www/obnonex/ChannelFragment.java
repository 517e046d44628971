/*
 * Shows one channel screen: a header from the channel's database row, a RecyclerView of track rows
 * with playback, download and lock states, and a player bar driven by a media session controller.
 * Database LiveData observers set up in onCreateView feed bindChannelHeader and updateTrackList,
 * which both call loadTracks; its observer runs renderTracks, which builds row items and hands
 * them to ChannelTrackAdapter through a DiffUtil pass. Fields such as channelInfo, promoItem,
 * userCoins, mediaController and the autoPlay pair are written by these observers and read by rows
 * and static playback helpers. Sign-in, ad and payment sheets resume the interrupted action
 * through request codes in onActivityResult.
 */
package com.obnonex.www.obnonex;

import refresh.RefreshViewModel;


import com.google.firebase.dynamiclinks.ShortDynamicLink;

import app.channels.ChannelItem;
import app.channels.ChannelFetcher;
import app.channels.ChannelRowHolder;
import app.channels.CommentLoader;
import app.channels.Languages;
import app.channels.PlaylistItem;
import app.channels.SelectableSection;
import app.channels.SpacerItem;

import app.data.Schedule;
import app.data.ScheduleSummary;
import app.data.ResourceLookup;

import app.profile.UserProfile;

import app.tracking.ImpressionTracker;
import app.tracking.TrackableEntry;

import app.track.ChannelTracksApi;
import app.track.FeedItem;
import app.track.TrackAction;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.motion.widget.MotionLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProvider;
import androidx.media3.session.MediaController;
import androidx.media3.session.SessionToken;
import androidx.media3.ui.LegacyPlayerControlView;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieListener;
import com.bumptech.glide.Glide;
import com.google.android.gms.tasks.Task;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.MoreExecutors;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.obnonex.www.obnonex.ads.VideoAdsActivity;
import com.obnonex.www.obnonex.data.Track;
import com.obnonex.www.obnonex.db.ObnonexDatabase;
import com.obnonex.www.obnonex.player.MediaPlayerService;
import com.obnonex.www.obnonex.util.AnalyticsEvents;
import com.obnonex.www.obnonex.util.AppUtils;
import com.obnonex.www.obnonex.util.DownloadObserver;
import com.obnonex.www.obnonex.util.FirebaseHelper;
import com.obnonex.www.obnonex.util.IntentUtils;
import com.obnonex.www.obnonex.util.ItemDiffCallback2;
import com.obnonex.www.obnonex.util.Region;
import com.obnonex.www.obnonex.util.ShareDialogHelper;

import com.android.volley.Response;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Vector;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.obnonex.www.obnonex.downloader.DownloadConfig;

public class ChannelFragment extends Fragment implements SharedPreferences.OnSharedPreferenceChangeListener {
    private ChannelTrackAdapter trackAdapter;
    /**
     * Set from the "auto_play" argument and by a coin unlock. renderTracks clears it after
     * starting playback once, so later list emissions do not restart playback.
     */
    boolean autoPlay;
    /**
     * Track to start when autoPlay is set. renderTracks resets it to -1 after use, and while it is
     * -1 renderTracks falls back to the resume track.
     */
    private int playTrackId;
    /**
     * Watches the external download directory. It is built in onCreate or lazily in onResume, and
     * it is started and stopped with the fragment's resume and pause.
     */
    private DownloadObserver fileObserver;
    /**
     * Last header row emitted for this channel. renderTracks does nothing while it is null, and
     * findResumeTrack returns null.
     */
    ScheduleSummary channelInfo;
    /**
     * Shared with the description listeners, which read and flip it on each click.
     */
    boolean descriptionExpanded = true;
    private final int collapsedLineLimit = 3;
    private final int suffixLength = 7;
    /**
     * Download state that cancelDownloads also cancels when asked to include it.
     */
    private final int reservedViewType = 8;
    /**
     * Section of related entries built by updateTrackList. It carries its selected state into the
     * next update and is appended as the last row when it has entries.
     */
    SelectableSection promoItem;
    /**
     * Current track list source. loadTracks swaps it, and onPlayClicked reads its latest value.
     */
    LiveData tracksLiveData;
    private MotionLayout motionLayout;
    /**
     * Coin balance from the coin transaction table. It is compared with a track's price to choose
     * between the coin unlock sheet and the free trial.
     */
    private int userCoins;
    /**
     * Completes asynchronously. mediaController stays null until onControllerReady reads it, and
     * the code that uses mediaController checks it for null first.
     */
    ListenableFuture<MediaController> mediaControllerFuture;
    private MediaController mediaController;

    /**
     * The items are Region entries, and the value each returns from size() is a layout id. That id
     * serves as the view type, picks the view holder and decides how the row is bound. Track rows
     * are PlaylistItem entries that wrap a FeedItem and its 1-based number.
     */
    public class ChannelTrackAdapter extends RecyclerView.Adapter {
        boolean refreshing = false;
        List items = new ArrayList<>();
        /**
         * Adapter position of the row last bound with playlist state 2. updatePlaybackUi refreshes
         * this row when playback changes, and it stays -1 until such a row binds.
         */
        public int playingPosition = -1;

        /**
         * Row for one track. As a TrackableEntry it reports its binding position, entity type 2,
         * its track id as text and a fixed placement string.
         */
        class ChannelTrackViewHolder extends RecyclerView.ViewHolder implements TrackableEntry {
            ProgressBar downloadingIndicator;
            TextView lockedLabel;
            ImageButton playButton;
            ImageButton downloadButton;
            LottieAnimationView playingAnimation;
            TextView positionText;
            TextView titleText;
            TextView durationText;
            ProgressBar listenProgressBar;
            View rowView;
            ProgressBar downloadProgressBar;
            /**
             * Set on each full bind. getEntityId and showTrackInfo read it, so a recycled holder
             * reports the track it last bound.
             */
            int trackId;
            @Override
            public int getItemPosition() {
                return getBindingAdapterPosition();
            }

            @Override
            public int getEntityType() {
                return 2;
            }

            @Override
            public String getEntityId() {
                return String.valueOf(this.trackId);
            }

            @Override
            public String getPlacement() {
                return "channel_page";
            }

            ChannelTrackViewHolder(View rowView) {
                super(rowView);
                this.rowView = rowView;
                positionText = rowView.findViewById(R.id.track_position);
                playingAnimation = rowView.findViewById(R.id.playing_animation);
                titleText = rowView.findViewById(R.id.title);
                durationText = rowView.findViewById(R.id.duration);
                playButton = rowView.findViewById(R.id.track_menu_button);
                listenProgressBar = rowView.findViewById(R.id.listen_progress_bar);
                lockedLabel = rowView.findViewById(R.id.locked_label);
                downloadButton = rowView.findViewById(R.id.download_button);
                downloadProgressBar = rowView.findViewById(R.id.download_progress_bar);
                downloadingIndicator = rowView.findViewById(R.id.downloading_indicator);
            }

            /**
             * Confirm dialog whose positive button deletes the item's stored download through
             * DeleteDownloadClickListener.
             */
            private void showDeleteDialog(FeedItem item) {
                AlertDialog dialog = new AlertDialog.Builder(getHostActivity(), R.style.AlertDialogTheme)
                        .setPositiveButton(
                                String.valueOf(getContext().getResources().getText(R.string.delete_download_btn)),
                                new DeleteDownloadClickListener(ChannelFragment.this, item)
                        )
                        .create();
                dialog.setTitle(String.valueOf(getContext().getResources().getText(R.string.delete_download)));
                dialog.setMessage(String.valueOf(getContext().getResources().getText(R.string.remove_download)));
                dialog.show();
            }

            /**
             * Opened from the download button. It logs the click with the channel id before
             * offering deletion.
             */
            private void showDownloadedOptions(FeedItem item, View view) {
                Bundle eventBundle = new Bundle();
                eventBundle.putString("channel_id", getChannelId());
                AnalyticsEvents.logClickWithParams(getContext(), "download_completed_button", eventBundle);
                AlertDialog dialog = new AlertDialog.Builder(getHostActivity(), R.style.AlertDialogTheme)
                        .setPositiveButton(
                                String.valueOf(getContext().getResources().getText(R.string.cta_download_delete)),
                                new DeleteDownloadClickListener(ChannelFragment.this, item)
                        )
                        .create();
                if (dialog != null) {
                    dialog.setTitle(String.valueOf(getContext().getResources().getText(R.string.cta_download_is_completed)));
                    dialog.setMessage(String.valueOf(getContext().getResources().getText(R.string.cta_download_info)));
                }

                dialog.show();
            }

            /**
             * Tapping the progress bar while a download runs logs its own event and then offers
             * deletion.
             */
            private void onDownloadInProgressClicked(FeedItem item, View view) {
                Bundle eventBundle = new Bundle();
                eventBundle.putString("channel_id", getChannelId());
                AnalyticsEvents.logClickWithParams(getContext(), "download_in_progress_button", eventBundle);
                showDeleteDialog(item);
            }

            private void onDownloadClicked(FeedItem item, View view) {
                showDeleteDialog(item);
            }

            /**
             * Opens the options sheet for the track this holder last bound.
             */
            private void showTrackInfo(View view) {
                TrackOptionsFragment bottomSheet = new TrackOptionsFragment(trackId);
                bottomSheet.show(getChildFragmentManager(), getClass().getSimpleName());
            }

            /**
             * With showAd true, a user with enough coins goes to the unlock flow, and otherwise
             * playTrack runs, where playTrackWithAdGate shows the watch-ad sheet for a locked
             * track if the user is not subscribed. For example, a price of 50 with 40 coins takes
             * the playTrack path. With showAd false the unlock flow runs in every case.
             */
            private void onUnlockClicked(boolean showAd, FeedItem item, View view) {
                if(showAd) {
                    if(userCoins >= item.getTrack().getPriceInCoins()) {
                        startUnlockFlow(item.getTrack().getChannelId(), item.getTrack());
                    } else {
                        playTrack(getContext(), getTracks(), item);
                    }
                } else {
                    startUnlockFlow(item.getTrack().getChannelId(), item.getTrack());
                }
            }

            private void onTrackClicked(FeedItem item, View view) {
                playTrack(getContext(), getTracks(), item);
            }

            /**
             * The bar is hidden at zero so unplayed tracks show no empty bar; a progress of 35
             * shows it at 35.
             */
            private void updateListenProgress(int progress) {
                listenProgressBar.setProgress(progress);
                listenProgressBar.setVisibility(progress > 0 ? View.VISIBLE : View.GONE);
            }

            private void updateDownloadProgress(int downloadProgress) {
                downloadProgressBar.setProgress(downloadProgress);
            }

            /**
             * A signed-out user gets the sign-in sheet with request code 103, which
             * onActivityResult answers by starting the free trial for this channel. A signed-in
             * user whose coins are at least the price gets the coin unlock sheet (for example, 50
             * coins for a price of 50). Otherwise the free trial starts at once.
             */
            private void startUnlockFlow(String channelId, Track track) {
                Bundle eventBundle = new Bundle();
                eventBundle.putString("screen_name", "channel_screen");
                eventBundle.putString("channel_id", channelId);
                AnalyticsEvents.logClickWithParams(getContext(), "upgrade_to_unlock", eventBundle);
                if(UserProfile.isLoggedIn(getContext())) {
                    if(userCoins >= track.getPriceInCoins()) {
                        showUnlockCoinsSheet(track.getTrackId());
                    } else {
                        IntentUtils.startFreeTrial(getContext(), channelId);
                    }
                } else {
                    Bundle authDialogArgs = new Bundle();
                    authDialogArgs.putString("title", getContext().getString(R.string.login_to_sync_listening_history));
                    showSignInSheet(authDialogArgs, 103);
                }
            }

            /**
             * Maps the download state to which of three views is visible. State 1 shows the
             * indeterminate indicator; 2 shows a determinate bar from 0 to 100, fed by
             * updateDownloadProgress; 8 shows the download button; any other value hides all
             * three.
             */
            private void updateDownloadState(int downloadState) {
                switch (downloadState) {
                    case 1:
                        downloadButton.setVisibility(View.GONE);
                        downloadingIndicator.setVisibility(View.VISIBLE);
                        downloadProgressBar.setVisibility(View.GONE);
                        break;
                    case 2:
                        downloadButton.setVisibility(View.GONE);
                        downloadingIndicator.setVisibility(View.GONE);
                        downloadProgressBar.setVisibility(View.VISIBLE);
                        downloadProgressBar.setIndeterminate(false);
                        downloadProgressBar.setMax(100);
                        break;
                    case 8:
                        downloadProgressBar.setVisibility(View.GONE);
                        downloadingIndicator.setVisibility(View.GONE);
                        downloadButton.setVisibility(View.VISIBLE);
                        break;
                    default:
                        downloadProgressBar.setVisibility(View.GONE);
                        downloadButton.setVisibility(View.GONE);
                        downloadingIndicator.setVisibility(View.GONE);
                        break;
                }
            }

            /**
             * State 2 marks the row as current even when paused. The animation shows only while
             * the controller also reports playing, and otherwise the number returns. INVISIBLE
             * keeps the number's space so the row does not shift.
             */
            private void updatePlaylistState(int playlistState, Track track) {
                if (playlistState == 2) {
                    playingPosition = getBindingAdapterPosition();
                }
                if ((playlistState == 2) && (mediaController != null) && mediaController.isPlaying()) {
                    playingAnimation.setVisibility(View.VISIBLE);
                    playingAnimation.resumeAnimation();
                    positionText.setVisibility(View.INVISIBLE);
                } else {
                    playingAnimation.setVisibility(View.INVISIBLE);
                    positionText.setVisibility(View.VISIBLE);
                }
                // Listen progress is read from the track, not from the state argument, so a
                // partial playlistState update also refreshes the bar.
                updateListenProgress(track.getProgressPercent());
            }

            /**
             * A track counts as locked when it carries the flag tested by
             * TrackAction.isFbPostFlag, is downloaded and canPlay is false; startPlayback uses the
             * same test to skip it. The remote-config flag chooses between a static locked label
             * and a tappable row that leads to onUnlockClicked.
             */
            private void bindPurchaseState(FeedItem item) {
                if(TrackAction.isFbPostFlag(item.getTrack().getFlags()) && item.isDownloaded() && !item.canPlay(getContext())) {
                    boolean isUnlockPromptEnabled = FirebaseRemoteConfig.getInstance().getBoolean("unlock_with_ads_bottom_sheet");
                    lockedLabel.setVisibility(isUnlockPromptEnabled ? View.GONE : View.VISIBLE);
                    playButton.setVisibility(isUnlockPromptEnabled ? View.VISIBLE : View.GONE);
                    // The row listener is replaced on every bind, so a recycled row does not keep
                    // a previous track's action.
                    rowView.setOnClickListener(view -> onUnlockClicked(isUnlockPromptEnabled, item, view));
                } else {
                    lockedLabel.setVisibility(View.GONE);
                    playButton.setVisibility(View.VISIBLE);
                    rowView.setOnClickListener(view -> onTrackClicked(item, view));
                }
            }

            /**
             * Full bind; a null item hides the row instead of clearing its fields. The item's id
             * and position carry the playlist state and the download state. The number shown comes
             * from the position argument instead.
             */
            public void bindTrack(FeedItem track, int position) {
                if (track == null) {
                    rowView.setVisibility(View.GONE);
                    return;
                }
                rowView.setVisibility(View.VISIBLE);
                Track t = track.getTrack();
                this.trackId = t.getTrackId();
                String channelId = t.getChannelId();
                String title = t.getTitle();
                int duration = t.getDuration();
                int playlistState = track.getId();
                int downloadState = track.getPosition();

                //Update playlist state
                updatePlaylistState(playlistState, t);
                positionText.setText(String.valueOf(position));
                // Animation load failures are recorded in Crashlytics instead of being thrown.
                playingAnimation.setFailureListener(new LottieListener<Throwable>() {
                    @Override
                    public void onResult(Throwable error) {
                        FirebaseCrashlytics.getInstance().recordException(error);
                    }
                });

                playingAnimation.setAnimationFromUrl("https://static.example/animation/audio_playing.json");
                playingAnimation.playAnimation();
                titleText.setText(title);
                // Rounds to whole minutes, with a floor of one. 90,000 ms is 90 s, or 1.5 min, and
                // is shown as "2 min". 20,000 ms is 0.33 min, which rounds to 0 and is shown as "1
                // min". toSeconds truncates first, so 59,999 ms counts as 59 s.
                String durationText = String.format(Locale.ENGLISH, "%d min", Math.max(1L, Math.round(TimeUnit.MILLISECONDS.toSeconds(duration) / 60.0)));
                this.durationText.setText(durationText);

                updateDownloadState(downloadState);
                // Each of the three download views gets its own handler, matching whichever one
                // updateDownloadState left visible.
                downloadButton.setOnClickListener(view -> showDownloadedOptions(track, view));
                downloadProgressBar.setOnClickListener(view -> onDownloadInProgressClicked(track, view));
                downloadingIndicator.setOnClickListener(view -> onDownloadClicked(track, view));

                bindPurchaseState(track);
                playButton.setOnClickListener(view -> showTrackInfo(view));
            }

            /**
             * Applies only the fields present in the payload bundle. Keys are handled
             * independently in keySet order, and unknown keys are ignored. A "purchased" key
             * rereads the lock state from the item, not from the bundle value.
             */
            public void bindPartialTrack(FeedItem track, Bundle change) {
                if (track == null) {
                    rowView.setVisibility(View.GONE);
                    return;
                }
                var states = change.keySet();
                for(String state : states) {
                    switch (state) {
                        case "position":
                            positionText.setText(String.valueOf(change.getInt(state)));
                            break;
                        case "title":
                            titleText.setText(change.getString(state));
                            break;
                        case "playlistState":
                            updatePlaylistState(change.getInt(state), track.getTrack());
                            break;
                        case "downloadState":
                            updateDownloadState(change.getInt(state));
                            break;
                        case "downloadProgress":
                            updateDownloadProgress(change.getInt(state));
                            break;
                        case "listen_percent":
                            updateListenProgress(change.getInt(state));
                            break;
                        case "purchased":
                            bindPurchaseState(track);
                            break;
                    }
                }
            }
        }

        /**
         * Header row that opens the channel when its cover is tapped and shows the cover from the
         * database.
         */
        class ChannelHeaderViewHolder extends RecyclerView.ViewHolder {
            ImageView coverImage;
            public ChannelHeaderViewHolder(@NonNull View itemView) {
                super(itemView);
                coverImage = itemView.findViewById(R.id.channel_cover);
            }

            /**
             * A null schedule is skipped, leaving the previous cover in place.
             */
            private void loadCover(Schedule schedule) {
                if (schedule == null) {
                    return;
                }

                Glide.with(getContext())
                        .asBitmap()
                        .load(schedule.getCategory())
                        .into(new ChannelHeaderCoverTarget(this, coverImage));
            }

            /**
             * The channel id comes from Languages.parseFirstValue on the summary. The same value
             * keys the database lookup that supplies the cover, which is observed with the
             * fragment's view lifecycle owner.
             */
            public void bindHeader(ScheduleSummary summary) {
                if(summary == null) {
                    return;
                }
                // add channel click listener
                coverImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(getContext(), ChannelActivity.class);
                        intent.putExtra("channel_id", Languages.parseFirstValue(summary));
                        getContext().startActivity(intent);
                    }
                });
                ObnonexDatabase.getInstance(getContext())
                        .getTrackDao2()
                        .getLiveByName(Languages.parseFirstValue(summary))
                        .observe(getViewLifecycleOwner(), schedule -> {
                            loadCover((Schedule) schedule);
                        });
            }
        }

        ChannelTrackAdapter() {}

        /**
         * Here size() returns the row's layout id, so a match with the track layout identifies
         * track rows.
         */
        private boolean isTrackItem(Region item) {
            return item.size() == R.layout.track_item;
        }

        /**
         * Runs on the database executor from requestDownloadAll. After the snackbar, each track
         * that is not in download state 8, 2 or 1 and is not locked is passed to
         * IntentUtils.onDownloadClick. Because && binds tighter than ||, the lock test is the flag
         * and cannot-play together.
         */
        private void logTrackViews() {
            IntentUtils.showDownloadSnackbar(getContext(), getView(), 2);
            List<FeedItem> tracks = getTracks();
            for(FeedItem play: tracks) {
                if( play == null ||
                        play.getPosition() == 8 ||
                        play.getPosition() == 2 ||
                        play.getPosition() == 1 ||
                        TrackAction.isFbPostFlag(play.getTrack().getFlags()) &&
                        !play.canPlay(getContext())) {
                    continue;
                }
                IntentUtils.onDownloadClick(getContext(), play, getView());
            }
        }

        /**
         * Deletes downloads for tracks in states 1, 2 and 16, and also in state 8 when
         * cancelReserved is true; with cancelReserved false a state 8 track is kept. Null entries
         * are skipped.
         */
        public void cancelDownloads(boolean cancelReserved) {
            if(items == null) return;
            List<FeedItem> tracks = getTracks();
            for(FeedItem download: tracks) {
                if( download == null ||
                        download.getPosition() != 2 &&
                        download.getPosition() != 1 &&
                        download.getPosition() != 16 &&
                        (!cancelReserved || download.getPosition() != reservedViewType)) {
                    continue;
                }
                DownloadConfig.deleteDownload(download.getTrack().getTrackId(), getContext());
            }
        }

        /**
         * Signed-out users get the sign-in sheet with request code 100. For signed-in users the
         * download pass runs on the database executor.
         */
        public void requestDownloadAll() {
            if(!UserProfile.isLoggedIn(getContext())) {
                SignInDialogFragment signInDialogFragment = new SignInDialogFragment();
                Bundle args = new Bundle();
                args.putSerializable("channel_id", UserProfile.getSavedChannelId(getContext()));
                args.putString("title", getContext().getString(R.string.cta_download_sign_in));
                signInDialogFragment.setArguments(args);
                showSignInSheet(args, 100);
            } else {
                ObnonexDatabase.getDatabaseExecutor().execute(() -> {
                    logTrackViews();
                });
            }
        }

        /**
         * Returns the FeedItems of track rows in display order, skipping spacer, recommendation
         * and section rows. A new list is built on each call.
         */
        public List<FeedItem> getTracks() {
            List tracks = new ArrayList<>();
            for(Region item: (List<Region>)items) {
                if(!isTrackItem(item)) {
                    continue;
                }
                tracks.add(((PlaylistItem)item).getPlaylist());
            }
            return tracks;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * The layout id doubles as the view type, so onCreateViewHolder can inflate it directly.
         */
        @Override
        public int getItemViewType(int position) {
            return ((Region) items.get(position)).size();
        }

        void setRefreshing(boolean refreshing) {
            this.refreshing = refreshing;
        }

        /**
         * Branches on the same layout ids as onCreateViewHolder, so each cast matches the holder
         * created for that type, and any unlisted type is treated as a track row. The channel row
         * is told whether it is the last row.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if(((Region) items.get(position)).size() == R.layout.channel_listen_sponsor_header) {
                ChannelHeaderViewHolder channelHeaderViewHolder = (ChannelHeaderViewHolder) holder;
                channelHeaderViewHolder.bindHeader(channelInfo);
            } else if(((Region) items.get(position)).size() == R.layout.channel_row) {
                ChannelRowHolder channelRowHolder = (ChannelRowHolder) holder;
                channelRowHolder.bind(promoItem, position == getItemCount() - 1);
            } else if(((Region) items.get(position)).size() == R.layout.subscription_expiry) {
                ExpiryViewHolder expiryViewHolder = (ExpiryViewHolder) holder;
                expiryViewHolder.bind(channelInfo);
            } else {
                ChannelTrackViewHolder channelTrackViewHolder = (ChannelTrackViewHolder) holder;
                // The PlaylistItem position is the 1-based number shown in the row.
                channelTrackViewHolder.bindTrack(((PlaylistItem)items.get(position)).getPlaylist(), ((PlaylistItem)items.get(position)).getPosition());
            }
        }

        /**
         * Any type other than the three listed inflates a track row.
         */
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            if(viewType == R.layout.channel_listen_sponsor_header) {
                View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.channel_listen_sponsor_header, parent, false);
                return new ChannelHeaderViewHolder(itemView);
            } else if(viewType == R.layout.channel_row) {
                View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.channel_row, parent, false);
                return new ChannelRowHolder(getContext(), itemView);
            } else if(viewType == R.layout.subscription_expiry) {
                View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.subscription_expiry, parent, false);
                return new ExpiryViewHolder(itemView, getContext());
            } else {
                View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.track_item, parent, false);
                return new ChannelTrackViewHolder(itemView);
            }
        }

        /**
         * An empty payload list falls back to a full bind. Otherwise the first payload is applied
         * as a field bundle to track rows, and other row types keep their current binding.
         */
        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List payloads) {
            if (payloads.isEmpty()) {
                onBindViewHolder(holder, position);
            } else {
                Bundle change = (Bundle) payloads.get(0);
                if (((Region) items.get(position)).size() == R.layout.track_item) {
                    ChannelTrackViewHolder channelTrackViewHolder = (ChannelTrackViewHolder) holder;
                    channelTrackViewHolder.bindPartialTrack(((PlaylistItem)items.get(position)).getPlaylist(), change);
                }
            }
        }

        /**
         * The diff has to be computed against the old list before items is replaced, and
         * dispatched afterwards, because the adapter reads items while applying the updates.
         */
        private void submitTracks(List tracks) {
            DiffUtil.DiffResult result = DiffUtil.calculateDiff(new ItemDiffCallback2(this.items, tracks));
            this.items = tracks;
            result.dispatchUpdatesTo(this);

        }
    }

    /**
     * Passes the padding flag from RefreshViewModel to AppUtils.applyListBottomPadding.
     */
    private static void setRecyclerVisibility(RecyclerView recyclerView, Boolean isVisible) {
        AppUtils.applyListBottomPadding(recyclerView, isVisible);
    }

    /**
     * Uses the latest list from tracksLiveData and plays the resume track, or the first track when
     * findResumeTrack returns null. It does nothing before the first load or on an empty list.
     */
    private void onPlayClicked(View view) {
        if(tracksLiveData == null) {
            return;
        }
        List<FeedItem> tracks = ((List<FeedItem>)tracksLiveData.getValue());
        if(tracks == null || tracks.isEmpty()) {
            return;
        }
        FeedItem track = findResumeTrack(tracks);
        track = track == null ? tracks.get(0) : track;
        playTrack(getContext(), tracks, track);
    }

    /**
     * Playback state 2 with a ready controller shows the player controls, 1 shows the progress
     * spinner, and a null state or missing controller shows the play button. Any other state
     * leaves the three views as they were. Each call reinstalls the play button listener.
     */
    private void updatePlaybackUi(View rootView, Integer playbackState) {
        LegacyPlayerControlView playerControlView = rootView.findViewById(R.id.player_bar);
        var progressBar = (ProgressBar) rootView.findViewById(R.id.play_progress_bar);
        var playButton = (ImageView) rootView.findViewById(R.id.play_button);

        playButton.setOnClickListener(v -> onPlayClicked(v));
        if((playbackState != null) && (mediaController != null)) {
            if(playbackState == 2) {
                progressBar.setVisibility(View.INVISIBLE);
                playButton.setVisibility(View.INVISIBLE);
                playerControlView.setVisibility(View.VISIBLE);
                playerControlView.setPlayer(mediaController);
                playerControlView.show();
            } else if(playbackState == 1) {
                progressBar.setVisibility(View.VISIBLE);
                playButton.setVisibility(View.INVISIBLE);
                playerControlView.setVisibility(View.INVISIBLE);
                playerControlView.hide();
                playerControlView.setPlayer(null);
            }
        } else {
            progressBar.setVisibility(View.INVISIBLE);
            playButton.setVisibility(View.VISIBLE);
            playerControlView.setVisibility(View.INVISIBLE);
            playerControlView.hide();
            playerControlView.setPlayer(null);
        }
        // Rebinds the row recorded as playing so its animation follows the controller.
        if(mediaController != null) {
            trackAdapter.notifyItemChanged(trackAdapter.playingPosition);
        }
    }

    /**
     * Fed by the role lookup for this channel and language. A null or empty emission leaves the
     * previous section in place.
     */
    private void updateTrackList(View rootView, String channelId, List tracks) {
        if(tracks == null || tracks.size() == 0) {
            return;
        }
        boolean isSelected = promoItem == null || promoItem.isSelected();
        // the section starts unselected when one of its entries belongs to the current user
        for(ResourceLookup item: (List<ResourceLookup>)tracks) {
            if(item.getProfile().getUserId() == UserProfile.getSavedUserId(getContext()) && isSelected) {
                isSelected = false;
                break;
            }
        }
        promoItem = new SelectableSection(tracks, isSelected);
        // Re-observes the track list so that renderTracks runs again and appends the new section.
        refreshTracks(rootView, channelId);
    }

    private void onBackClicked(View v) {
        getHostActivity().finish();
    }

    private void onShareMenuClicked(View v) {
        shareChannel();
    }

    private void onShareButtonClicked(View v) {
        shareChannel();
    }

    private void onDownloadAllClicked(View v) {
        downloadAllTracks();
    }

    private void showChannelSheet(String channelId, View rootView) {
        ChannelOptionsBottomSheet bottomSheet = new ChannelOptionsBottomSheet(channelId, trackAdapter);
        bottomSheet.show(getChildFragmentManager(), getClass().getSimpleName());
    }

    /**
     * After the first non-null list it removes every observer on the LiveData, so later database
     * changes do not restart playback. The context must be a LifecycleOwner, or the cast throws.
     */
    private static void playTracksOnce(Context context, int trackId, LiveData liveData, List tracks) {
        if(tracks == null) {
            return;
        }
        startPlayback(context, tracks, trackId);
        liveData.removeObservers((LifecycleOwner) context);
    }

    /**
     * Waits for the channel's track list from the database and plays trackId from it once. It
     * serves as the watch-ad unlock callback, so the list is read again instead of reusing the
     * caller's list.
     */
    private static void observeAndPlay(Context context, FeedItem item, int trackId) {
        LiveData liveData = ObnonexDatabase
                .getInstance(context)
                .getContentDao().observeByName(item.getTrack().getChannelId());
        liveData.observe(
                ((LifecycleOwner) context),
                mTracks -> playTracksOnce(context, trackId, liveData, (List) mTracks));
    }

    /**
     * Builds rows in this order: tracks numbered from 1, then a spacer when hasPromoItem, a
     * recommendation row when hasRecommendations, and the section when it has entries. A null or
     * empty list submits an empty list, which clears the rows.
     */
    private void renderTracks(View rootView, boolean hasUserWatchedAd, List tracks) {
        List<Region> items = new ArrayList<>();
        if (channelInfo == null) {
            return;
        }
        if(tracks == null || tracks.size() == 0) {
            trackAdapter.submitTracks(items);
            return;
        }
        rootView.findViewById(R.id.date_lbl).setVisibility(View.GONE);
        for(int i=0; i< tracks.size(); i++) {
            items.add(new PlaylistItem((FeedItem) tracks.get(i), i+1));
        }
        if(hasPromoItem()) {
            items.add(new SpacerItem());
        }

        if(hasRecommendations(channelInfo, tracks)) {
            items.add(new ChannelItem(channelInfo));
        }

        if(promoItem != null && !promoItem.getItems().isEmpty()) {
            items.add(promoItem);
        }

        trackAdapter.submitTracks(items);

        FeedItem resumeTrack = findResumeTrack(tracks);

        // An explicit track id wins over the resume track. Both branches clear autoPlay first so
        // the next emission does not play again.
        if(autoPlay && playTrackId != -1) {
            autoPlay = false;
            // get track from track list for trackId
            FeedItem playTrack = null;
            for (int i=0; i<tracks.size(); i++) {
                FeedItem item = (FeedItem)tracks.get(i);
                if (item.getTrack().getTrackId() == playTrackId) {
                    playTrack = item;
                    break;
                }
            }
            // hasUserWatchedAd is true after a coin unlock, which lets this track skip the
            // watch-ad sheet.
            playTrackWithAdGate(getContext(), tracks, playTrack, hasUserWatchedAd);
            playTrackId = -1;
        } else if(autoPlay && resumeTrack != null) {
            autoPlay = false;
            playTrackWithAdGate(getContext(), tracks, resumeTrack, hasUserWatchedAd);
        }
    }

    /**
     * The callback can arrive after the fragment is detached, so resources are read only after the
     * attach check. The subject is "slug | site name" when the channel is known. The helper
     * package is tried first; if no activity handles it, the package is cleared and the app's
     * share dialog takes the intent.
     */
    private void onShareLinkCreated(Task task) {
        if(task.isSuccessful()) {
            Uri link = ((ShortDynamicLink) task.getResult()).getShortLink();
            if(getActivity() == null || !isAdded()) {
                return;
            }
            String siteName = channelInfo != null ? String.format("%s | %s", channelInfo.getSchedule().getSlug(), (getResources().getString(R.string.site_name))) : getResources().getString(R.string.site_name);
            String shareText = String.format("%s\n\n%s", link, getResources().getString(R.string.share_as_installer));
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, siteName);
            shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
            shareIntent.setPackage(getResources().getString(R.string.helper_package_name));
            try {
                startActivity(shareIntent);
            }catch (ActivityNotFoundException ex) {
                shareIntent.setPackage(null);
                ShareDialogHelper shareDialog = new ShareDialogHelper(getContext());
                shareDialog.showShareDialog(shareIntent);
            }
        } else {
            Log.e("Error", "Error creating short link: " + task.getException());
        }
    }

    /**
     * The sheet receives the callback to run after an ad unlock; playTrackWithAdGate passes
     * observeAndPlay for the chosen track.
     */
    public static void showWatchAdSheet(FragmentManager fragmentManager, Runnable unlockCallback, int trackId) {
        WatchAdSheet bottomSheet = new WatchAdSheet(unlockCallback, trackId);
        bottomSheet.show(fragmentManager, "MediaPlayerWatchAdBottomSheet");
    }

    /**
     * Enqueues the playable part of the playlist and starts at trackId. Null entries and locked
     * tracks are skipped, and the first locked track's id is saved as the upcoming premium track,
     * or -1 if there is none. Entries in download state 8 play from the item's title value instead
     * of the track url.
     */
    public static void startPlayback(Context context, List playlist, int trackId) {
        Vector tracks = new Vector();
        if(playlist == null) {
            return;
        }
        Integer lastIndex = null;
        int upcomingPremiumTrackId = -1;
        int startPositionMs = 0;
        for(int i=0; i<playlist.size(); ++i) {
            FeedItem play = (FeedItem)playlist.get(i);

            if(play == null || TrackAction.isFbPostFlag(play.getTrack().getFlags()) && play.isDownloaded() &&
                    !play.canPlay(context)) {
                if(play != null && upcomingPremiumTrackId == -1) {
                    upcomingPremiumTrackId = play.getTrack().getTrackId();
                }
                continue;
            }

            ContentValues trackDetails = Track.toContentValues(play.getTrack());
            Track track = play.getTrack();

            if (play.getPosition() == 8) {
                trackDetails.put("url", play.getTitle());
            } else {
                trackDetails.put("url", track.getUrl());
            }
            trackDetails.put("parent_entity_name", play.getArtist());
            trackDetails.put("img_url", play.getImageUrl());
            trackDetails.put("activity", ChannelActivity.class.getName());
            trackDetails.put("video_url", play.getTrack().getVideoUrl());
            tracks.add(trackDetails);
            lastIndex = i;

            // Resumes ten seconds before the saved position unless 90% or more of the track has
            // been played. A position of 300,000 in a 600,000 ms track starts at 290,000; a
            // position of 5,000 clamps to 0; a position of 570,000 is 95% and starts at 0.
            if (track.getTrackId() == trackId && track.getPosition() < track.getDuration() * 0.9) {
                startPositionMs = Math.max(0, track.getPosition() - 10 * 1000);
            }
        }
        // The entry right after the last playable one becomes the holder's current item. With five
        // entries and index 2 the last playable, entry 3 is set; nothing is set when the last
        // playable entry is also the last entry.
        if (lastIndex != null && lastIndex + 1 < playlist.size()) {
            PlayerStateHolder.getInstance().setCurrentItem(((FeedItem)playlist.get(lastIndex + 1)));
        }

        UserProfile.saveUpcomingPremiumTrackId(context, upcomingPremiumTrackId);
        MediaPlayerService.enqueueAndLoad(context, tracks, trackId, startPositionMs);
    }

    public static void playTrack(Context context, List playlist, FeedItem targetItem) {
        playTrackWithAdGate(context, playlist, targetItem, false);
    }

    /**
     * The watch-ad sheet appears for a flagged track that is not downloaded or cannot play, when
     * the user is not subscribed and has not just watched an ad; every other case starts playback
     * at once. The context must be a FragmentActivity, or the cast throws.
     */
    public static void playTrackWithAdGate(Context context, List playlist, FeedItem item, boolean hasUserWatchedAd) {
        int trackId = item.getTrack().getTrackId();

        if(!hasUserWatchedAd &&
                !UserProfile.isSubscribed(context) &&
                TrackAction.isFbPostFlag(item.getTrack().getFlags()) &&
                (!TrackAction.isFbPostFlag(item.getTrack().getFlags()) ||
                        !item.isDownloaded() ||
                        !item.canPlay(context)
                )
        ) {
            // The callback does not reuse playlist; observeAndPlay reads the channel's list again
            // from the database.
            showWatchAdSheet(((FragmentActivity) context).getSupportFragmentManager(), () -> observeAndPlay(context, item, trackId), trackId);
        } else {
            startPlayback(context, playlist, trackId);
        }
    }

    private void downloadAllTracks() {
        Bundle eventBundle = new Bundle();
        eventBundle.putString("channel_id", getChannelId());
        AnalyticsEvents.logClickWithParams(getContext(), "download_all_button", eventBundle);
        trackAdapter.requestDownloadAll();
    }

    /**
     * The link points at the channel path with this fragment's channel id. The click is logged
     * right away, while the share sheet opens in onShareLinkCreated once the link task completes.
     */
    private void shareChannel() {
        FirebaseHelper.createShortLink(
                String.format("%s%s", "https://www.channels.example/channel/", getArguments().getString("channel_id")),
                task -> onShareLinkCreated(task));

            Bundle eventBundle = new Bundle();
            eventBundle.putString("screen_name", "channel_screen");
            eventBundle.putString("channel_id", getChannelId());
            AnalyticsEvents.logClickWithParams(getContext(), "channel_share", eventBundle);
    }

    /**
     * True when the schedule has a next scheduled time and bit 4 of its rank is set: rank 16 or 17
     * qualifies, and rank 15 does not.
     */
    private boolean hasPromoItem() {
        return (channelInfo.getSchedule().getNextScheduledTime() != null) &&
                ((channelInfo.getSchedule().getRank() & (1 << 4)) != 0);
    }

    /**
     * For ranks accepted by Languages.isLowBitsTwoOrThree, the scan runs from the end and stops at
     * the first track that is 90% played, so it keeps the earliest of the trailing unfinished
     * tracks; with shares of 100%, 50%, 0% and 0% it picks the second. Otherwise the first
     * unfinished track is returned directly, without the checks below.
     */
    private FeedItem findResumeTrack(List tracks) {
        if(tracks.isEmpty() || channelInfo == null) {
            return null;
        }
        FeedItem resumeTrack = null;

        if(Languages.isLowBitsTwoOrThree(channelInfo.getSchedule().getRank())) {
            for (int i = tracks.size() - 1; i >= 0; i--) {
                FeedItem play = (FeedItem)tracks.get(i);
                Track t = play.getTrack();
                if (t.getPosition() < 0.9 * t.getDuration()) {
                    resumeTrack = play;
                } else {
                    break;
                }
            }
        } else {
            for (int i = 0; i < tracks.size(); i++) {
                FeedItem play = (FeedItem)tracks.get(i);
                Track t = play.getTrack();
                if (t.getPosition() < 0.9 * t.getDuration()) {
                    return play;
                }
            }
        }
        // When no track qualifies, the first track is the candidate. It is returned only if the
        // schedule size is neither 1 nor 3 and the track is unflagged or can play; otherwise null
        // is returned and callers choose their own fallback.
        if(resumeTrack == null) {
            resumeTrack = (FeedItem) tracks.get(0);
        }
        if(channelInfo != null &&
           channelInfo.getSchedule().getSize() != 1 &&
           channelInfo.getSchedule().getSize() != 3 &&
                resumeTrack != null &&
                (!TrackAction.isFbPostFlag(resumeTrack.getTrack().getFlags()) ||
                 resumeTrack.canPlay(getContext())
                )
        ) {
            return resumeTrack;
        }
        return null;
    }

    /**
     * Returns false when the schedule is enabled and the user is not subscribed. Otherwise it
     * returns true when there are tracks and the raw data parses as a non-empty JSON array; data
     * that fails to parse is logged and counts as none.
     */
    private boolean hasRecommendations(ScheduleSummary channelInfo, List tracks) {
        if(channelInfo != null && channelInfo.schedule.isEnabled() && !UserProfile.isSubscribed(getContext())) {
            return false;
        }
        if(channelInfo != null &&
                channelInfo.getSchedule().getRawData() != null &&
                tracks.size() > 0) {
            try {
                JSONArray items = new JSONArray(channelInfo.getSchedule().getRawData());
                if (items.length() > 0) {
                    return true;
                }
            } catch (JSONException e) {
                Log.d(ChannelFragment.class.getSimpleName(), e.toString());
            }
        }
        return false;
    }

    /**
     * Called on the database executor from onActivityResult. It looks up the track by id, starts
     * its download and shows the snackbar.
     */
    private void downloadTrack(int trackId) {
        FeedItem play = ObnonexDatabase.getInstance(getContext()).getContentDao().findByType(trackId);
        IntentUtils.onDownloadClick(getContext(), play, getView());
        IntentUtils.showDownloadSnackbar(getContext(), getView(), 2);
    }

    /**
     * The listener uses directExecutor, so this runs on the thread that completes the future, and
     * get() returns without waiting. Failures are rethrown unchecked.
     */
    private void onControllerReady() {
        try {
            mediaController = mediaControllerFuture.get();
        } catch (ExecutionException | InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Binds the title, description, cover and listener count from the header row, stores the row
     * in channelInfo and reloads the track list. channelInfo has to be set before refreshTracks,
     * because renderTracks does nothing while it is null.
     */
    private void bindChannelHeader(View rootView, String channelId, ScheduleSummary info) {
        if(info == null) {
            return;
        }
        trackAdapter.setRefreshing(Languages.isLowBitsOne(info.getSchedule().getRank()));
        Schedule schedule = info.getSchedule();
        var titleLbl = (TextView) rootView.findViewById(R.id.title_lbl);
        var titleSmall = (TextView) rootView.findViewById(R.id.channel_title);
        var descriptionLbl = (TextView) rootView.findViewById(R.id.channel_description_lbl);
        var schedulePicture = (ImageView) rootView.findViewById(R.id.channel_cover);
        var listensLbl = (TextView) rootView.findViewById(R.id.listens_lbl);
        titleLbl.setText(schedule.getSlug());
        titleSmall.setText(schedule.getSlug());
        // A new pre-draw listener is added on each emission, and each one removes itself after its
        // first run.
        descriptionLbl.getViewTreeObserver().addOnPreDrawListener(new ChannelDescriptionPreDrawListener(this, descriptionLbl, schedule, info));
        // The cover is loaded only while the image view still reports zero height, so emissions
        // after it has been laid out do not reload it.
        if (schedulePicture.getHeight() == 0) {
            Glide.with(getContext())
                    .asBitmap()
                    .load(schedule.getCategory())
                    .into(new ChannelCoverTarget(this, schedulePicture));
        }
        // The remote-config flag hides the label, but its text is still updated below.
        if (FirebaseRemoteConfig.getInstance().getBoolean("hide_listens")) {
            listensLbl.setVisibility(View.GONE);
        }
        if (schedule.getWeight() > 0) {
            // The count is formatted by AppUtils.formatCount and followed by the listeners string.
            listensLbl.setText(String.format(Locale.ENGLISH, "%s %s", AppUtils.formatCount(schedule.getWeight()), getContext().getString(R.string.listeners)));
        }
        channelInfo = info;
        refreshTracks(rootView, channelId);
    }

    private void setUserCoins(Integer coins) {
        userCoins = (int)coins;
    }

    /**
     * Reads the channel id, autoplay flag and track id from the arguments. It then sets up the
     * list, the player controller, the database observers bound to the view lifecycle owner, the
     * network loads and the buttons.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_channel, container, false);
        var channelId = (String) getArguments().getString("channel_id");
        autoPlay = getArguments().getBoolean("auto_play", false);
        playTrackId = getArguments().getInt("play_track_id");
        var loadingView = rootView.findViewById(R.id.loading_view);
        var textView = rootView.findViewById(R.id.empty_view);
        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        trackAdapter = new ChannelTrackAdapter();
        recyclerView.setAdapter(trackAdapter);
        // Disables item animations, so DiffUtil payload updates change rows in place.
        recyclerView.setItemAnimator(null);

        ImpressionTracker.getInstance(getContext()).attachScrollListener(recyclerView);

        SwipeRefreshLayout swipeLayout = rootView.findViewById(R.id.swipe_to_refresh);
        motionLayout = (MotionLayout) rootView.findViewById(R.id.channel_motion_layout);
        // Pull-to-refresh is turned off as soon as a header transition starts. It is turned back
        // on only when a transition completes at the start state, so it stays off while the layout
        // rests elsewhere.
        motionLayout.addTransitionListener(new MotionLayout.TransitionListener() {
            @Override
            public void onTransitionStarted(MotionLayout motionLayout, int startId, int endId) {
                swipeLayout.setEnabled(false);
            }

            @Override
            public void onTransitionChange(MotionLayout motionLayout, int startId, int endId, float progress) {

            }

            @Override
            public void onTransitionCompleted(MotionLayout motionLayout, int currentId) {
                swipeLayout.setEnabled(currentId == R.id.start);
            }

            @Override
            public void onTransitionTrigger(MotionLayout motionLayout, int triggerId, boolean positive, float progress) {

            }
        });

        SessionToken sessionToken =
                new SessionToken(getContext(), new ComponentName(getContext(), MediaPlayerService.class));
        // buildAsync connects to MediaPlayerService, and the listener stores the controller once
        // the future completes.
        mediaControllerFuture = new MediaController.Builder(getContext(), sessionToken).buildAsync();
        mediaControllerFuture.addListener(() -> onControllerReady(), MoreExecutors.directExecutor());

        // Each emission of the header row rebinds the header and reloads the tracks.
        ObnonexDatabase.getInstance(getContext())
                .getTrackDao2()
                .getLiveByKey(channelId)
                .observe(getViewLifecycleOwner(), schedule -> {
                    bindChannelHeader(rootView, channelId, (ScheduleSummary) schedule);
                });

        // The channel's playback state drives the player bar.
        ObnonexDatabase.getInstance(getContext())
                .getPlaylistDao()
                .getStateForChannel(channelId)
                .observe(getViewLifecycleOwner(), state -> {
                    updatePlaybackUi(rootView, (Integer)state);
                });

        // Entries for this channel in the saved language feed the section row through
        // updateTrackList.
        ObnonexDatabase.getInstance(getContext())
                .getRoleDao()
                .getRolesWithUsers(getArguments().getString("channel_id"), UserProfile.getSavedLanguage(getContext()))
                .observe(getViewLifecycleOwner(), tracks -> {
                    updateTrackList(rootView, channelId, (List)tracks);
                });

        JSONObject params = new JSONObject();
        try {
            params.put("channel_id", channelId);
        } catch (JSONException e) {
            Log.e(ChannelFragment.class.getName(), e.toString());
        }
        CommentLoader.load(getContext(), channelId, null);
        // The first fetch passes null for the swipe layout; the refresh listener below passes it.
        ChannelTracksApi.fetchChannelTracks(getContext(), params, null, loadingView, textView);
        ChannelFetcher.loadChannels(getContext());

        swipeLayout.setOnRefreshListener(
        new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                ChannelTracksApi.fetchChannelTracks(getContext(), params, swipeLayout, loadingView, textView);
                CommentLoader.load(getContext(), channelId, null);
            }
        });

        rootView.findViewById(R.id.close_listen_button).setOnClickListener(v -> onBackClicked(v));
        rootView.findViewById(R.id.share_menu_button).setOnClickListener(v -> onShareMenuClicked(v));
        rootView.findViewById(R.id.share_button).setOnClickListener(v -> onShareButtonClicked(v));
        rootView.findViewById(R.id.download_all_button).setOnClickListener(v -> onDownloadAllClicked(v));
        rootView.findViewById(R.id.channel_options_button).setOnClickListener(v -> showChannelSheet(channelId, v));

        // Keeps userCoins current for the unlock decisions.
        ObnonexDatabase.getInstance(getContext())
                .getCoinTransactionDao()
                .getBalance()
                .observe(getViewLifecycleOwner(), coins -> setUserCoins((Integer) coins));

        // Observe the ViewModel
        RefreshViewModel model =
                new ViewModelProvider(requireActivity()).get(RefreshViewModel.class);

        // The view model comes from the activity, so the padding flag is shared with everything
        // else that uses that activity's RefreshViewModel.
        model.getShowPadding().observe(getViewLifecycleOwner(), showPadding -> {
            setRecyclerVisibility(recyclerView, (Boolean) showPadding);
        });

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the controller future built in onCreateView.
        MediaController.releaseFuture(mediaControllerFuture);
    }

    @Override
    public void onDetach() {
        // Unregisters the listener that onAttach registered on the same prefs file.
        SharedPreferences prefs = getContext().getSharedPreferences("com.obnonex.www.obnonex.user.prefs", Context.MODE_PRIVATE);
        prefs.unregisterOnSharedPreferenceChangeListener(this);
        super.onDetach();
    }

    @Override
    public void onPause() {
        if(fileObserver != null) {
            fileObserver.stopWatching();
        }
        super.onPause();
    }

    @Override
    public void onResume () {
        super.onResume();
        // Builds the observer here if onCreate found no external files directory. requireContext
        // throws IllegalStateException when detached, and that case is recorded instead of thrown.
        if(fileObserver == null) {
            try {
                File filesDir = requireContext().getExternalFilesDir(DownloadConfig.DIRECTORY);
                if (filesDir != null) {
                    fileObserver = new DownloadObserver(
                            String.format("%s/", filesDir),
                            getContext()
                    );

                }
            } catch (IllegalStateException ex) {
                FirebaseCrashlytics.getInstance().recordException(new Throwable("ChannelFragment - onResume: IllegalStateException"));
            }
        }
        if(fileObserver != null) {
            fileObserver.startWatching();
        }
    }

    /**
     * Reloads with hasUserWatchedAd false, so the watch-ad gate applies to any autoplay.
     */
    public void refreshTracks(View rootView, String channelId) {
        this.loadTracks(rootView, channelId, false);
    }

    /**
     * hasUserWatchedAd is captured by the observer, so every emission from this LiveData uses that
     * value until the next loadTracks call replaces it.
     */
    public void loadTracks(View rootView, String channelId, boolean hasUserWatchedAd) {
        if(tracksLiveData != null) {
            // remove old observer in case of refresh
            tracksLiveData.removeObservers(getViewLifecycleOwner());
        }
        var liveData = ObnonexDatabase.getInstance(getContext()).getContentDao().observeByName(channelId);
        tracksLiveData = liveData;

        liveData.observe(getViewLifecycleOwner(), tracks -> {
            renderTracks(rootView, hasUserWatchedAd, (List)tracks);
        });

    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Either key rebuilds the track list, and a subscription change also rebinds every row.
        if (key != null && getView() != null && key.equals("referral")) {
            refreshTracks(getView(), getArguments().getString("channel_id"));
        }
        if (key != null && getView() != null && key.equals("subscription")) {
            refreshTracks(getView(), getArguments().getString("channel_id"));
            trackAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Read from the arguments on each call; the analytics bundles use it.
     */
    public String getChannelId() {
        return getArguments().getString("channel_id");
    }

    /**
     * Resumes the action that started a sheet or activity for a result. 101 opens checkout, 102
     * the report dialog, and 103 the free trial after sign-in. 122 shows the success sheet when
     * the ad activity returned coins, 121 retries promptWatchAd after sign-in, and 100 downloads
     * the track id returned by sign-in on the database executor.
     */
    @Override
    public void onActivityResult(int requestCode, int responseCode, Intent returnIntent) {
        super.onActivityResult(requestCode, responseCode, returnIntent);
        switch (requestCode) {
            case 101:
                IntentUtils.openSubscriptionCheckout(getContext(), getArguments().getString("channel_id"));
                break;
            case 102:
                IntentUtils.showChannelReportDialog(getContext(), getArguments().getString("channel_id"));
                break;
            case 103:
                IntentUtils.startFreeTrial(getContext(), getArguments().getString("channel_id"));
                break;
            case 122:
                // Skips the success sheet when there is no result or the coin count is zero or
                // less.
                if(returnIntent == null || returnIntent.getExtras() == null || returnIntent.getExtras().getInt("coins") <= 0) {
                    break;
                }
                PaymentSuccessFragment successSheet = new PaymentSuccessFragment();
                Bundle args = new Bundle();
                args.putString(
                        "message",
                        getResources().getString(R.string.card_string_for_bottom_sheet,
                                returnIntent.getExtras().getInt("coins")));
                successSheet.setArguments(args);
                successSheet.show(getActivity().getSupportFragmentManager(), "SuccessBottomSheetFragment");
                break;
            case 121:
                promptWatchAd();
                break;
            case 100:
                int trackId = returnIntent.getExtras().getInt("track_id");
                ObnonexDatabase.getDatabaseExecutor().execute(() -> downloadTrack(trackId));
                break;

        }
    }

    /**
     * Signed-in users go to the ad activity with code 122. Others get the sign-in sheet with code
     * 121, and onActivityResult answers that code by calling this method again.
     */
    private void promptWatchAd() {
        if(UserProfile.isLoggedIn(getContext())) {
            Intent adIntent = new Intent(getContext(), VideoAdsActivity.class);
            startActivityForResult(adIntent, 122);
        } else {
            // ask for authentication
            Bundle args = new Bundle();
            args.putString("title", getContext().getString(R.string.watch_ad_sign_in));
            showSignInSheet(args, 121);
        }
    }

    /**
     * When the coin unlock succeeds, it sets autoPlay and playTrackId and reloads the list with
     * hasUserWatchedAd true, so renderTracks plays the unlocked track without the watch-ad sheet.
     */
    private void showUnlockCoinsSheet(int trackId) {
        UnlockCoinFragment unlockCoinFragment = new UnlockCoinFragment(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                autoPlay = true;
                playTrackId = trackId;
                loadTracks(getView(), channelInfo.getSchedule().getTitle(), true);
            }
        });
        Bundle args = new Bundle();
        args.putInt("track_id", trackId);
        unlockCoinFragment.setArguments(args);
        unlockCoinFragment.show(getActivity().getSupportFragmentManager(), "UnlockTrackWithCoinsFragment");
    }

    /**
     * setTargetFragment sends the dialog's result to this fragment's onActivityResult under
     * returnCode.
     */
    private void showSignInSheet(Bundle args, int returnCode) {
        SignInDialogFragment signInDialogFragment = new SignInDialogFragment();
        signInDialogFragment.setTargetFragment(this, returnCode);
        signInDialogFragment.setArguments(args);
        signInDialogFragment.show(getActivity().getSupportFragmentManager(), "AUTH_TAG");
    }

    public Activity getHostActivity() {
        return getActivity();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Registered here and unregistered in onDetach on the same prefs file, so changes reach
        // onSharedPreferenceChanged only while the fragment is attached.
        SharedPreferences prefs = context.getSharedPreferences("com.obnonex.www.obnonex.user.prefs", Context.MODE_PRIVATE);
        prefs.registerOnSharedPreferenceChangeListener(this);
    }

    /**
     * Builds the download observer when external storage provides a files directory. An
     * unsubscribed user is sent to the free trial for this channel, and the host activity is
     * finished.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        File filesDir = getContext().getExternalFilesDir(DownloadConfig.DIRECTORY);
        if (filesDir != null) {
            fileObserver = new DownloadObserver(
                    String.format("%s/", filesDir.toString()),
                    getContext()
            );
        }
        if (!UserProfile.isSubscribed(getContext())) {
            String channelId = getArguments().getString("channel_id");
            IntentUtils.startFreeTrial(getContext(), channelId);
            if (getActivity() != null) {
                getActivity().finish();
            }
        }
    }

}
