/*
 * Posts this device's id to the live endpoint and replaces the cached station table with the
 * stations returned. execute queues the request, and its success callback hands the stations array
 * to loadLiveDataToCache. That method parses every element with getLiveStationEntity before
 * scheduling one database transaction. getLiveStationEntity is public and is also used for
 * single-station responses.
 */
package com.obnonex.www.obnonex.live;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.obnonex.www.obnonex.data.LiveStationEntity;
import com.obnonex.www.obnonex.db.ObnonexDatabase;
import com.obnonex.www.obnonex.util.NetworkClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FetchLiveStationList {
    private static String DEVICE_ID = "device_id";
    private static String STATIONS = "stations";
    private static String ID = "id";
    private static String NAME = "name";
    private static String URL = "url";
    private static String IMG_URL = "img_url";
    private static String CATEGORY = "category";
    private static String LANGUAGE = "language";

    public static void execute(final Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        Map<String, String> params = new HashMap<>();
        // The request body is a JSON object with the single device_id key.
        params.put(DEVICE_ID, androidId);

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                Request.Method.POST,
                "https://api.audiostream.example/live/",
                new JSONObject(params),
                response -> {
                    // A response without a stations key, like a network error, leaves the cache as
                    // it was.
                    if (response != null && response.has(STATIONS)) {
                        try {
                            loadLiveDataToCache(context, response.getJSONArray(STATIONS));
                        } catch (JSONException e) {
                            Log.e(FetchLiveStationList.class.getName(), e.toString());
                        }
                    }
                },
                error -> Log.e(FetchLiveStationList.class.getName(), error.toString())
        );
        NetworkClient.getInstance(context).enqueueRequest(jsonObjectRequest);
    }

    public static void loadLiveDataToCache(Context context, JSONArray jsonArray) throws JSONException {

        // All elements are parsed before any database work, so one malformed station throws
        // JSONException to the caller and the cache is not touched.
        final List<LiveStationEntity> liveStations = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            liveStations.add(getLiveStationEntity(jsonArray.getJSONObject(i)));
        }
        ObnonexDatabase.getDatabaseExecutor().execute(() -> {
            ObnonexDatabase.getInstance(context).runInTransaction(() -> {
                // Delete and insert share one transaction, so readers see either the old table or
                // the whole new one; an empty stations array leaves the table empty.
                ObnonexDatabase.getInstance(context).getLiveStationDao().deleteAll();
                ObnonexDatabase.getInstance(context).getLiveStationDao().insert(liveStations);
            });
        });
    }

    public static LiveStationEntity getLiveStationEntity(JSONObject jsonObject) throws JSONException {
        LiveStationEntity entity = new LiveStationEntity();
        // Every field is required; category is read as a string while language is read as an int,
        // and a missing or wrongly typed key throws.
        entity.setLiveStationId(jsonObject.getInt(ID));
        entity.setName(jsonObject.getString(NAME));
        entity.setUrl(jsonObject.getString(URL));
        entity.setImgUrl(jsonObject.getString(IMG_URL));
        entity.setCategory(jsonObject.getString(CATEGORY));
        entity.setLanguage(jsonObject.getInt(LANGUAGE));
        return entity;
    }
}
