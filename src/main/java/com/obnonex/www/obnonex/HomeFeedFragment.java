/*
 * Runs the home feed screen. It builds a paged list from the activity-scoped HomeViewModel, shows
 * the saved language and a premium button, and keeps both in step with the user's shared
 * preferences. The fragment registers itself as a SharedPreferences listener in onAttach and
 * unregisters in onDetach. While attached, changes to the id, attribution or language keys refresh
 * the feed, and a subscription change re-evaluates the premium button. onCreateView must run
 * before any adapter-backed method, because it creates the adapter, the view model reference and
 * the PlaybackHost. That PlaybackHost turns feed-item callbacks into dialogs or view-model calls.
 */
package com.obnonex.www.obnonex;

import app.analytics.AppEventLogger;

import app.feed.HomeViewModel;
import app.feed.PlaybackHost;

import app.profile.UserProfile;

import app.tracking.ImpressionTracker;

import refresh.RefreshViewModel;

import androidx.media3.common.Player;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.obnonex.www.obnonex.util.AnalyticsEvents;
import com.obnonex.www.obnonex.util.AppUtils;
import com.obnonex.www.obnonex.util.IntentUtils;
import com.obnonex.www.obnonex.util.LoadState;

import androidx.paging.PagedList;

import app.channels.Languages;

import app.data.FeedItemHolder;

import java.util.HashMap;
import java.util.Map;

public class HomeFeedFragment extends HomeFeedFragment2 {
    private TextView languageText;
    private TextView premiumButton;
    private HomeViewModel viewModel2;
    /**
     * Created in onCreateView; onFeedChanged, onFeedStateChanged and getFeedItem all dereference
     * it, so they depend on the view having been created first.
     */
    private HomeFeedFragment2.FeedAdapter feedAdapter;

    /**
     * The spinner is on only while the state is REFRESHING, so any other state turns it off. RESET
     * also scrolls back to the top so the first row of the new list is in view.
     */
    private static void updateRefreshState(SwipeRefreshLayout swipeRefreshLayout, RecyclerView recyclerView, LoadState loadState) {
        swipeRefreshLayout.setRefreshing(loadState == LoadState.REFRESHING);
        if (loadState == LoadState.RESET)
            recyclerView.smoothScrollToPosition(0);
    }

    /**
     * Despite the name, this only passes the refreshing flag to AppUtils.applyListBottomPadding,
     * which adjusts the list's bottom padding.
     */
    private static void updateRecyclerVisibility(RecyclerView recyclerView, Boolean refreshing) {
        AppUtils.applyListBottomPadding(recyclerView, refreshing);
    }

    /**
     * Logs the click first, then opens the language picker in the child fragment manager so it
     * belongs to this fragment.
     */
    private void onLanguageMenuClick(View v) {
        AnalyticsEvents.logClick(getContext(), "home_feed_language_menu");
        OptionPickerFragment fragment = new OptionPickerFragment();
        fragment.show(getChildFragmentManager(), fragment.getTag());
    }

    /**
     * Reports the same click to two sinks: AppEventLogger with a field map, and AnalyticsEvents
     * with a Bundle naming the screen. After that it starts the free-trial flow with no extra
     * argument.
     */
    private void onPremiumClick(View v) {
        Map<String, String> event = new HashMap<>();
        event.put("fragment", HomeFeedFragment.class.getSimpleName());
        event.put("button", "home_feed_premium_button");
        AppEventLogger.sendAppEvent(getContext(), 2, 2, event);
        Bundle bundle = new Bundle();
        bundle.putString("screen_name", "home_screen");
        AnalyticsEvents.logClickWithParams(getContext(), "home_feed_premium_button", bundle);
        IntentUtils.startFreeTrial(getContext(), null);
    }

    /**
     * Hands the new PagedList to the adapter, which shows it in place of the current list.
     */
    private void onFeedChanged(PagedList feed) {
        feedAdapter.submitList(feed);
    }

    private void onFeedStateChanged(LoadState loadState) {
        feedAdapter.setLoadState(loadState);
    }

    private void refreshFeed() {
        viewModel2.refresh();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the fragment manager attaches the returned view
        // itself.
        View view = inflater.inflate(R.layout.home_fragment_2, container, false);
        RecyclerView feedView = (RecyclerView) view.findViewById(R.id.feedRecyclerView);
        feedAdapter = new FeedAdapter();
        feedView.setAdapter(feedAdapter);
        // With no item animator, rows update in place without the default change animations.
        feedView.setItemAnimator(null);

        // Lets the impression tracker see scrolling on this list; onHiddenChanged later pauses and
        // resumes the same tracker.
        ImpressionTracker.getInstance(getContext()).attachScrollListener(feedView);
        languageText = (TextView) view.findViewById(R.id.languageText);
        // The label is the English name looked up by the saved language code;
        // onSharedPreferenceChanged repeats this lookup when the language changes.
        languageText.setText((CharSequence) Languages.englishNames.get(UserProfile.getSavedLanguage(getContext())));
        View languageMenu = view.findViewById(R.id.languageMenu);
        languageMenu.setOnClickListener(this::onLanguageMenuClick);

        premiumButton = (TextView) view.findViewById(R.id.premiumButton);
        // Subscribers never see the button, but its text is still read from remote config and its
        // click handler still set.
        if (UserProfile.isSubscribed(getContext())) {
            premiumButton.setVisibility(View.GONE);
        }
        premiumButton.setText(FirebaseRemoteConfig.getInstance().getString("home_premium_button"));
        premiumButton.setOnClickListener(this::onPremiumClick);

        // Scoped to the host activity, so the same HomeViewModel survives this view being
        // destroyed and rebuilt.
        viewModel2 = ViewModelProviders.of(getActivity()).get(HomeViewModel.class);
        // Callbacks the feed items use for playback. getPlayer returns the inherited media
        // controller, and seekTo and setSource pass straight through to the view model.
        feedListener = new PlaybackHost() {
            @Override
            public Player getPlayer() {
                return mediaController;
            }

            @Override
            public void setPlaybackState(int trackId) {
                // Opens the track dialog for the given id, stored as a long under the inherited
                // TRACK_ID_KEY.
                Bundle bundle = new Bundle();
                bundle.putLong(TRACK_ID_KEY, trackId);
                TrackDialogFragment trackDialogFragment = new TrackDialogFragment();
                trackDialogFragment.setArguments(bundle);
                trackDialogFragment.show(getParentFragmentManager(), TrackDialogFragment.class.getSimpleName());
            }

            @Override
            public void trackEvent(int trackId, String title, int requestCode) {
                // Opens sign-in with this fragment as target, so the dialog's result comes back
                // here tagged with the caller's requestCode.
                SignInDialogFragment authComponent = new SignInDialogFragment();
                Bundle bundle = new Bundle();
                bundle.putInt("track_id", trackId);
                bundle.putString("title", title);
                authComponent.setArguments(bundle);
                authComponent.setTargetFragment(HomeFeedFragment.this, requestCode);
                authComponent.show(getParentFragmentManager(), "AUTH_TAG");
            }

            @Override
            public void seekTo(long positionMs) {
                viewModel2.seekTo(positionMs);
            }

            @Override
            public void setSource(String source) {
                viewModel2.setSource(source);
            }
        };
        final SwipeRefreshLayout swipe = view.findViewById(R.id.swipeRefreshLayout);
        // All observers are tied to the view lifecycle, so they stop when the view is destroyed
        // and are added again on the next onCreateView.
        viewModel2.getFeed().observe(getViewLifecycleOwner(), feed -> onFeedChanged((PagedList) feed));
        viewModel2.getFeedState().observe(getViewLifecycleOwner(), loadState -> onFeedStateChanged((LoadState) loadState));
        viewModel2.getRefreshState().observe(getViewLifecycleOwner(), loadState -> updateRefreshState(swipe, feedView, (LoadState) loadState));
        swipe.setOnRefreshListener(this::refreshFeed);
        // Asks for a fresh feed each time the view is created, in addition to swipe-to-refresh.
        viewModel2.refresh();
        RefreshViewModel refreshViewModel = new ViewModelProvider(requireActivity()).get(RefreshViewModel.class);
        // A separate RefreshViewModel on the same activity drives only the list padding through
        // updateRecyclerVisibility.
        refreshViewModel.getRefreshing().observe(getViewLifecycleOwner(), visible -> updateRecyclerVisibility(feedView, (Boolean) visible));
        return view;
    }

    @Override
    public void onDetach() {
        // Undoes the registration made in onAttach on the same preferences file, so the fragment
        // is not called back after detaching.
        getContext().getSharedPreferences("com.obnonex.www.obnonex.user.prefs", 0)
                .unregisterOnSharedPreferenceChangeListener(this);
        super.onDetach();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Impressions are not counted while the fragment is hidden and resume when it is shown
        // again.
        if (hidden)
            impressionTracker.pause();
        else
            impressionTracker.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public FeedItemHolder getFeedItem(int position) {
        // The position must lie within the list currently held by the adapter.
        return (FeedItemHolder) feedAdapter.getCurrentList().get(position);
    }

    @Override
    public void retryLoad() {
        // Asks the view model to retry the feed load.
        viewModel2.retry();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Identity, attribution or language changes both reload the feed and refresh the language
        // label.
        if (key != null && (key.equals("id") || key.equals(UserProfile.attributedKey) || key.equals("language"))) {
            viewModel2.refresh();
            languageText.setText((CharSequence) Languages.englishNames.get(UserProfile.getSavedLanguage(getContext())));
        }
        if (key != null && key.equals("subscription")) {
            // After a subscription change the button shows only when remote config gives non-empty
            // text and the user is not subscribed. Example: text present and not subscribed gives
            // VISIBLE; empty text or subscribed gives GONE.
            boolean hasRemotePremiumText =
                    !FirebaseRemoteConfig.getInstance().getString("home_premium_button").isEmpty();
            boolean isVisible = hasRemotePremiumText && !UserProfile.isSubscribed(getContext());
            premiumButton.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Registers on the preferences file that onDetach unregisters from; mode 0 is private
        // mode.
        context.getSharedPreferences("com.obnonex.www.obnonex.user.prefs", 0)
                .registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Declares that this fragment contributes to the options menu.
        setHasOptionsMenu(true);
    }

}
