package app.profile;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.v_2;

/**
 * Two independent holders, each created once and shared by every observer of this model.
 */
public class ProfileListViewModel extends ViewModel {
    private final v_2 secondaryData = new v_2();
    private final v_2 primaryData = new v_2();

    public LiveData getSecondary(){
        return secondaryData;
    }

    public LiveData getPrimary() {
        return primaryData;
    }
}
