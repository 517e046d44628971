/*
 * Checks that a follower page which arrives after its source was invalidated is not added to the
 * shared user list. The test gives the backend one user with one follower, then builds a
 * UserDataSource over a FollowerProfilesFetcher and an empty list. It starts loadInitial and
 * invalidates the source before the answer is delivered. The callback still gets the page, but the
 * list stays empty.
 */
package com.obnonex.www.obnonex.repository;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import androidx.paging.ItemKeyedDataSource;

import com.obnonex.www.obnonex.user.FollowerProfilesFetcher;
import com.obnonex.www.obnonex.user.UserMetadata;
import com.obnonex.www.obnonex.util.NetworkClientTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import standin.BackendServer;
import standin.Store;

/** The profile lists' page source, on the followers the backend holds. */
@RunWith(RobolectricTestRunner.class)
public class UserDataSourceTest {
    /** A page that lands after its source was invalidated stays out of the users the next source starts from. */
    @Test
    public void aPageForAnInvalidatedSourceIsNotKeptForTheNextOne() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Store store = BackendServer.start().store;
        Store.User star = store.addUser("Star", "Gazer");
        store.follow(store.addUser("Fan", "One"), star.id, true);
        List<UserMetadata> users = new ArrayList<>();
        // The list is passed into the source, and it is the only place where the test can see
        // whether the page was kept.
        UserDataSource old = new UserDataSource(new FollowerProfilesFetcher(context, star.id), users);
        AtomicReference<List<UserMetadata>> page = new AtomicReference<>();
        // The params give no starting key, a requested size of 20 and no placeholders. Both
        // onResult overloads store the page, so either form of delivery ends the wait.
        old.loadInitial(new ItemKeyedDataSource.LoadInitialParams<>(null, 20, false),
                new ItemKeyedDataSource.LoadInitialCallback<UserMetadata>() {
                    @Override
                    public void onResult(List<UserMetadata> data, int position, int totalCount) {
                        page.set(data);
                    }

                    @Override
                    public void onResult(List<UserMetadata> data) {
                        page.set(data);
                    }
                });
        // The source is invalidated right after the request is queued and before the main looper
        // is idled, so the answer reaches a source that is already invalid.
        old.invalidate();
        // A one-item page proves the answer did arrive, so the empty list below is not just a
        // fetch that never came back.
        assertEquals(1, NetworkClientTest.await(page).size());
        assertTrue(users.isEmpty());
    }
}
