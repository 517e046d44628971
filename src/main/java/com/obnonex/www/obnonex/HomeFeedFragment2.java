/*
 * Builds a scrolling home feed as a RecyclerView adapter whose rows are chosen by each item's
 * integer type, from channel grids and carousels to user lists, banners and a loading footer.
 * Subclasses supply the feed items through getFeedItem and the reload action through retryLoad.
 * The fragment also connects a Media3 MediaController to MediaPlayerService asynchronously and
 * starts several startup loaders when it is created. Its lifecycle callbacks pause, resume and
 * release the shared impression helper, and the nested row holders observe Room LiveData with the
 * view lifecycle owner so their queries stop when the view is destroyed.
 */
package com.obnonex.www.obnonex;

import app.feed.CategoryHolder;
import app.feed.ChannelCardAdapter;
import app.feed.ChannelSectionHolder;
import app.feed.ContinueListeningHolder;
import app.feed.DailyShowsSectionHolder;
import app.feed.FeedChannelHolder;
import app.feed.FeedItemDiffCallback;
import app.feed.FormBannerHolder;
import app.feed.FreeShowsSectionHolder;
import app.feed.GridChannelAdapter;
import app.feed.HomeViewModel;
import app.feed.IntentBannerHolder;
import app.feed.LanguageCardHolder;
import app.feed.OrderedShowsHolder;
import app.feed.OriginalsSectionHolder;
import app.feed.PlaybackHost;
import app.feed.ShowCarouselHolder;
import app.feed.SubscriptionSectionHolder;
import app.feed.TagFeedHolder;
import app.feed.TagSectionHolder;

import app.db.view.ListLifecycleHelper;
import app.track.TrackViewHolder2;
import app.tracking.ImpressionTracker;
import app.tracking.PlacementEvents;
import app.tracking.TrackableEntry;
import app.analytics.AppEventLogger;
import app.payment.PurchasePackagesLoader;
import feed.ui.FeedTrackViewHolder;
import carousel.ChannelCardHolder;
import carousel.ChannelCarouselHolder;
import app.data.FeedItemHolder;
import app.channels.ChannelFetcher;
import sync.DataPreloader;
import startup.StartupSync;
import warmup.WarmupTask;
import context.AppContextProvider;
import com.bumptech.glide.request.target.ViewTarget;
import com.bumptech.glide.request.transition.Transition;

import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProvider;
import androidx.media3.session.MediaController;
import androidx.media3.session.SessionToken;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.MoreExecutors;
import com.obnonex.www.obnonex.data.User;
import com.obnonex.www.obnonex.db.ObnonexDatabase;
import com.obnonex.www.obnonex.player.MediaPlayerService;
import com.obnonex.www.obnonex.util.DiffListAdapter;
import com.obnonex.www.obnonex.util.IntentUtils;
import com.obnonex.www.obnonex.util.LoadState;
import com.obnonex.www.obnonex.util.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import org.json.JSONException;

/**
 * Base fragment for the home feed; subclasses own the feed data and decide how a failed load is
 * retried.
 */
public abstract class HomeFeedFragment2 extends Fragment implements SharedPreferences.OnSharedPreferenceChangeListener {
    public static String TRACK_ID_KEY = "track_id";
    private static String USER_CARD_KEY = "user_card";
    /**
     * Passed to the explore-channels query together with 0, so that row asks for at most 25
     * entries.
     */
    private static int PAGE_SIZE = 25;

    private HomeViewModel viewModel;
    /**
     * Completes once the session with MediaPlayerService is connected; it is released in
     * onDestroy.
     */
    public ListenableFuture<MediaController> mediaControllerFuture;
    /**
     * Stays null until the future completes, so rows bound before then receive a null controller.
     */
    public MediaController mediaController;
    protected PlaybackHost feedListener;
    /**
     * Created in onCreate and driven by onPause, onResume and onDestroy; it is also handed to the
     * subscription row holder.
     */
    ListLifecycleHelper impressionTracker;

    /**
     * Runs as the future's listener on the direct executor, so get() returns at once without
     * blocking; a failed or interrupted connection is rethrown unchecked.
     */
    private void connectMediaController() {
        try {
            mediaController = mediaControllerFuture.get();

        } catch (ExecutionException | InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Supplies the item shown at an adapter position; the banner, language, ordered-show and
     * subscription rows and ChannelRowHolder.getEntityId read through it.
     */
    abstract FeedItemHolder getFeedItem(int position);
    /**
     * Called by the loading footer's retry button.
     */
    abstract void retryLoad();

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the controller, or cancels the pending connection if it has not finished,
        // before the impression helper is torn down.
        MediaController.releaseFuture(mediaControllerFuture);
        impressionTracker.release();
    }

    @Override
    public void onPause() {
        super.onPause();
        impressionTracker.pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        impressionTracker.resume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Each request code sends the returned extras to one action; any other code is ignored.
        switch (requestCode) {
            case 111:
                IntentUtils.openCommentList(getContext(), data.getExtras().getInt("track_id"), data.getExtras().getLong("user_id"));
                break;
            case 112:
                feedListener.seekTo(data.getExtras().getLong("user_id"));
                break;
            case 113:
                IntentUtils.updateReaction(getContext(), data.getExtras().getInt("track_id"), 1);
                break;
            case 114:
                feedListener.setSource(data.getExtras().getString("channel_id"));
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
        // Scoped to the activity, so every fragment in the same activity shares one HomeViewModel
        // instance.
        viewModel = new ViewModelProvider(getActivity()).get(HomeViewModel.class);
        impressionTracker = new ListLifecycleHelper(getContext());
        
        // Points the session token at MediaPlayerService so the controller talks to that service's
        // session.
        final SessionToken sessionToken = new SessionToken(getContext(), new ComponentName(getContext(), MediaPlayerService.class));

        mediaControllerFuture = new MediaController.Builder(getContext(), sessionToken)
                .buildAsync();
        mediaControllerFuture.addListener(() -> connectMediaController(), MoreExecutors.directExecutor());
        // These loaders run on every fragment creation, not just the first one.
        StartupSync.run(getContext());
        ChannelFetcher.loadChannels(getContext());
        DataPreloader.preload(getContext());
        WarmupTask.run(getContext());
        PurchasePackagesLoader.loadPurchasePackages(getContext());
    }

    /**
     * Footer row shown while the feed has a load state other than LOADED.
     */
    class LoadingRowHolder extends RecyclerView.ViewHolder {
        View progressBar, retryButton;
        LoadingRowHolder(View view) {
            super(view);
            progressBar = view.findViewById(R.id.loading_spinner);
            retryButton = view.findViewById(R.id.retry_button);
        }

        public void bind(LoadState loadState) {
            // The spinner appears only while RUNNING and the retry button only after FAILED; in
            // any other state both are hidden.
            progressBar.setVisibility(loadState.getKind() == LoadState.StateKind.RUNNING ? View.VISIBLE : View.GONE);
            retryButton.setVisibility(loadState.getKind() == LoadState.StateKind.FAILED ? View.VISIBLE : View.GONE);
            retryButton.setOnClickListener(this::onRetryClick);
        }

        private void onRetryClick(View v) {
            retryLoad();
        }
    }

    /**
     * Section row with a title, a "more" button and a horizontal grid of channels, reported for
     * impressions as entity type 1 under the "home_feed" placement.
     */
    class ChannelRowHolder extends RecyclerView.ViewHolder implements TrackableEntry {
        View root;
        TextView titleText;

        GridChannelAdapter adapter;
        View moreButton;
        RecyclerView recyclerView;
        /**
         * Keeps the current query so a recycled holder can detach from the row it was previously
         * bound to.
         */
        private LiveData liveData;

        ChannelRowHolder(View view) {
            super(view);
            this.root = view.findViewById(R.id.channel_view);
            this.titleText = view.findViewById(R.id.section_title);
            this.moreButton = view.findViewById(R.id.more_button);
            this.recyclerView = view.findViewById(R.id.grid_view);
            LinearLayoutManager layoutManager
                    = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
            recyclerView.setLayoutManager(layoutManager);
            adapter = new GridChannelAdapter(getContext(), getPlacement());
            recyclerView.setAdapter(adapter);
            // Lets the shared impression tracker see scrolling inside the nested horizontal list.
            ImpressionTracker.getInstance(getContext()).attachScrollListener(recyclerView);
        }

        /**
         * A null or empty result hides the whole row and clears the grid, so stale channels from a
         * recycled row are not left on screen.
         */
        private void updateChannels(List channels) {
            if (channels == null || channels.size() == 0) {
                root.setVisibility(View.GONE);
                adapter.setChannels(new ArrayList<>());
                return;
            }

            root.setVisibility(View.VISIBLE);
            adapter.setChannels(channels);

        }

        @Override
        public int getItemPosition() {
            return getAdapterPosition();
        }

        @Override
        public int getEntityType() {
            return 1;
        }

        @Override
        public String getEntityId() {
            // The entity id is the tag of the feed item at this holder's current adapter position.
            return getFeedItem(getItemPosition()).getTag();
        }

        @Override
        public String getPlacement() {
            return "home_feed";
        }

        /**
         * Wires the "more" button to ChannelListActivity using this item's tag and sort order,
         * then switches the grid to a query keyed by the same sort order.
         */
        void bind(final FeedItemHolder a) {
            titleText.setText(a.getTag());
            moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getContext(), ChannelListActivity.class);
                    intent.putExtra("title", a.getTag());
                    intent.putExtra("category", a.getItem().getSortOrder());
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
            });
            // Without this step a recycled holder would keep receiving updates from the previous
            // row's query and would show the wrong channels.
            if (liveData != null) {
                liveData.removeObservers(getViewLifecycleOwner());
            }

            liveData = ObnonexDatabase.getInstance(getContext()).getTrackDao2()
                    .getLiveRange(a.getItem().getSortOrder(), 0);
            liveData.observe(getViewLifecycleOwner(), channels -> {
                updateChannels((List) channels);
            });
        }
    }
    /**
     * Feed adapter that appends one extra footer position whenever a load is in progress or has
     * failed.
     */
    class FeedAdapter extends DiffListAdapter {
        LoadState loadState;
        // Custom view types map back to the row type that builds their holder.
        private Map viewTypes = new HashMap();
        public FeedAdapter() {
            super(new FeedItemDiffCallback());
        }

        private boolean hasLoadingFooter() {
            // A null state counts as no footer, as does LOADED.
            return loadState != null && loadState != LoadState.LOADED;
        }

        /**
         * Row type used for binding: 8 for the footer position, otherwise the item's owner id,
         * even when getItemViewType returned a score.
         */
        public int getRowType(int position) {
            if (hasLoadingFooter() && position == getItemCount() - 1) {
                return 8;
            }
            return ((FeedItemHolder) getItem(position)).getItem().getOwnerId();
        }

        /**
         * Tells the RecyclerView about footer changes: a footer that appears is inserted, one that
         * disappears is removed, and one that stays while its state changes is redrawn.
         */
        public void setLoadState(LoadState newLoadState) {
            LoadState oldLoadState = this.loadState;
            boolean hadFooter = hasLoadingFooter();

            this.loadState = newLoadState;

            boolean hasFooter = hasLoadingFooter();
            // The count is read after the new state is stored, so it already includes or excludes
            // the footer.
            int count = getItemCount();
            int lastIndex = count - 1;

            if (hadFooter != hasFooter) {
                // When the footer disappears, the new count equals the old footer index; with 10
                // items the footer sat at 10 and the count is now 10.
                if (hadFooter) {
                    // Changed from present to not present.
                    notifyItemRemoved(count);
                } else {
                    // Changed from not present to present.
                    notifyItemInserted(lastIndex);
                }
            } else if (hasFooter && oldLoadState != this.loadState) {
                // Indicate new load-state had changed.
                notifyItemChanged(lastIndex);
            }
        }
        @Override
        public int getItemCount() {
            // With 10 feed items and a RUNNING state this returns 11, and position 10 is the
            // footer.
            return super.getItemCount() + (hasLoadingFooter() ? 1 : 0);
        }

        @Override
        public int getItemViewType(int position) {
            if (hasLoadingFooter() && position == getItemCount() - 1) {
                return 8;

            } else {
                // Items with a score get their own view type, so RecyclerView keeps their recycled
                // views apart from other rows built by the same holder.
                if (((FeedItemHolder) getItem(position)).getItem().getScore() != null) {
                    // For example, an item with owner id 17 and score 40 records 40 → 17 and
                    // returns 40.
                    viewTypes.put(((FeedItemHolder) getItem(position)).getItem().getScore(), ((FeedItemHolder) getItem(position)).getItem().getOwnerId());
                    return ((FeedItemHolder) getItem(position)).getItem().getScore();
                }
                return ((FeedItemHolder) getItem(position)).getItem().getOwnerId();
            }

        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Converts a score-based view type back into the owner id that selects the holder, so
            // 40 in the example above becomes 17.
            if (viewTypes.containsKey(viewType)) {
                viewType = (int) viewTypes.get(viewType);
            }
            // Each view type below pairs one layout with the holder that binds it; any type not
            // listed falls through to TrackViewHolder2.
            if (viewType == 2) {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.home_feed_category_cards_section, parent, false);
                return new ExploreChannelsRowHolder(view);
            } else if (viewType == 4) {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.home_feed_top_user_section, parent, false);
                return new UserTracksRowHolder(view);
            } else if (viewType == 8) {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.network_state_item, parent, false);
                return new LoadingRowHolder(view);
            }
            else if (viewType == 9) {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.home_feed_general_section, parent, false);
                return new ChannelRowHolder(view);
            }
            else if (viewType == 12) {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.home_feed_track_item, parent, false);
                return new FeedTrackViewHolder(view, parent.getContext(), feedListener);
            }
            else if (viewType == 10) {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.channel_carousel, parent, false);
                return new ChannelCarouselHolder(view, parent.getContext(), getViewLifecycleOwner());
            }
            else if (viewType == 11) {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.channel_carousel_item, parent, false);
                return new ChannelCardHolder(view, parent.getContext(), getViewLifecycleOwner());
            }
            else if (viewType == 14) {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.home_feed_category_cards_section_v2, parent, false);
                return new DailyShowsSectionHolder(view, parent.getContext(),  getViewLifecycleOwner());
            }
            else if (viewType == 15) {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.show_carousel, parent, false);
                return new ShowCarouselHolder(view, parent.getContext(), getViewLifecycleOwner());
            }
            else if (viewType == 16) {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.story_card_large, parent, false);
                return new FeedChannelHolder(view, parent.getContext(), getViewLifecycleOwner());
            }
            else if (viewType == 17) {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.home_feed_general_section_v2, parent, false);
                return new ChannelSectionHolder(view, parent.getContext(),  getViewLifecycleOwner());
            }
            else if (viewType == 20) {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.story_card, parent, false);
                return new TagFeedHolder(view, parent.getContext(),  getViewLifecycleOwner());
            }
            else if (viewType == 21) {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.story_card_large_with_order_story_list, parent, false);
                return new OriginalsSectionHolder(view, parent.getContext(), getViewLifecycleOwner());
            }
            else if (viewType == 22) {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.show_carousel_v2, parent, false);
                return new TagSectionHolder(view, parent.getContext(),  getViewLifecycleOwner());
            }
            else if (viewType == 25) {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.home_feed_category_cards_section_free, parent, false);
                return new FreeShowsSectionHolder(view, parent.getContext(),  getViewLifecycleOwner());
            }
            else if (viewType == 24) {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.channel_category_carousel, parent, false);
                return new CategoryHolder(view, parent.getContext(),  getViewLifecycleOwner());
            }
            else if (viewType == 26) {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.continue_listening_section, parent, false);
                return new ContinueListeningHolder(view, parent.getContext(),  getViewLifecycleOwner(), feedListener);
            }
            else if (viewType == 27) {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.error_view, parent, false);
                return new FormBannerHolder(view, parent.getContext());
            }
            else if (viewType == 28) {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.error_view, parent, false);
                return new IntentBannerHolder(view, parent.getContext());
            }
            else if (viewType == 29) {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.language_card_section, parent, false);
                return new LanguageCardHolder(view, parent.getContext());
            }
            else if (viewType == 30) {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.show_carousel_ordered, parent, false);
                return new OrderedShowsHolder(view, parent.getContext(), getViewLifecycleOwner());
            }
            else if (viewType == 31) {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.subscription_carousel, parent, false);
                // The created holder is also kept in subscriptionHolder, so after several
                // creations it refers to the latest one.
                subscriptionHolder = new SubscriptionSectionHolder(view, parent.getContext(), getViewLifecycleOwner(), impressionTracker);
                return subscriptionHolder;
            }
            else {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.channel_carousel_item_small, parent, false);
                return new TrackViewHolder2(view, parent.getContext(), getParentFragmentManager(), HomeFeedFragment2.this, getActivity());
            }

        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // Binding switches on getRowType, the owner id, so a row created under a score view
            // type still goes to the branch for its owner id.
            if (getRowType(position) == 2) {
                ((ExploreChannelsRowHolder) holder).bind((FeedItemHolder) getItem(position));
            } else if (getRowType(position) == 4) {
                ((UserTracksRowHolder) holder).bind((FeedItemHolder) getItem(position));
            }
            else if (getRowType(position) == 8) {
                ((LoadingRowHolder) holder).bind(loadState);
            }
            else if (getRowType(position) == 9) {
                ((ChannelRowHolder) holder).bind((FeedItemHolder) getItem(position));
            }
            else if (getRowType(position) == 10) {
                ((ChannelCarouselHolder) holder).bind((FeedItemHolder) getItem(position));
            }
            else if (getRowType(position) == 11) {
                ((ChannelCardHolder) holder).bind((FeedItemHolder) getItem(position));
            }
            else if (getRowType(position) == 12) {
                ((FeedTrackViewHolder) holder).bindTrack((FeedItemHolder) getItem(position));
            }
            else if (getRowType(position) == 14) {
                ((DailyShowsSectionHolder) holder).bind((FeedItemHolder) getItem(position));
            }
            else if (getRowType(position) == 15) {
                ((ShowCarouselHolder) holder).bind((FeedItemHolder) getItem(position));
            }
            else if (getRowType(position) == 16) {
                ((FeedChannelHolder) holder).bind((FeedItemHolder) getItem(position));
            }
            else if (getRowType(position) == 17) {
                ((ChannelSectionHolder) holder).bind((FeedItemHolder) getItem(position));
            }
            else if (getRowType(position) == 20) {
                ((TagFeedHolder) holder).bindFromJson((FeedItemHolder) getItem(position));
            }
            else if (getRowType(position) == 21) {
                ((OriginalsSectionHolder) holder).bind((FeedItemHolder) getItem(position));
            }
            else if (getRowType(position) == 22) {
                ((TagSectionHolder) holder).bindFromJson((FeedItemHolder) getItem(position));
            }
            else if (getRowType(position) == 25) {
                ((FreeShowsSectionHolder) holder).bind((FeedItemHolder) getItem(position));
            }
            else if (getRowType(position) == 24) {
                ((CategoryHolder) holder).bindFromJson((FeedItemHolder) getItem(position));
            }
            else if (getRowType(position) == 26) {
                // A JSONException from the continue-listening row is printed and skipped, leaving
                // that row with whatever it showed before.
                try {
                    ((ContinueListeningHolder) holder).bind((FeedItemHolder) getItem(position));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            else if (getRowType(position) == 27) {
                ((FormBannerHolder) holder).bind(getFeedItem(position));
            }
            else if (getRowType(position) == 28) {
                ((IntentBannerHolder) holder).bind(getFeedItem(position));
            }
            else if (getRowType(position) == 29) {
                ((LanguageCardHolder) holder).bind(getFeedItem(position));
            }
            else if (getRowType(position) == 30) {
                ((OrderedShowsHolder) holder).bind(getFeedItem(position));
            }
            else if (getRowType(position) == 31) {
                ((SubscriptionSectionHolder) holder).bindFromJson(getFeedItem(position));
            }
            else {
                ((TrackViewHolder2) holder).bind(((FeedItemHolder) getItem(position)).getExtras().getProfile(), ((FeedItemHolder) getItem(position)).getExtras().getDetails(),
                        ((FeedItemHolder) getItem(position)).getExtras().getChannel(), ((FeedItemHolder) getItem(position)).getExtras().getVersion(), mediaController);
            }
        }

        /**
         * Set only when a type-31 row holder is created.
         */
        SubscriptionSectionHolder subscriptionHolder = null;
    }

    /**
     * Row that shows channel cards in a horizontal list, with a title that can come from the
     * item's payload.
     */
    class ExploreChannelsRowHolder extends RecyclerView.ViewHolder {

        View root;
        TextView titleText;
        LinearLayout moreButton;

        RecyclerView recycler;
        ChannelCardAdapter adapter;

        ExploreChannelsRowHolder(View view) {
            super(view);

            this.root = view;
            this.titleText = view.findViewById(R.id.section_title);
            this.moreButton = view.findViewById(R.id.more_button);
            this.recycler = view.findViewById(R.id.grid_view);
            adapter = new ChannelCardAdapter(getContext());
            recycler.setAdapter(adapter);
            LinearLayoutManager layoutManager
                    = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
            recycler.setLayoutManager(layoutManager);
            ImpressionTracker.getInstance(getContext()).attachScrollListener(recycler);
            
        }

        void bind(final FeedItemHolder feedItems) {
            if (feedItems.getItem().getPayload() != null)  {
                // Uses the payload's "title" if present, otherwise the localized explore-channels
                // label; an item without a payload gets the same label.
                this.titleText.setText(feedItems.getItem().getPayload().optString("title", getString(R.string.explore_channels)));
            }
            else {
                this.titleText.setText(getString(R.string.explore_channels));
            }

            moreButton.setOnClickListener(this::onMoreClick);
            // Queries through the application context from AppContextProvider, while results are
            // observed with this fragment's view lifecycle owner.
            LiveData channels = ObnonexDatabase.getInstance(AppContextProvider.getContext()).getTrackDao2()
                        .getRange(PAGE_SIZE, 0);
            channels.observe(getViewLifecycleOwner(), x -> adapter.submitChannels((List) x));
        }

        private void onMoreClick(View v) {
            Intent intent = new Intent(getContext(), ExploreChannelsActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }
    /**
     * Row listing users from the local database in a horizontal strip, with a "more" button that
     * opens UserTrackListActivity.
     */
    class UserTracksRowHolder extends RecyclerView.ViewHolder {

        LinearLayout moreButton;
        TopUsersAdapter adapter;

        UserTracksRowHolder(View view) {
            super(view);
            this.moreButton = view.findViewById(R.id.more_button);
            RecyclerView usersList = view.findViewById(R.id.top_user_list);
            adapter = new TopUsersAdapter();
            usersList.setAdapter(adapter);
            usersList.setLayoutManager(new LinearLayoutManager(getContext(),
                    LinearLayoutManager.HORIZONTAL, false));
            ImpressionTracker.getInstance(getContext()).attachScrollListener(usersList);
        }

        void bind(final FeedItemHolder feedItems) {
            moreButton.setOnClickListener(this::onMoreClick);
            // Observes every stored user, and the adapter is refreshed each time the table
            // changes.
            LiveData<List<User>> potentialSubs = ObnonexDatabase.getInstance(AppContextProvider.getContext()).getUpsertDao().observeAll();
            potentialSubs.observe(getViewLifecycleOwner(), adapter::setUsers);
        }

        private void onMoreClick(View v) {
            Intent intent = new Intent(getContext(), UserTrackListActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }

        class TopUsersAdapter extends RecyclerView.Adapter {
            /**
             * Starts empty so getItemCount works before the first query result arrives.
             */
            private List<User> users = new ArrayList<>();

            /**
             * Replaces the whole list and redraws every item instead of computing a diff.
             */
            void setUsers(List<User> users) {
                this.users = users;
                notifyDataSetChanged();
            }
            @Override
            public int getItemCount() {
                return users.size();
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                ((TopUserHolder)holder).bind(users.get(position));
            }

            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.featured_user_item, parent, false);
                return new TopUserHolder(view);
            }

            /**
             * Avatar and first-name card for one user, reported for impressions as entity type 5
             * under the "top_user_list" placement.
             */
            class TopUserHolder extends RecyclerView.ViewHolder implements TrackableEntry {
                ImageView avatarView;
                TextView nameView;

                TopUserHolder(View view) {
                    super(view);
                    this.avatarView = view.findViewById(R.id.profile_image);
                    this.nameView = view.findViewById(R.id.channel_title);
                }

                void bind(final User user) {
                    // Loads the picture as a bitmap and shows it through
                    // AppUtils.toRoundedDrawable instead of placing it in the ImageView directly.
                    Glide.with(getContext())
                            .asBitmap()
                            .load(user.getPicture())
                            .into(new ViewTarget(avatarView) {
                                @Override
                                public void onResourceReady(Object resource, Transition transition) {
                                    showBitmap((Bitmap) resource, transition);
                                }

                                public void showBitmap(Bitmap resource, Transition transition) {
                                    ((ImageView)avatarView).setImageDrawable(AppUtils.toRoundedDrawable(HomeFeedFragment2.this.getContext(), resource));
                                }
                            });
                    // Locale.ENGLISH fixes how the format is applied; the content description is
                    // "first last".
                    avatarView.setContentDescription(String.format(Locale.ENGLISH, "%s %s", user
                            .getFirstName(), user.getLastName()));
                    nameView.setText(user.getFirstName());
                    avatarView.setOnClickListener(view -> onUserClick(user, view));
                }

                private void onUserClick(User user, View view) {
                    Intent intent = new Intent(getContext(), UserActivity.class);
                    // The id is boxed as a Long, so the receiver has to read it back as a long
                    // extra.
                    intent.putExtra("user_id", Long.valueOf(user.getUserId()));
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);

                    // Records the click with the same entity type, id, adapter position and
                    // placement as the impression data for this card.
                    ImpressionTracker.getInstance(getContext()).recordClick(PlacementEvents.buildEventWithCurrentTime(getEntityType(), String.valueOf(user.getUserId()), getItemPosition(), getPlacement(), getContext()), getEntityType(), String.valueOf(user.getUserId()), getItemPosition(), getPlacement());
                    Map<String, Object> eventData = new HashMap<>();
                    // Event data holds the activity and fragment class names, the fixed button key
                    // "user_card" and the user id.
                    eventData.put("activity", getActivity().getClass().getSimpleName());
                    eventData.put("fragment", HomeFeedFragment2.class.getSimpleName());
                    eventData.put("button", USER_CARD_KEY);
                    eventData.put("user_id", user.getUserId());
                    AppEventLogger.sendAppEvent(getContext(), 2, 2, eventData);
                }

                @Override
                public int getItemPosition() {
                    return getAdapterPosition();
                }

                @Override
                public int getEntityType() {
                    return 5;
                }

                @Override
                public String getEntityId() {
                    // Looks up the user at the holder's current adapter position in the adapter's
                    // current list.
                    return String.valueOf(users.get(getItemPosition()).getUserId());
                }

                @Override
                public String getPlacement() {
                    return "top_user_list";
                }
            }
        }
    }

}
