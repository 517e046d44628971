/*
 * Opens GameActivity for a signed-in player and checks the buttons and score it shows. It then
 * follows the play and overall ranking buttons to the activities they start. Sign-in outlasts a
 * test, so teardown signs out through FollowTest to keep later tests signed out.
 */
package com.obnonex.www.obnonex.game;

import static com.obnonex.www.obnonex.util.NetworkClientTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.obnonex.www.obnonex.PuzzleActivity;
import com.obnonex.www.obnonex.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.profile.FollowTest;
import standin.GameRoutes;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {
    @After
    public void signOut() {
        new FollowTest().signOut();
    }

    @Test
    public void aSignedInPlayerGetsPlayAndTheRanking() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        FollowTest.signIn("Game", "Player");

        Intent intent = new Intent(context, GameActivity.class).putExtra("game_id", GameRoutes.GAME_ID);
        GameActivity activity = Robolectric.buildActivity(GameActivity.class, intent).setup().get();
        View play = activity.findViewById(R.id.play_now_button);
        // The play button is polled for rather than checked at once, because it is shown only
        // after setup has returned.
        waitFor(() -> play.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.findViewById(R.id.sign_in_button).getVisibility());
        // The player's own score is expected to read 0.
        assertEquals("0", ((TextView) activity.findViewById(R.id.self_score_text_view)).getText().toString());

        play.performClick();
        // getNextStartedActivity removes the intent it returns, so the ranking check below sees
        // only the intent started by the second click.
        assertEquals(PuzzleActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.overall_ranking).performClick();
        Intent ranking = shadowOf(activity).getNextStartedActivity();
        assertEquals(OverallGameRankingActivity.class.getName(), ranking.getComponent().getClassName());
        // The game id from the launching intent must be passed on to the ranking screen.
        assertEquals(GameRoutes.GAME_ID, ranking.getStringExtra("game_id"));
    }
}
