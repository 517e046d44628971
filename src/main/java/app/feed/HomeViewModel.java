package app.feed;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;

import app.feed2.FeedRepositoryImpl;

/**
 * Home screen view model: a ChannelViewModel backed by a FeedRepositoryImpl built from the
 * application.
 */
public class HomeViewModel extends ChannelViewModel {
  public HomeViewModel(@NonNull Application application) {
    super(
        application,
        new FeedRepositoryImpl(application)
    );
  }

  /** The state of the page loads, for the feed's footer row. */
  public LiveData getFeedState() {
    return getCategories();
  }

  /** The state of a pull-to-refresh. */
  public LiveData getRefreshState() {
    return getHistory();
  }

  /** Runs the failed page loads again. */
  public void retry() {
    release();
  }

  /** Follows the user a signed-in track row pointed at. */
  public void seekTo(long userId) {
    loadChannel(userId);
  }

  /** Subscribes to the channel a signed-in track row pointed at. */
  public void setSource(String channelId) {
    search(channelId);
  }
}
