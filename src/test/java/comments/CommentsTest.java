/*
 * Drives the app's comment calls against the backend routes and checks what the routes recorded.
 * The post helper wraps CommentPoster.postTrackComment and waits for its listener. One test posts
 * a comment, posts a reply with a mention, then deletes the first comment with its replies. The
 * other checks the blocked-users lookup for an owner, then a user search that finds that owner.
 */
package comments;

import static com.obnonex.www.obnonex.util.NetworkClientTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.android.volley.VolleyError;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.profile.FollowTest;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import standin.BackendServer;
import standin.CommentRoutes;
import standin.Store;
import users.UserSearch;
import users.UserSearchCell;

@RunWith(RobolectricTestRunner.class)
public class CommentsTest {
    /** Posts a comment as the app does; answers what its listener was handed (an empty object on an error). */
    public static JSONObject post(Context context, int trackId, String body, JSONArray mentions, Long parentId)
            throws Exception {
        AtomicReference<JSONObject> posted = new AtomicReference<>();
        // Both listener methods set the reference, so either outcome ends the wait. On an error,
        // the returned empty object makes the caller's getInt throw.
        CommentPoster.postTrackComment(context, trackId, body, mentions, parentId, new CommentPoster.PostListener() {
            @Override
            public void onError() {
                posted.set(new JSONObject());
            }

            @Override
            public void onSuccess(JSONObject comment) {
                posted.set(comment);
            }
        });
        return await(posted);
    }

    @Test
    public void aCommentIsPostedRepliedToWithAMentionAndDeletedWithItsReplies() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Store.User ada = FollowTest.signIn("Ada", "Lovelace");
        CommentRoutes routes = CommentRoutes.get();
        // The answer echoes track id 42.
        assertEquals(42, post(context, 42, "First!", new JSONArray(), null).getInt("track_id"));
        // The route's newest comment is taken as the one just posted.
        CommentRoutes.Comment first = routes.comments.get(routes.comments.size() - 1);
        assertEquals(ada.id, first.userId);

        // The mention is built from CommentPage(0, 3, user id) via toJson. The route keeps
        // mentions as a JSON string, which is parsed back below.
        JSONArray mentions = new JSONArray().put(new CommentPage(0, 3, ada.id).toJson());
        post(context, 42, "Ada thanks", mentions, first.id);
        CommentRoutes.Comment reply = routes.comments.get(routes.comments.size() - 1);
        assertEquals(first.id, reply.parentId);
        assertEquals(ada.id, new JSONArray(reply.mentions).getJSONObject(0).getLong("user_id"));

        AtomicReference<Integer> deleted = new AtomicReference<>();
        // The listener reports how many children were removed with the parent. The error path sets
        // -1, which fails the check for more than zero.
        CommentApi.deleteTrackComment(context, first.id, new CommentApi.DeleteListener() {
            @Override
            public void onDeleted(int numChildren) {
                deleted.set(numChildren);
            }

            @Override
            public void onError() {
                deleted.set(-1);
            }
        });
        assertTrue(await(deleted) > 0);
        // No comment on track 42 remains, so the reply was removed along with its parent.
        assertTrue(routes.comments.stream().noneMatch(c -> c.trackId == 42));
    }

    @Test
    public void aUserBlockedByTheOwnerIsToldSoAndMentionsSuggestUsers() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Store.User grace = FollowTest.signIn("Grace", "Hopper");
        Store.User owner = BackendServer.start().store.userFor("google:owner@example.com", "Olga", "Owner");
        owner.blocked.add(grace.id);
        AtomicReference<JSONObject> answer = new AtomicReference<>();
        // The owner's long id is cast to int for the fetcher.
        BlockedUsersFetcher.fetchBlocked(context, (int) owner.id, new BlockedUsersFetcher.BlockedListener() {
            @Override
            public void onError(VolleyError error) {
                answer.set(new JSONObject());
            }

            @Override
            public void onSuccess(JSONObject response) {
                answer.set(response);
            }
        });
        // optInt gives 0 when the key is missing, so the error path's empty object also fails this
        // check.
        assertEquals(1, await(answer).optInt("blocked"));

        // The reference is cleared so that await waits for the search answer instead of returning
        // the blocked-users answer.
        answer.set(null);
        // Success and failure both set the reference, and an error's empty object reaches
        // parseResults.
        UserSearch.search(context, "olg", answer::set, e -> answer.set(new JSONObject()));
        List<UserSearchCell> users = UserSearch.parseResults(context, await(answer));
        assertEquals("Olga Owner", users.get(0).getName());
        // The first result's URL ends with the owner's id.
        assertTrue(users.get(0).getUrl().endsWith("/" + owner.id));
    }
}
