package app.feed;

import android.app.Application;

import androidx.annotation.NonNull;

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
}
