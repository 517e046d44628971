package com.obnonex.www.obnonex.channel;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.obnonex.www.obnonex.data.ObnonexContract;
import com.obnonex.www.obnonex.util.NetworkClient;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// Fetches the channel categories from the server
public class FetchChannelCategoryList {

    // Method that will retrieve the channel category data from the server and store it in
    // the cache
    public static void execute(final Context context) {
        String url = "https://api.audiostream.example/channel-category/";

        JsonObjectRequest mRequest = new JsonObjectRequest(
                Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // A null response or one without "categories" is dropped silently and the
                        // cache stays as it was.
                        if (response != null && response.has(CATEGORIES)) {
                            try {
                                // A JSONException on any entry aborts the whole batch before
                                // bulkInsert, so one malformed category means none are stored.
                                loadChannelCategoriesToCache(context, response.getJSONArray(CATEGORIES));
                            } catch (JSONException e) {
                                Log.e(FetchChannelCategoryList.class.getName(), e.toString());
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Errors are only logged. Nothing retries, and the cached categories are
                        // left unchanged.
                        Log.e(FetchChannelCategoryList.class.getName(), error.toString());
                    }
                }
        );

        // Add the request to the RequestQueue.
        NetworkClient.getInstance(context).
                enqueueRequest(mRequest);
    }

    // Saves the channel category data in the cache
    private static void loadChannelCategoriesToCache(final Context context,
                                                     JSONArray jsonChannelCategoryArray) throws JSONException {

        // Vector that will store all the ContentValues that will need to be inserted into the cache
        Vector<ContentValues> channelCategoryContentValuesVector = new Vector<>(jsonChannelCategoryArray.length());

        // This will store the data of category i
        JSONObject channelCategoryData;
        // loop over all the elements of jsonChannelCategoryArray
        for (int i = 0; i < jsonChannelCategoryArray.length(); ++i) {
            // Get the JSON object that represents the ith channel category
            channelCategoryData = jsonChannelCategoryArray.getJSONObject(i);

            // Now create the ContentValues object from this
            ContentValues channelCategoryValues = new ContentValues();

            // Set ContentValues object channelCategoryValues
            channelCategoryValues.put("category_id", channelCategoryData.getString(ID));
            // getString throws if "id" or "name" is missing, which abandons the whole list.
            channelCategoryValues.put("category_name", channelCategoryData.getString(NAME));
            Channel.CATEGORIES.put(channelCategoryData.getInt(ID), channelCategoryData.getString(NAME));

            // Add channelCategoryValues to channelCategoryContentValuesVector
            channelCategoryContentValuesVector.add(channelCategoryValues);
        }

        // Bulk insert the entries from channelCategoryContentValuesVector into the cache and
        // store the number
        int channelCategoriesInserted = 0;
        // Check if the size of the vector to determine if should proceed
        if (channelCategoryContentValuesVector.size() > 0) {
            // Create an array to hold the values
            ContentValues[] channelCategoryValuesArray = new ContentValues[channelCategoryContentValuesVector.size()];
            // An empty array never reaches bulkInsert, so 0 is logged and existing rows are kept.
            // Nothing is deleted before inserting, unlike FetchChannelList.
            channelCategoryContentValuesVector.toArray(channelCategoryValuesArray);
            channelCategoriesInserted = context.getContentResolver().bulkInsert(ObnonexContract.Category.CONTENT_URI,
                    channelCategoryValuesArray);
        }

        Log.d(FetchChannelCategoryList.class.getName(), "ChannelCategories Inserted : " + channelCategoriesInserted);
    }

    // Names of the data that we wanted to retrieve
    private static String ID = "id";
    private static String NAME = "name";

    // Response Keys
    private static final String CATEGORIES = "categories";
}
