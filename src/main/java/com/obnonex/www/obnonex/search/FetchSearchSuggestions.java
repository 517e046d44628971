/*
 * Sends a search query to the server and turns the JSON reply into SearchSuggestion objects.
 * execute only builds a POST request and enqueues it through the shared NetworkClient. The reply
 * goes to the caller's listener, which can then pass it to getSuggestions. getSuggestions maps
 * each suggestion entry, by its type string, to display text, an image URL and an app-link URI
 * built from string resources.
 */
package com.obnonex.www.obnonex.search;

import android.content.Context;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.obnonex.www.obnonex.R;
import com.obnonex.www.obnonex.util.NetworkClient;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FetchSearchSuggestions {

    /**
     * Keys used in the request body and in each entry of the reply.
     */
    private static final String QUERY = "query";
    private static final String DATA = "data";
    private static final String SUGGESTIONS = "suggestions";
    private static final String TYPE = "type";
    private static final String VALUE = "value";
    private static final String IMAGE_URL = "img_url";
    private static final String NAME = "name";
    private static String ID = "id";

    public static void execute(final Context context, String input,
                               Response.Listener<JSONObject> listener,
                               Response.ErrorListener errorListener) {

        JSONObject postParams = new JSONObject();
        // If this put fails, the error is only logged and the request still goes out without the
        // query field.
        try {
            postParams.put(QUERY, input);
        } catch (JSONException e) {
            Log.e(FetchSearchSuggestions.class.getName(), e.toString());
        }

        JsonObjectRequest searchQuery =
            new JsonObjectRequest(Request.Method.POST, "https://api.audioapp.example/search/", postParams,
                listener, errorListener);

        // Returns at once; the listeners are called later, when the network layer delivers a reply
        // or an error.
        NetworkClient.getInstance(context).enqueueRequest(searchQuery);

    }

    /**
     * Returns an empty list for a null reply or for one without a suggestions key. A single try
     * wraps the whole loop, so the first malformed entry (missing type, value, name, id and so on)
     * ends parsing, and only the entries before it are returned. Entries whose type matches none
     * of the three known types are skipped silently.
     */
    public static List<SearchSuggestion> getSuggestions(Context context, JSONObject suggestionData) {

        List<SearchSuggestion> searchSuggestions = new ArrayList<>();

        if (suggestionData == null) {
            return searchSuggestions;
        }

        if (!suggestionData.has(SUGGESTIONS)) {
            return  searchSuggestions;
        }

        try {
            JSONArray suggestions = suggestionData.getJSONArray(SUGGESTIONS);
            for (int i = 0; i < suggestions.length(); ++i) {
                JSONObject suggestionItem = suggestions.getJSONObject(i);
                String type = suggestionItem.getString(TYPE);
                JSONObject itemValue = suggestionItem.getJSONObject(VALUE);
                if (type.equals(SearchSuggestion.Type.CHANNEL)) {
                    searchSuggestions.add(new SearchSuggestion(
                            type,
                            itemValue.getString(NAME),
                            itemValue.getString(IMAGE_URL),
                            String.format("%s://%s/%s",
                                    context.getResources().getString(R.string.app_link_scheme),
                                    context.getResources().getString(R.string.app_link_channel_host),
                                    itemValue.getString(ID))));
                } else if (type.equals(SearchSuggestion.Type.USER)) {
                    // User entries keep their name and picture in a nested data object. The
                    // display text is the first and last name joined by one space.
                    JSONObject userData = itemValue.getJSONObject(DATA);
                    searchSuggestions.add(new SearchSuggestion(
                            type,
                            String.format("%s %s",
                                    userData.getString("first_name"),
                                    userData.getString("last_name")),
                            userData.getString("picture"),
                            String.format(Locale.ENGLISH, "%s://%s/%d",
                                    context.getResources().getString(R.string.app_link_scheme),
                                    context.getResources().getString(R.string.app_link_user_host),
                                    itemValue.getInt(ID))));
                } else if (type.equals(SearchSuggestion.Type.RADIO)) {
                    // Radio links, like user links, read the id as an int and format it under
                    // Locale.ENGLISH, so the digits stay ASCII whatever the device locale is.
                    searchSuggestions.add(new SearchSuggestion(
                            type,
                            itemValue.getString(NAME),
                            itemValue.getString(IMAGE_URL),
                            String.format(Locale.ENGLISH, "%s://%s/%d",
                                    context.getResources().getString(R.string.app_link_scheme),
                                    context.getResources().getString(R.string.app_link_radio_host),
                                    itemValue.getInt(ID))));
                }
            }
        } catch (JSONException e) {
            // Only logged; the suggestions built before the failing entry are still returned.
            Log.e(FetchSearchSuggestions.class.getName(), e.toString());
        }

        return searchSuggestions;
    }

}
