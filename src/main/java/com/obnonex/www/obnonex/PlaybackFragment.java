/*
 * Shows a paged list of playback records with a footer row for load progress or failure, plus
 * pull-to-refresh. A DownloadViewModel supplies three observed streams: pages are submitted to the
 * adapter, the network state drives the footer, and the refresh state drives the spinner and
 * scroll position. Separately, a MediaController for MediaPlayerService is built asynchronously in
 * onCreate, stored when ready, and handed to each track row as it binds. Results returned to this
 * fragment start comment, download or reaction actions chosen by request code.
 */
package com.obnonex.www.obnonex;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.media3.session.SessionToken;
import androidx.media3.session.MediaController;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.MoreExecutors;
import com.obnonex.www.obnonex.player.MediaPlayerService;
import com.obnonex.www.obnonex.util.DiffListAdapter;
import com.obnonex.www.obnonex.util.IntentUtils;
import com.obnonex.www.obnonex.util.LoadState;

import app.data.PlaybackRecord;
import app.track.DownloadViewModel;
import app.track.ItemDiffCallback;
import app.track.TrackViewHolder2;

import java.util.concurrent.ExecutionException;

public class PlaybackFragment extends Fragment {
  /**
   * Created in onCreateView and used by refresh, retry and download calls; it is null before the
   * view exists.
   */
  DownloadViewModel viewModel;
  /**
   * Null until controllerFuture completes and assignController runs, so rows bound earlier receive
   * null.
   */
  public MediaController mediaController;
  ListenableFuture controllerFuture;

  /**
   * Runs as the future's listener, so get() returns at once without blocking; a failed build is
   * rethrown unchecked.
   */
  private void assignController() {
    try {
      mediaController = (MediaController) controllerFuture.get();
    } catch (ExecutionException | InterruptedException e) {
      // The controller didn't get created
      throw new RuntimeException(e);
    }
  }

  private static void updateRefresh(
      SwipeRefreshLayout swipeRefreshLayout, RecyclerView itemListView, LoadState loadState) {
    // The spinner shows only while LOADING. IDLE additionally scrolls the list to the top.
    boolean refreshing = loadState == LoadState.LOADING;
    swipeRefreshLayout.setRefreshing(refreshing);
    if (loadState == LoadState.IDLE) {
      itemListView.scrollToPosition(0);
    }
  }

  private void reloadData() {
    viewModel.refresh();
  }

  @Override
  public View onCreateView(
      LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View rootView = inflater.inflate(R.layout.fragment_playback, container, false);

    RecyclerView itemListView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
    PagedTrackAdapter adapter = new PagedTrackAdapter();
    itemListView.setAdapter(adapter);

    // A new view model is made for each view creation; refresh starts loading before the observers
    // below attach, and LiveData hands them the latest value once they do.
    viewModel = new DownloadViewModel(getActivity().getApplication());
    viewModel.refresh();
    viewModel.getPagedList().observe(getViewLifecycleOwner(), x -> adapter.submitList((androidx.paging.PagedList) x));
    viewModel.getNetworkState().observe(getViewLifecycleOwner(), x -> adapter.setState((LoadState) x));

    SwipeRefreshLayout swipeRefreshLayout = rootView.findViewById(R.id.swiperefresh);
    viewModel
        .getRefreshState()
        .observe(getViewLifecycleOwner(), x -> updateRefresh(swipeRefreshLayout, itemListView, (LoadState) x));
    // Swipe-to-refresh calls the same refresh as the initial load.
    swipeRefreshLayout.setOnRefreshListener(this::reloadData);

    return rootView;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // The controllerFuture created in onCreate is released in the matching teardown.
    MediaController.releaseFuture(controllerFuture);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Each case reads extras from data, so data must be non-null and carry those keys; other
    // request codes do nothing.
    switch (requestCode) {
      case 111:
        {
          IntentUtils.openCommentList(getContext(),
              data.getExtras().getInt("track_id"), data.getExtras().getLong("user_id"));
          break;
        }
      case 112:
        {
          viewModel.download(data.getExtras().getLong("user_id"));
          break;
        }
      case 113:
        {
          IntentUtils.updateReaction(getContext(),
              data.getExtras().getInt("track_id"),
              1);
          break;
        }
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    SessionToken sessionToken =
        new SessionToken(getContext(), new ComponentName(getContext(), MediaPlayerService.class));
    controllerFuture = new MediaController.Builder(getContext(), sessionToken).buildAsync();
    // With directExecutor, assignController runs on whichever thread completes the future.
    controllerFuture.addListener(this::assignController, MoreExecutors.directExecutor());
  }

  private class PagedTrackAdapter extends DiffListAdapter {

    /**
     * Null before the first network state arrives; null and IDLE both mean no footer.
     */
    LoadState state;

    public PagedTrackAdapter() {
      super(new ItemDiffCallback());
    }

    // A footer row is shown while loading is in progress or has failed
    private boolean hasLoadingFooter() {
      return (state != null && state != LoadState.IDLE);
    }

    /**
     * Compares footer presence before and after the change to send the matching notification. With
     * 10 items, going from IDLE to LOADING makes getItemCount() 11, so the footer is inserted at
     * 10; going back to IDLE makes it 10, so position 10 is removed; LOADING to another non-IDLE
     * state keeps 11 rows and redraws position 10.
     */
    public void setState(LoadState state) {
      LoadState previousState = this.state;
      boolean hadLoadingFooter = hasLoadingFooter();
      this.state = state;
      boolean hasLoadingFooter = hasLoadingFooter();
      // Counted after state is updated, so it already includes or leaves out the footer.
      int totalItems = getItemCount();
      int footerItem = totalItems - 1;

      if (hadLoadingFooter != hasLoadingFooter) {
        if (hadLoadingFooter) {
          notifyItemRemoved(totalItems);
        } else {
          notifyItemInserted(footerItem);
        }
      } else if (hasLoadingFooter && previousState != this.state) {
        notifyItemChanged(footerItem);
      }
    }

    @Override
    public int getItemCount() {
      // The extra slot is the footer, always the last position.
      return super.getItemCount() + (hasLoadingFooter() ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
      // Layout ids double as view types, so onCreateViewHolder can inflate the layout named by the
      // type.
      if (hasLoadingFooter() && position == getItemCount() - 1) {
        return R.layout.load_state_item;
      } else {
        return R.layout.download_item;
      }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
      // Decided by position through getItemViewType, so the cast below matches the holder created
      // for that type.
      if (getItemViewType(position) == R.layout.load_state_item) {
        LoadStateViewHolder loadStateViewHolder = (LoadStateViewHolder) holder;
        loadStateViewHolder.bindState(state);
      } else {
        TrackViewHolder2 trackViewHolder = (TrackViewHolder2) holder;
        // Passes the record's genre, a null, its podcast and its position, plus the controller as
        // it is at bind time.
        trackViewHolder.bind(
            ((PlaybackRecord) getItem(position)).getGenre(),
            null,
            ((PlaybackRecord) getItem(position)).getPodcast(),
            ((PlaybackRecord) getItem(position)).getPosition(),
            mediaController);
      }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      if (viewType == R.layout.load_state_item) {
        View view =
            LayoutInflater.from(parent.getContext()).inflate(R.layout.load_state_item, parent, false);
        return new LoadStateViewHolder(view);
      } else {
        View view =
            LayoutInflater.from(parent.getContext()).inflate(R.layout.download_item, parent, false);
        return new TrackViewHolder2(
            view,
            PlaybackFragment.this.getContext(),
            PlaybackFragment.this.getChildFragmentManager(),
            PlaybackFragment.this,
            PlaybackFragment.this.getActivity());
      }
    }

    class LoadStateViewHolder extends RecyclerView.ViewHolder {
      View loadingView;
      View retryButton;

      LoadStateViewHolder(View view) {
        super(view);
        loadingView = view.findViewById(R.id.progress);
        retryButton = view.findViewById(R.id.retry);
      }

      private void retry(View view) {
        viewModel.retry();
      }

      /**
       * The state's kind picks what shows: only RUNNING shows the progress view, only FAILED shows
       * retry, and any other kind hides both.
       */
      public void bindState(LoadState state) {
        loadingView.setVisibility(
            state.getKind() == LoadState.StateKind.RUNNING ? View.VISIBLE : View.GONE);
        retryButton.setVisibility(
            state.getKind() == LoadState.StateKind.FAILED ? View.VISIBLE : View.GONE);
        // Retry asks the view model to repeat the load.
        retryButton.setOnClickListener(this::retry);
      }
    }
  }
}
