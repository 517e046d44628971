package home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import androidx.lifecycle.LiveData;

import com.obnonex.www.obnonex.data.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import standin.BackendServer;

/** Explore's top profiles: loaded from the backend, heaviest first. */
@RunWith(RobolectricTestRunner.class)
public class ExploreProfilesTest {
    @Test
    public void topProfilesAreLoadedHeaviestFirst() throws Exception {
        BackendServer.start();
        HomeViewModel model = new HomeViewModel(RuntimeEnvironment.getApplication());
        LiveData<List<User>> profiles = model.getProfiles();
        profiles.observeForever(list -> { });
        model.load();
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end
                && (profiles.getValue() == null || profiles.getValue().size() < 2)) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        if (profiles.getValue() == null || profiles.getValue().size() < 2) {
            fail("no top profiles: " + profiles.getValue());
        }
        assertEquals("Asha", profiles.getValue().get(0).getFirstName());
        assertEquals("Ravi", profiles.getValue().get(1).getFirstName());
    }
}
