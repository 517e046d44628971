/*
 * Tests the character chat screen end to end. Character 31 is put in the CommentRoutes store and
 * the screen opens on it. A typed message is sent, and the test polls until the last list row
 * shows the character's reply and the store holds a message to the signed-in user with a read time
 * set.
 */
package com.obnonex.www.obnonex;

import android.content.Context;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.profile.FollowTest;
import standin.CommentRoutes;
import standin.Store;

@RunWith(RobolectricTestRunner.class)
public class CharacterChatActivityTest {
    @Test
    public void aMessageGetsTheCharactersAnswerWhichIsMarkedRead() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Store.User me = FollowTest.signIn("Ada", "Lovelace");
        // The map key and the character id both match the 31 passed to createIntent below, along
        // with the same "c1".
        CommentRoutes.get().characters.put(31, new CommentRoutes.Character(31, "Holmes", "c1", ""));

        CharacterChatActivity activity = Robolectric.buildActivity(CharacterChatActivity.class,
                CharacterChatActivity.createIntent(context, 31, "c1")).setup().get();
        TextView name = activity.findViewById(R.id.characterName);
        // Sending only once the name shows makes sure the screen has loaded the character before
        // the message goes out.
        Wait.until("the character", () -> "Holmes".contentEquals(name.getText()));
        ((EditText) activity.findViewById(R.id.inputField)).setText("Hello");
        activity.findViewById(R.id.sendButton).performClick();

        RecyclerView list = activity.findViewById(R.id.messageList);
        Wait.until("the answer, read", () -> {
            // Robolectric does not lay the list out by itself, so each poll measures it and lays
            // it out in a 1000 by 2000 box; until a row is bound, findViewHolderForAdapterPosition
            // gives null and the poll returns false.
            list.measure(0, 0);
            list.layout(0, 0, 1000, 2000);
            RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(list.getAdapter().getItemCount() - 1);
            return row != null && "Holmes heard you say: Hello".contentEquals(
                    ((TextView) row.itemView.findViewById(R.id.title)).getText())
                    && CommentRoutes.get().messages.stream().anyMatch(m -> m.optLong("to_user_id") == me.id
                    && !m.isNull("time_read"));
        });
    }
}
