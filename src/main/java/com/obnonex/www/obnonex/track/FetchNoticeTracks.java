/*
 * Fetches the notice feed over HTTP and caches it in three local stores: tracks go through the
 * content resolver, and users and channels go into the Room-style database. One GET response is
 * split into track, user and channel JSON lists. The lists are then written in that order by the
 * three private loaders. All JSON is parsed before anything is written, so a malformed entry in
 * the array leaves every cache untouched.
 */
package com.obnonex.www.obnonex.track;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.obnonex.www.obnonex.data.ChannelEntity;
import com.obnonex.www.obnonex.data.ObnonexContract;
import com.obnonex.www.obnonex.data.User;
import com.obnonex.www.obnonex.db.ObnonexDatabase;
import com.obnonex.www.obnonex.util.NetworkClient;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FetchNoticeTracks {

    private static final String NOTICE_TRACK_URL = "https://api.podcast-app.example/notices/";
    /**
     * Keys read from the notice response; each entry of the "tracks" array holds a "track" object
     * plus either a "user" or a "channel" object.
     */
    private static final String TRACKS = "tracks";
    private static final String TRACK = "track";
    private static final String USER = "user";
    private static final String CHANNEL = "channel";
    private static final String DATA = "data";
    private static final String ID = "id";


    /**
     * Starts the request and returns at once; all parsing and caching happen in the Volley
     * callback. Network errors are only logged and change no cached data.
     */
    public static void execute(final Context parentContext){
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, NOTICE_TRACK_URL, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // A null response or one without "tracks" is ignored silently, so the
                        // cached notice tracks from an earlier fetch stay in place.
                        if (response != null && response.has(TRACKS)){
                            try {
                                List<JSONObject> trackList = new ArrayList<>();
                                List<JSONObject> userList = new ArrayList<>();
                                List<JSONObject> channelList = new ArrayList<>();
                                JSONArray jsonArray = response.getJSONArray(TRACKS);
                                // Each entry must have "track", and must have "channel" whenever
                                // "user" is absent; a missing key throws JSONException and aborts
                                // the whole batch before any loader runs.
                                for (int i=0; i<jsonArray.length(); i++){
                                    trackList.add(jsonArray.getJSONObject(i).getJSONObject(TRACK));
                                    if (jsonArray.getJSONObject(i).has(USER)){
                                        userList.add(jsonArray.getJSONObject(i).getJSONObject(USER));
                                    } else {
                                        channelList.add(jsonArray.getJSONObject(i).getJSONObject(CHANNEL));
                                    }
                                }
                                // Tracks are written first; if a later loader throws, the track
                                // cache has already been replaced while users or channels are left
                                // stale.
                                loadTrackListToCache(parentContext, trackList);
                                loadUserListToCache(parentContext, userList);
                                loadChannelListToCache(parentContext, channelList);
                            } catch (JSONException je){
                                Log.d(FetchNoticeTracks.class.getSimpleName(), je.toString());
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(FetchNoticeTracks.class.getSimpleName(), error.toString());
            }
        });
        NetworkClient.getInstance(parentContext).enqueueRequest(request);
    }

    /**
     * Builds one ContentValues row per notice track, then replaces every cached notice track with
     * the new rows in a single bulk insert. The server's like, play and comment counters are not
     * copied here.
     */
    private static void loadTrackListToCache(Context parentContext, List<JSONObject> trackList) throws JSONException{
        final Vector<ContentValues> cVVector = new Vector<ContentValues>(trackList.size());
        for (JSONObject trackObject: trackList){

            ContentValues cv = new ContentValues();
            cv.put("track_id", trackObject.getInt(ID));
            cv.put("title", trackObject.getString("title"));
            cv.put("upload_ts", trackObject.getInt("upload_ts"));
            cv.put("url", trackObject.getString("url"));
            // The track table keeps duration and state in object_metadata.
            cv.put("object_metadata", new JSONObject().put("duration", trackObject.getInt("duration"))
                    .put("state", trackObject.getInt("state")).toString());
            cv.put("status", trackObject.getInt("status"));
            // Tracks that carry a user_id are typed USER and all others CHANNEL, mirroring how
            // execute sorted their owners into userList or channelList.
            cv.put("type", trackObject.has("user_id") ? Track.Type.USER : Track.Type.CHANNEL);
            cv.put("time_created", System.currentTimeMillis());
            // optInt stores 0 when user_id is missing, and a JSON null channel_id is stored as an
            // empty string rather than the text "null".
            cv.put("user_id", trackObject.optInt("user_id"));
            cv.put("channel_id", trackObject.isNull("channel_id") ? "" : trackObject.optString("channel_id"));
            cv.put("flags", trackObject.getInt("flags"));
            // Counters start at zero for notice tracks instead of taking server values.
            cv.put("plays_count", 0);
            cv.put("likes_count", 0);
            cv.put("comments_count", 0);
            cv.put("reaction_type", 0);
            cv.put("video_url", trackObject.optString("video_url", null));
            cv.put("flags", trackObject.getLong("flags"));
            // JSONArray.join quotes string elements, so ["news","tech"] becomes "news","tech" and
            // the quote removal leaves news,tech.
            cv.put("tags", trackObject.getJSONArray("tags").join(",").replaceAll("\"", ""));
            cVVector.add(cv);
        }
        // Remove previously cached notice tracks (flag bit 262144)
        String selection = String.format(Locale.ENGLISH, "%s & %d = %d", "flags",
                262144, 262144);
        int delCount = parentContext.getContentResolver().delete(ObnonexContract.Track.CONTENT_URI, selection, null);

        Log.d(FetchNoticeTracks.class.getName(), String.format("TrackList %d deleted", delCount));
        // bulkInsert needs an array, so the Vector is copied into one sized to match.
        ContentValues[] cvArray = new ContentValues[cVVector.size()];
        cVVector.toArray(cvArray);
        int rowsInserted = parentContext.getContentResolver()
                .bulkInsert(ObnonexContract.Track.CONTENT_URI, cvArray);
        Log.d(FetchNoticeTracks.class.getName(), String.format("TrackList: %d inserted", rowsInserted));
    }

    /**
     * Maps each user JSON to a User entity; the id comes from the top level and the profile fields
     * from the nested "data" object. Any missing field throws before the database write is
     * scheduled.
     */
    private static void loadUserListToCache(final Context parentContext, List<JSONObject> userList)
            throws JSONException{
        List<User> users = new ArrayList<>();
        for (JSONObject userObject: userList){
            JSONObject data = userObject.getJSONObject(DATA);
            User userEntity = new User();
            userEntity.setUserId(userObject.getInt(ID));
            userEntity.setFirstName(data.getString("first_name"));
            userEntity.setLastName(data.getString("last_name"));
            userEntity.setBio(data.getString("bio"));
            userEntity.setPicture(data.getString("picture"));
            users.add(userEntity);
        }
        // The insert runs later on the database executor, so it may finish after execute's
        // callback has returned.
        ObnonexDatabase.getDatabaseExecutor().execute(() -> {
            ObnonexDatabase.getInstance(parentContext).getUpsertDao().insertAll(users);
            Log.d(FetchNoticeTracks.class.getName(), "Users inserted");
        });
    }

    /**
     * Maps each channel JSON to a ChannelEntity; every listed field is required, and a string id
     * is used, unlike the integer user id.
     */
    private static void loadChannelListToCache(final Context parentContext, List<JSONObject> channelList)
            throws JSONException{
        List<ChannelEntity> channelEntities = new ArrayList<>();
        for (JSONObject jsonData:channelList){
            ChannelEntity channelEntity = new ChannelEntity();
            channelEntity.setChannelId(jsonData.getString(ID));
            channelEntity.setName(jsonData.getString("name"));
            channelEntity.setDescription(jsonData.getString("description"));
            channelEntity.setImgUrl(jsonData.getString("img_url"));
            channelEntity.setLanguage(jsonData.getInt("language"));
            channelEntity.setClientFlags(jsonData.getInt("client_flags"));
            channelEntity.setCategory(jsonData.getInt("category"));
            channelEntity.setCreator(jsonData.getInt("creator"));
            channelEntities.add(channelEntity);
        }
        ObnonexDatabase.getDatabaseExecutor().execute(() -> {
            // The entities are converted with ChannelEntity.toSchedules before being passed to
            // insertAll.
            ObnonexDatabase.getInstance(parentContext).getTrackDao2().insertAll(ChannelEntity.toSchedules(channelEntities));
            Log.d(FetchNoticeTracks.class.getSimpleName(), "Channels inserted");
        });
    }
}
