/*
 * Checks the overall ranking screen against a BackendServer ranking route that fails once with a
 * 500 and then answers. Two new users get known scores beforehand. After the failure a retry
 * button must appear. After the retry, the list must hold both players, highest score first, and
 * the button must be gone.
 */
package com.obnonex.www.obnonex.game;

import static com.obnonex.www.obnonex.util.NetworkClientTest.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obnonex.www.obnonex.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.BackendServer;
import standin.GameRoutes;
import standin.Store;

@RunWith(RobolectricTestRunner.class)
public class OverallGameRankingActivityTest {

    @Test
    public void theRankingListsPlayersByScoreAndRetriesAfterAFailure() throws Exception {
        BackendServer backend = BackendServer.start();
        Store.User ada = backend.store.addUser("Ada", "Lovelace");
        Store.User bob = backend.store.addUser("Bob", "Moog");
        GameRoutes.installed.scores.clear(); // earlier game tests' players keep their scores
        // The second user's 30 beats the first user's 10, so the second user should appear in row
        // 0.
        GameRoutes.installed.scores.put(ada.id, 10);
        GameRoutes.installed.scores.put(bob.id, 30);
        // The first request fails; retry asks again.
        boolean[] failed = {false};
        // A one-element array lets the handler flip its flag, since a lambda can capture only an
        // effectively final local. The first call sets the flag and returns 500; every later call
        // builds the ranking reply.
        backend.route("GET", "/game/jumble/ranking/", call -> {
            if (failed[0]) {
                // The ranking is built from GameRoutes.installed and the store, so it reflects the
                // scores set above.
                return new BackendServer.Reply(200, new JSONObject()
                        .put("ranking", GameRoutes.installed.ranking(backend.store)).toString());
            }
            failed[0] = true;
            return new BackendServer.Reply(500, "{}");
        });

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OverallGameRankingActivity.class)
                .putExtra("game_id", GameRoutes.GAME_ID);
        OverallGameRankingActivity activity = Robolectric.buildActivity(OverallGameRankingActivity.class, intent)
                .setup().get();
        View retry = activity.findViewById(R.id.retry_button);
        waitFor(() -> retry.getVisibility() == View.VISIBLE);

        RecyclerView list = activity.findViewById(R.id.leader_board_list);
        retry.performClick();
        // The count of 2 matches the two scored users, since the earlier scores were cleared.
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        assertEquals(View.GONE, retry.getVisibility());
        // Nothing lays out the RecyclerView in this test, so it is measured and laid out by hand
        // into a 1000 by 1000 area. Without that step, getChildAt(0) would have no row view to
        // return.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        assertEquals("Bob Moog", ((TextView) list.getChildAt(0).findViewById(R.id.name_text)).getText().toString());
        assertEquals("30", ((TextView) list.getChildAt(0).findViewById(R.id.score_text)).getText().toString());
    }
}
