/*
 * Tests the comment screen for track 7707. A comment posted beforehand must be the only row in the
 * list. Then a blank post and a real post are clicked, and the store must end with exactly two
 * comments on that track, the typed one last.
 */
package com.obnonex.www.obnonex;

import static com.obnonex.www.obnonex.util.NetworkClientTest.waitFor;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.profile.FollowTest;
import standin.CommentRoutes;

@RunWith(RobolectricTestRunner.class)
public class CommentListActivityTest {
    @Test
    public void theScreenShowsATracksCommentsAndPostsWhatIsTyped() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        FollowTest.signIn("Ada", "King");
        comments.CommentsTest.post(app, 7707, "Lovely tune", new JSONArray(), null);

        Intent open = new Intent(app, CommentListActivity.class).putExtra(CommentListActivity.TRACK_ID_EXTRA, 7707);
        CommentListActivity screen = Robolectric.buildActivity(CommentListActivity.class, open).setup().get();
        RecyclerView list = screen.findViewById(R.id.comment_list);
        // The list fills asynchronously, so wait for a first row before checking that it is the
        // only one.
        waitFor(() -> list.getAdapter().getItemCount() > 0);
        assertEquals(1, list.getAdapter().getItemCount());

        CommentRoutes routes = CommentRoutes.get();
        EditText edit = screen.findViewById(R.id.edit_comment);
        // Three spaces must not become a comment: the count of two below allows only the seeded
        // comment and the next typed one.
        edit.setText("   ");
        screen.findViewById(R.id.post).performClick();
        edit.setText("Second listen, still great");
        screen.findViewById(R.id.post).performClick();
        // The emptied field is taken as the sign that the second post was handled, so the store is
        // checked only after it.
        waitFor(() -> edit.getText().length() == 0);
        assertEquals(2, routes.comments.stream().filter(c -> c.trackId == 7707).count());
        assertEquals("Second listen, still great", routes.comments.get(routes.comments.size() - 1).body);
    }
}
