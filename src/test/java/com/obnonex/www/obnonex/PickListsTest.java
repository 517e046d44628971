/*
 * Covers two pick lists: the language picker and the @mention suggestions on the comment screen.
 * The language test checks that the picker returns the picked position as the "language" result
 * extra. The mention test signs in, adds a second user on a local backend, types a partial name,
 * waits for that user's suggestion row and taps it. After each test the shared `FollowTest` helper
 * signs out, so signed-in state does not carry into the next test.
 */
package com.obnonex.www.obnonex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.obnonex.www.obnonex.util.MentionsEditText;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.profile.FollowTest;
import standin.BackendServer;

/** Lists a screen offers to pick from: the languages, the users an @mention may name. */
@RunWith(RobolectricTestRunner.class)
public class PickListsTest {
    @After
    public void signOut() {
        // A fresh `FollowTest` instance is used only to reach its sign-out step.
        new FollowTest().signOut();
    }

    @Test
    public void theLanguagePickerListsTheLanguagesAndReturnsThePickedOne() {
        SelectLanguageActivity activity = Robolectric.setupActivity(SelectLanguageActivity.class);
        // Index 2 selects the third native name, and the result is expected to carry that same
        // index 2.
        String name = (String) app.channels.Languages.nativeNames.get(2);
        View row = ChannelScreensTest.rowWithText(activity.findViewById(R.id.language_list), name);
        row.performClick();
        assertEquals(2, shadowOf(activity).getResultIntent().getIntExtra("language", 0));
    }

    @Test
    public void typingAnAtNameSuggestsTheUsersAndPicksOne() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        FollowTest.signIn("Ada", "King");
        BackendServer.start().store.addUser("Arjun", "Mehta");
        CommentListActivity screen = Robolectric.buildActivity(CommentListActivity.class,
                new Intent(app, CommentListActivity.class).putExtra(CommentListActivity.TRACK_ID_EXTRA, 7708)).setup().get();
        MentionsEditText edit = screen.findViewById(R.id.edit_comment);
        // Appending to the Editable fires its text watchers as typing would. "@Arj" is a prefix of
        // the added user's first name.
        edit.getText().append("Thanks @Arj");
        RecyclerView suggestions = screen.findViewById(R.id.suggestions_list);
        // Suggestions arrive from the backend asynchronously, so the test polls until the row
        // exists.
        Wait.until("the suggestion", () -> ChannelScreensTest.rowWithText(suggestions, "Arjun Mehta") != null);
        ChannelScreensTest.rowWithText(suggestions, "Arjun Mehta").performClick();
        // Picking replaces "@Arj" with the full name and records exactly one mention item.
        assertTrue(edit.getText().toString().startsWith("Thanks Arjun Mehta"));
        assertEquals(1, edit.getMentionItems().size());
    }
}
