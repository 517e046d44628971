/*
 * Wraps FetchSearchSuggestions for the search screen. autocomplete and search send the same
 * request for the query. parseItems turns each parsed suggestion of an answer into a SearchItem,
 * keeping their order.
 */
package search;

import android.content.Context;

import com.android.volley.Response;
import com.obnonex.www.obnonex.search.FetchSearchSuggestions;
import com.obnonex.www.obnonex.search.SearchSuggestion;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * The search screen's requests: autocomplete while typing and the full search on submit both ask
 * the search endpoint, whose suggestions parseItems turns into results.
 */
public abstract class SearchApi {

    public static void autocomplete(Context context, String query, Response.Listener<JSONObject> listener,
                                    Response.ErrorListener errorListener) {
        FetchSearchSuggestions.execute(context, query, listener, errorListener);
    }

    /**
     * The same request as autocomplete; only the screen action that calls it differs.
     */
    public static void search(Context context, String query, Response.Listener<JSONObject> listener,
                              Response.ErrorListener errorListener) {
        FetchSearchSuggestions.execute(context, query, listener, errorListener);
    }

    public static List<SearchItem> parseItems(Context context, JSONObject response) {
        List<SearchItem> items = new ArrayList<>();
        // Every suggestion type is kept here, while UserSearch keeps only users.
        for (SearchSuggestion suggestion : FetchSearchSuggestions.getSuggestions(context, response)) {
            items.add(new SearchItem(suggestion));
        }
        return items;
    }
}
