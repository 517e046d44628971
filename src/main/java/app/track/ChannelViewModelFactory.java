/*
 * Builds a ChannelViewModel from the stored application and feed id, whatever class is requested.
 */
package app.track;

import android.app.Application;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

public class ChannelViewModelFactory extends ViewModelProvider.NewInstanceFactory {

  private long feedId;

  private Application application;

  public ChannelViewModelFactory(Application application, long feedId) {
    this.application = application;
    this.feedId = feedId;
  }

  @Override
  public <T extends ViewModel> T create(Class<T> modelClass) {
    // Class.cast throws ClassCastException unless modelClass is ChannelViewModel or one of its
    // supertypes.
    return modelClass.cast(new ChannelViewModel(application, feedId));
  }
}
