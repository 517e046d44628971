/*
 * Robolectric tests of the word puzzle flow. signedInWithPuzzles signs a player in, registers 30 s
 * of audio for three puzzle audio URLs, and syncs the game until a score key is stored. start then
 * opens PuzzleActivity and waits for its letter tiles. Each test taps tiles by letter, submits or
 * lets time run out, and builds PuzzleResultActivity from the intent the puzzle screen started,
 * checking the points, the sentence and its colour. The player is signed out after each test.
 */
package com.obnonex.www.obnonex;

import static com.obnonex.www.obnonex.util.NetworkClientTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obnonex.www.obnonex.game.GameDataSyncer;
import com.obnonex.www.obnonex.game.InputLetterListFlexView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.concurrent.TimeUnit;

import app.profile.FollowTest;
import standin.BackendServer;
import standin.GameRoutes;

@RunWith(RobolectricTestRunner.class)
public class PuzzleActivityTest {
    @After
    public void signOut() {
        // Runs after each test, so the next test's signIn starts from a signed-out player.
        new FollowTest().signOut();
    }

    /** Signs a player in and stores the game's puzzles, each with 30 s of audio. */
    private static void signedInWithPuzzles(String who) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        FollowTest.signIn(who, "");
        for (int id = 1; id <= 3; id++) {
            // ShadowMediaPlayer needs media info for each data source it prepares: 30000 ms long,
            // with a preparation delay of 0.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(BackendServer.start().store.url("/audio/puzzle-" + id + ".mp3")),
                    new ShadowMediaPlayer.MediaInfo(30000, 0));
        }
        GameDataSyncer.sync(context, GameRoutes.GAME_ID);
        // The sync finishes asynchronously; the game_score_jumble key in the user prefs is taken
        // as the sign that it is done.
        waitFor(() -> context.getSharedPreferences("com.obnonex.www.obnonex.user.prefs", 0).contains("game_score_jumble"));
    }

    private static PuzzleActivity start() throws Exception {
        PuzzleActivity activity = Robolectric.setupActivity(PuzzleActivity.class);
        InputLetterListFlexView letters = activity.findViewById(R.id.jumble_word_list_flex_view);
        // Waits until the first tile shows a letter, not just until tiles exist.
        waitFor(() -> letters.getChildCount() > 0 && ((TextView) letters.getChildAt(0)).length() > 0);
        return activity;
    }

    private static void tap(PuzzleActivity activity, String word) {
        InputLetterListFlexView letters = activity.findViewById(R.id.jumble_word_list_flex_view);
        // For each character, the first enabled tile with that letter is clicked; a letter with no
        // enabled tile is skipped without failing.
        for (char ch : word.toCharArray()) {
            for (int i = 0; i < letters.getChildCount(); i++) {
                TextView tile = (TextView) letters.getChildAt(i);
                if (tile.isEnabled() && tile.getText().toString().equals(String.valueOf(ch))) {
                    tile.performClick();
                    break;
                }
            }
        }
    }

    private static TextView pointsOf(Intent result) throws Exception {
        // Builds the result screen from the started intent and waits until its points are filled
        // in.
        PuzzleResultActivity activity = Robolectric.buildActivity(PuzzleResultActivity.class, result).setup().get();
        TextView points = activity.findViewById(R.id.points);
        waitFor(() -> points.length() > 0);
        return points;
    }

    @Test
    public void whenTheTimeRunsOutTheLettersSoFarAreAWrongAnswer() throws Exception {
        signedInWithPuzzles("slow@example.com");
        PuzzleActivity activity = start();
        tap(activity, "CA");

        // Advances the main looper 31 s, past the 30 s the puzzle's audio lasts.
        ShadowLooper.idleMainLooper(31, TimeUnit.SECONDS);
        Intent result = shadowOf(activity).getNextStartedActivity();
        // The two letters typed so far, "CA", are sent as the answer and score "0".
        assertEquals("CA", result.getStringExtra("answer_characters"));
        assertEquals("0", pointsOf(result).getText().toString());
    }

    /** The lines of the answer sentence a screen shows, and the colour of the first. */
    private static String sentence(android.app.Activity activity) {
        // Each child of the answer layout is one word line; their texts are joined with trailing
        // spaces.
        ViewGroup lines = activity.findViewById(R.id.answer_word_list_layout);
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < lines.getChildCount(); i++) {
            text.append(((TextView) lines.getChildAt(i)).getText()).append(' ');
        }
        // The first line's ARGB colour in hex, e.g. ff1b5e20 after "CAT DOG ".
        return text + Integer.toHexString(((TextView) lines.getChildAt(0)).getCurrentTextColor());
    }

    @Test
    public void aRightAnswerScoresTenIsShownRightAndNextOpensTheFollowingPuzzle() throws Exception {
        signedInWithPuzzles("next@example.com");
        PuzzleActivity activity = start();
        View submit = activity.findViewById(R.id.submit);
        // CATDO is 5 of 6 letters, so submit stays disabled; backspace removes the O, and OG
        // completes CATDOG.
        tap(activity, "CATDO");
        assertFalse(submit.isEnabled());
        activity.findViewById(R.id.backspace).performClick();
        tap(activity, "OG");
        submit.performClick();
        Intent answer = shadowOf(activity).getNextStartedActivity();
        assertEquals("CATDOG", answer.getStringExtra("answer_characters"));
        PuzzleResultActivity result = Robolectric.buildActivity(PuzzleResultActivity.class, answer).setup().get();
        View next = result.findViewById(R.id.next_question);
        TextView points = result.findViewById(R.id.points);
        waitFor(() -> next.isEnabled() && points.length() > 0);
        assertEquals("+10", points.getText().toString());
        // Right answer: both words are filled, and the colour differs from the wrong case's
        // ffb71c1c.
        assertEquals("CAT DOG ff1b5e20", sentence(result));

        assertEquals(View.VISIBLE, next.getVisibility());
        next.performClick();
        // Next starts a new PuzzleActivity.
        assertEquals(PuzzleActivity.class.getName(), shadowOf(result).getNextStartedActivity().getComponent().getClassName());
        // The second puzzle: "SUN RAIN" from the letters of RAINSUN.
        PuzzleActivity second = start();
        // Seven tiles, one per letter of RAINSUN.
        assertEquals(7, ((ViewGroup) second.findViewById(R.id.jumble_word_list_flex_view)).getChildCount());
        // Empty blanks of 3 and 4 letters for SUN and RAIN.
        assertTrue(sentence(second).startsWith("___ ____ "));
    }

    @Test
    public void aWrongSentenceFillsAsTypedAndIsShownWrong() throws Exception {
        signedInWithPuzzles("wrong@example.com");
        PuzzleActivity activity = start();
        tap(activity, "DOGC");
        // Typed letters fill the words in order: DOG, then the C of the second word.
        assertTrue(sentence(activity).startsWith("DOG C__ "));
        tap(activity, "AT");
        activity.findViewById(R.id.submit).performClick();
        Intent result = shadowOf(activity).getNextStartedActivity();
        PuzzleResultActivity screen = Robolectric.buildActivity(PuzzleResultActivity.class, result).setup().get();
        TextView points = screen.findViewById(R.id.points);
        waitFor(() -> points.length() > 0);
        assertEquals("0", points.getText().toString());
        // DOGCAT fills DOG CAT, which is shown in the wrong answer's colour and scores 0.
        assertEquals("DOG CAT ffb71c1c", sentence(screen));
    }

    @Test
    public void sharingAPuzzlesPictureSendsItAsAnImage() throws Exception {
        signedInWithPuzzles("share@example.com");
        // Both puzzles are solved before the share control is looked for on the second result
        // screen.
        PuzzleActivity first = start();
        tap(first, "CATDOG");
        first.findViewById(R.id.submit).performClick();
        PuzzleActivity second = start();
        tap(second, "SUNRAIN");
        second.findViewById(R.id.submit).performClick();
        PuzzleResultActivity result = Robolectric.buildActivity(PuzzleResultActivity.class,
                shadowOf(second).getNextStartedActivity()).setup().get();
        // Waits until the share layout is shown, then taps share.
        waitFor(() -> result.findViewById(R.id.image_share_layout).isShown());

        result.findViewById(R.id.share_puzzle).performClick();
        Intent share = shadowOf(result).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/*", share.getType());
    }
}
