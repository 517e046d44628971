/*
 * Wraps a FeedViewModel built from the given ProfileListFetcher and forwards each call to it. The
 * names differ from the callees: loadUser calls like, setFollowing calls unlike, getProfiles calls
 * getPagedList, getFollowers calls getNetworkState and refresh calls retry. Check the callee
 * before changing any of these.
 */
package app.profile;

import app.feed2.FeedViewModel;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.paging.PagedList;

import com.obnonex.www.obnonex.util.LoadState;

public class ProfileViewModel extends AndroidViewModel {
    private FeedViewModel repository;

    public ProfileViewModel(Application application, ProfileListFetcher userProfileListFetcher) {
        super(application);
        // Each ProfileViewModel builds its own FeedViewModel, so two instances share no paging
        // state.
        repository = new FeedViewModel(application, userProfileListFetcher);
    }

    public void loadUser(long userId) { repository.like(userId); }

    public LiveData<LoadState> getProfiles(){
        return repository.getPagedList();
    }

    public LiveData<PagedList<FollowEntry>> getFollowers(){
        return repository.getNetworkState();
    }

    public void refresh(){ repository.retry(); }

    public void setFollowing(long userId) {
        repository.unlike(userId);
    }
}
