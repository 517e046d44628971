package refresh;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

/**
 * Shared by the screens of one activity: whether the sticky player is showing, so that the lists
 * behind it keep room at their bottom. The player sets it; the lists read it under their own names.
 */
public class RefreshViewModel extends ViewModel {
    private final MutableLiveData<Boolean> showing = new MutableLiveData<>(false);

    public void refresh(boolean show) {
        showing.setValue(show);
    }

    public LiveData<Boolean> getRefreshing() {
        return showing;
    }

    public LiveData<Boolean> getLoading() {
        return showing;
    }

    public LiveData<Boolean> getShowPadding() {
        return showing;
    }

    public LiveData<Boolean> getShowProgress() {
        return showing;
    }
}
