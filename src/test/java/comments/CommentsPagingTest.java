/*
 * Checks that CommentsViewModel pages in a track's or a channel's comments from the backend,
 * leaving out comments by users the viewer has blocked. The load helper observes the model's paged
 * list and keeps reading the last item until the list reaches the requested size. The test signs
 * in a viewer and blocks one user. It posts 30 friend comments and one spam comment on track 77,
 * plus one comment on channel show-9, then loads each.
 */
package comments;

import static com.obnonex.www.obnonex.util.NetworkClientTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import androidx.paging.PagedList;

import app.data.TrackInfo;
import app.profile.FollowTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

import standin.BackendServer;
import standin.CommentRoutes;
import standin.Store;

@RunWith(RobolectricTestRunner.class)
public class CommentsPagingTest {
    private static PagedList<TrackInfo> load(Application app, Integer trackId, String channelId, int size)
            throws Exception {
        CommentsViewModel model = new CommentsViewModel(app, trackId, channelId);
        AtomicReference<PagedList> list = new AtomicReference<>();
        // observeForever needs no lifecycle owner, so the reference keeps tracking each new list
        // for the rest of the test.
        model.getPagedList().observeForever(list::set);
        // Reading the last item asks the boundary callback for the next page.
        waitFor(() -> {
            PagedList l = list.get();
            // An empty list is skipped because it has no last index to read.
            if (l != null && !l.isEmpty()) l.loadAround(l.size() - 1);
            // The wait ends once the size reaches the requested count, so the list may then hold
            // more than that.
            return l != null && l.size() >= size;
        });
        return list.get();
    }

    @Test
    public void trackAndChannelCommentsPageInWithoutTheBlockedUsers() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Store.User viewer = FollowTest.signIn("Ada", "Lovelace");
        Store store = BackendServer.start().store;
        Store.User friend = store.userFor("google:bob@example.com", "Bob", "Brown");
        Store.User troll = store.userFor("google:troll@example.com", "Tom", "Troll");
        CommentRoutes routes = CommentRoutes.get();
        // The block is recorded on the viewer in the store before any comment is posted.
        viewer.blocked.add(troll.id);
        for (int i = 0; i < 30; i++) {
            // These comments go on track 77 with no channel. The channel comment below uses track
            // 0 with show-9.
            routes.add(friend.id, 77, null, "comment " + i, 0);
        }
        routes.add(troll.id, 77, null, "spam", 0);
        routes.add(friend.id, 0, "show-9", "on the channel", 0);

        PagedList<TrackInfo> track = load(app, 77, null, 30);
        // Exactly 30 comments load: all of the friend's, without the blocked user's 31st.
        assertEquals(30, track.size());
        assertTrue(track.stream().noneMatch(c -> "spam".equals(c.getAlbum())));
        // TrackInfo carries the comment text in its album and the author's full name in its genre.
        assertEquals("Bob Brown", track.get(0).getGenre());

        // Track id 0 together with a channel id selects the channel's comments.
        PagedList<TrackInfo> channel = load(app, 0, "show-9", 1);
        assertEquals("on the channel", channel.get(0).getAlbum());
    }
}
