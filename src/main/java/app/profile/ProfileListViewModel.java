/*
 * Holds two untyped MutableLiveData holders and exposes them only as read-only LiveData, so
 * observers can subscribe through the getters but cannot set values through them.
 */
package app.profile;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.MutableLiveData;

public class ProfileListViewModel extends ViewModel {
    private final MutableLiveData secondaryData = new MutableLiveData();
    private final MutableLiveData primaryData = new MutableLiveData();

    public LiveData getSecondary(){
        return secondaryData;
    }

    public LiveData getPrimary() {
        return primaryData;
    }
}
