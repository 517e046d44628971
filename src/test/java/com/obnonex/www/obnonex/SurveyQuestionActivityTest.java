/*
 * Checks SurveyQuestionActivity against one pending question stored in the app database and the
 * answer the BackendServer records on the signed-in user. A question is written as a
 * PagedResponse: total carries the survey id, page size the type, cursor the text and items the
 * choices. The activity then shows it and submits the answer. Each test reads the answer back from
 * the user's survey_answers props and signs out afterwards.
 */
package com.obnonex.www.obnonex;

import static com.obnonex.www.obnonex.util.NetworkClientTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.obnonex.www.obnonex.db.ObnonexDatabase;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.data.PagedResponse;
import app.profile.FollowTest;
import standin.Store;

@RunWith(RobolectricTestRunner.class)
public class SurveyQuestionActivityTest {
    @After
    public void signOut() {
        new FollowTest().signOut();
    }

    /** Stores one pending question (survey id, type, text, choices) and signs a user in. */
    private static Store.User pending(int id, int type, JSONArray choices) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Store.User user = FollowTest.signIn("Survey", "Taker");
        PagedResponse question = new PagedResponse();
        question.setTotal(id);
        question.setPageSize(type);
        question.setCursor("Question " + id);
        question.setItems(choices);
        // The insert runs on its own thread and is joined, so the row exists before the activity
        // is started.
        Thread insert = new Thread(() -> ObnonexDatabase.getInstance(context).getChannelDao().insert(question));
        insert.start();
        insert.join();
        return user;
    }

    private static JSONArray answerOf(Store.User user, int id) throws Exception {
        // The answer reaches the server asynchronously; once survey_answers exists, the array
        // stored under the survey id (as a string key) is returned, or null.
        waitFor(() -> user.props.optJSONObject("survey_answers") != null);
        return user.props.getJSONObject("survey_answers").optJSONArray(String.valueOf(id));
    }

    @Test
    public void aChosenOptionIsSentAndTheQuestionRemoved() throws Exception {
        // Type 0 with two choices shows them as a list of options.
        Store.User user = pending(7, 0, new JSONArray().put("Mornings").put("Evenings"));
        SurveyQuestionActivity activity = Robolectric.setupActivity(SurveyQuestionActivity.class);
        RecyclerView options = activity.findViewById(R.id.survey_options);
        waitFor(() -> options.getAdapter().getItemCount() == 2);
        // Measuring and laying out creates child views, so getChildAt(1) is the second option,
        // "Evenings".
        options.measure(0, 0);
        options.layout(0, 0, 1000, 1000);
        Button submit = activity.findViewById(R.id.submit_btn);
        assertFalse(submit.isEnabled());

        options.getChildAt(1).performClick();
        assertTrue(submit.isEnabled());
        submit.performClick();
        assertEquals("[\"Evenings\"]", answerOf(user, 7).toString());
        // After a successful submit the activity finishes.
        waitFor(activity::isFinishing);
    }

    @Test
    public void freeTextIsSentOnlyOnceItIsAPhoneNumber() throws Exception {
        // Type 2 with no choices shows the free-text input instead of options.
        Store.User user = pending(8, 2, new JSONArray());
        SurveyQuestionActivity activity = Robolectric.setupActivity(SurveyQuestionActivity.class);
        EditText input = activity.findViewById(R.id.survey_answer_input);
        waitFor(() -> input.getVisibility() == View.VISIBLE);
        Button submit = activity.findViewById(R.id.submit_btn);

        // "+91 98765" leaves submit disabled, while the eleven digits "09876543210" enable it and
        // are sent exactly as typed.
        input.setText("+91 98765");
        assertFalse(submit.isEnabled());
        input.setText("09876543210");
        assertTrue(submit.isEnabled());
        submit.performClick();
        assertEquals("[\"09876543210\"]", answerOf(user, 8).toString());
    }
}
