/*
 * Fetches one live station by id, stores it in the local database, and then tells the listener
 * which station was fetched. Parsing reuses FetchLiveStationList.getLiveStationEntity, so both
 * classes map station JSON the same way.
 */
package com.obnonex.www.obnonex.live;

import android.content.Context;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.obnonex.www.obnonex.data.LiveStationEntity;
import com.obnonex.www.obnonex.db.ObnonexDatabase;
import com.obnonex.www.obnonex.util.NetworkClient;

import org.json.JSONException;
import org.json.JSONObject;

public class FetchLiveStationData {

    public interface FetchLiveStationDataListener {
        void onFetch(int liveStationId);
    }

    private static String STATION = "station";

    public static void execute(final Context context, final int liveStationId,
                               final FetchLiveStationDataListener listener) {
        StringBuilder stringBuilder = new StringBuilder("https://api.audiostream.example/live/");
        stringBuilder.append(liveStationId);
        stringBuilder.append("/");

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                Request.Method.GET,
                stringBuilder.toString(),
                null,
                response -> {
                    // The listener is called only when the body has a station object that parses;
                    // a missing key, a parse error or a network error is just logged and onFetch
                    // never runs.
                    if (response != null && response.has(STATION)) {
                        try {
                            loadLiveDataToCache(context, response.getJSONObject(STATION));
                            // onFetch runs as soon as the insert is queued on the database
                            // executor, so the row may not be written yet when the listener reads
                            // it.
                            listener.onFetch(liveStationId);
                        } catch (JSONException e) {
                            Log.e(FetchLiveStationData.class.getName(), e.toString());
                        }
                    }
                },
                error -> Log.e(FetchLiveStationData.class.getName(), error.toString())
        );
        NetworkClient.getInstance(context).enqueueRequest(jsonObjectRequest);
    }

    private static void loadLiveDataToCache(Context context, JSONObject jsonObject) throws JSONException {
        final LiveStationEntity liveStationEntity = FetchLiveStationList.getLiveStationEntity(jsonObject);
        // The insert runs on the database executor inside a transaction, not on the response
        // callback's thread.
        ObnonexDatabase.getDatabaseExecutor().execute(() -> {
            ObnonexDatabase.getInstance(context).runInTransaction(() -> {
                ObnonexDatabase.getInstance(context).getLiveStationDao().insert(liveStationEntity);
            });
        });
    }
}
