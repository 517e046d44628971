/*
 * Sends the mention query through FetchSearchSuggestions. parseResults then keeps only the user
 * suggestions, each as a UserSearchCell holding its text, image URL and intent data, in the order
 * of the answer.
 */
package users;

import android.content.Context;

import com.android.volley.Response;
import com.obnonex.www.obnonex.search.FetchSearchSuggestions;
import com.obnonex.www.obnonex.search.SearchSuggestion;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Looks users up for the @mentions of a comment through the search suggestions; only the user
 * suggestions can be mentioned.
 */
public abstract class UserSearch {

    public static void search(Context context, String query, Response.Listener<JSONObject> listener,
                              Response.ErrorListener errorListener) {
        FetchSearchSuggestions.execute(context, query, listener, errorListener);
    }

    public static List<UserSearchCell> parseResults(Context context, JSONObject response) {
        List<UserSearchCell> users = new ArrayList<>();
        for (SearchSuggestion suggestion : FetchSearchSuggestions.getSuggestions(context, response)) {
            // Calling equals on the constant means a suggestion with a null type is skipped
            // instead of throwing; suggestions of any other type are dropped.
            if (SearchSuggestion.Type.USER.equals(suggestion.getType())) {
                // The suggestion text becomes the mention name, and the intent data becomes the
                // link.
                users.add(new UserSearchCell(suggestion.getText(), suggestion.getImgURL(),
                        suggestion.getIntentData()));
            }
        }
        return users;
    }
}
