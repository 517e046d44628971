/*
 * Downloads the music list with a Volley GET and replaces the locally stored list with it. The
 * response callback pulls the music_list array and passes it to parseMusicList. That method builds
 * EpisodeInfo objects and queues persistMusicList on the database executor. persistMusicList opens
 * a transaction in which insertMusicList deletes every stored row before inserting the new ones.
 * Network errors and malformed JSON are only logged, leaving the stored list as it was.
 */
package app.db.detail;

import android.content.Context;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.obnonex.www.obnonex.db.ObnonexDatabase;
import com.obnonex.www.obnonex.util.NetworkClient;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.data.EpisodeInfo;

public abstract class MusicListLoader {

    public static void fetchMusicList(final Context context) {

        /** Retrieve the List from API */
        JsonObjectRequest request = new JsonObjectRequest(
                Request.Method.GET,
                "https://api.audio-stories.example/music-list/",
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // A null response, or one without a music_list key, is ignored, so the
                        // stored list stays unchanged.
                        if(response!=null) {

                            /** Parse Response */
                            if(response.has("music_list")) {
                                try {
                                    JSONArray music_list = response.getJSONArray("music_list");
                                    parseMusicList(context, music_list);
                                } catch (final JSONException e) {
                                    // Thrown when music_list is not an array or any item lacks a
                                    // required key; parsing finishes before anything is queued, so
                                    // no partial list is saved.
                                    Log.e(MusicListLoader.class.getName(), e.toString());
                                }
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(MusicListLoader.class.getName(), error.toString());
            }
        }
        );

        /** Execute the Request */
        NetworkClient.getInstance(context).enqueueRequest(request);


    }

    /**
     * Delete-then-insert is a full replace; it is called only inside persistMusicList's
     * transaction, so both steps run as one unit.
     */
    private static void insertMusicList(ObnonexDatabase db, List<EpisodeInfo> musicList) {

        /** Clear the existing Music List */
        db.musicDao().deleteAll();

        /** Insert the musicList to Database */
        db.musicDao().insertAll(musicList);

        /** Log */
        Log.d(MusicListLoader.class.getName(), "MusicList Inserted : " + musicList);
    }

    private static void persistMusicList(Context context, List<EpisodeInfo> musicList) {
        /** Open Database Connection */
        ObnonexDatabase db = ObnonexDatabase.getInstance(context);

        /** Persist MusicList Info in database in a Transaction */
        db.runInTransaction(() -> {
            insertMusicList(db, musicList);
        });
    }

    private static void parseMusicList(Context context, JSONArray musicList) throws JSONException {

        /** Parse the Items as EpisodeItems */
        List<EpisodeInfo> episodeItems = new ArrayList<>();
        for(int index=0; index<musicList.length(); index++) {

            /** Create the Episode Item */
            EpisodeInfo episodeItem = new EpisodeInfo();

            /** Get the JSON Item */
            JSONObject item = musicList.getJSONObject(index);

            // Keys id, title, img_url and category are required, and a missing one aborts the
            // whole list; only audio_url may be absent and then becomes null. The values id,
            // title, audio_url, img_url and category go to setDuration, setDescription, setName,
            // setImage and setUrl in that order.
            episodeItem.setDuration(item.getInt("id"));
            episodeItem.setDescription(item.getString("title"));
            episodeItem.setName(item.optString("audio_url",null));
            episodeItem.setImage(item.getString("img_url"));
            episodeItem.setUrl(item.getString("category"));

            episodeItems.add(episodeItem);
        }

        /** Persist the Episode List */
        if(episodeItems.size() > 0) {
            // An empty array skips persistence entirely, so existing rows are kept rather than
            // cleared; the write runs on the database executor, off the thread that delivered the
            // response.
            ObnonexDatabase.getDatabaseExecutor().execute(() -> {
                persistMusicList(context, episodeItems);
            });
        }



    }
}
