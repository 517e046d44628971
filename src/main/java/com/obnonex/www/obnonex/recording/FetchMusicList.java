/*
 * Fetches the music list with a GET request queued on the shared NetworkClient and caches it
 * through the content provider. onResponse passes the music_list array to loadMusicListToCache,
 * which turns each item into ContentValues and inserts them all with one bulkInsert. A network
 * error, a parse error or a response without music_list is only logged, and nothing is cached.
 */
package com.obnonex.www.obnonex.recording;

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

public class FetchMusicList {
    private static final String ID = "id";
    private static final String MUSIC_LIST = "music_list";

    public static void execute(final Context context) {
        // create JSON request object
        JsonObjectRequest jsonRequest = new JsonObjectRequest(
                Request.Method.GET, "https://api.podcast-app.example/music-list/",
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // A response without music_list is ignored, and nothing is logged.
                        if(response != null && response.has(MUSIC_LIST)) {
                            try {
                                loadMusicListToCache(context,
                                        response.getJSONArray(MUSIC_LIST)
                                );
                            } catch (JSONException e) {
                                Log.e(FetchMusicList.class.getName(), e.toString());
                            }
                        }
                    }
                }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e(FetchMusicList.class.getName(), error.toString());
                }
            }
        );

        // attach the json request to the request queue
        NetworkClient.getInstance(context).enqueueRequest(
                jsonRequest
        );
    }

    /**
     * The first malformed item throws before any insert, so one bad entry drops the whole list.
     * audio_url is the only optional field and is stored as null when absent. Example: a list of
     * three valid items becomes a three-element array sent in one bulkInsert, and the log shows
     * the count the provider returns.
     */
    private static void loadMusicListToCache(Context context, JSONArray jsonMusicList)
        throws JSONException {

        // fetch extracted values to a vector
        Vector<ContentValues> contentValues = new Vector<>(jsonMusicList.length());
        for (int i = 0; i < jsonMusicList.length(); i++) {
            JSONObject jsonMusic = jsonMusicList.getJSONObject(i);
            ContentValues curValue = new ContentValues();
            // Column names are spelled out here and must match the provider's Music columns; the
            // JSON id is stored as music_id.
            curValue.put("music_id", jsonMusic.getInt(
                    ID
            ));
            curValue.put("title", jsonMusic.getString(
                    "title"
            ));
            curValue.put("audio_url",jsonMusic.optString(
                    "audio_url",null)
            );
            curValue.put("img_url", jsonMusic.getString(
                    "img_url"
            ));
            curValue.put("category", jsonMusic.getString(
                    "category"
            ));
            contentValues.add(curValue);
        }

        // insert into database and log the number of rows inserted
        int rowsInserted = 0;
        // An empty list skips the provider call, and 0 rows is logged.
        if(contentValues.size() > 0) {
            ContentValues[] musicContentValues = new ContentValues[contentValues.size()];
            contentValues.toArray(musicContentValues);
            rowsInserted = context.getContentResolver().bulkInsert(
                    ObnonexContract.Music.CONTENT_URI,
                    musicContentValues
            );
        }
        Log.d(FetchMusicList.class.getName(), "MusicList Inserted : " + rowsInserted);
    }
}
