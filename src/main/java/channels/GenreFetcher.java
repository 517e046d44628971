package channels;

import android.content.Context;
import android.util.Log;

import app.data.Badge;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.obnonex.www.obnonex.db.ObnonexDatabase;
import com.obnonex.www.obnonex.util.NetworkClient;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the channel categories (the genres of the media library) and replaces the cached
 * category rows with them. A failed request or a malformed list leaves the cache as it was.
 */
public abstract class GenreFetcher {
    private static final String CATEGORIES = "categories";

    public static void loadGenres(final Context context) {
        JsonObjectRequest request = new JsonObjectRequest(
                Request.Method.GET,
                "https://api.audiostream.example/channel-category/",
                null,
                response -> {
                    if (response != null && response.has(CATEGORIES)) {
                        try {
                            saveGenres(context, response.getJSONArray(CATEGORIES));
                        } catch (JSONException e) {
                            Log.e(GenreFetcher.class.getName(), e.toString());
                        }
                    }
                },
                error -> Log.e(GenreFetcher.class.getName(), error.toString())
        );
        NetworkClient.getInstance(context).enqueueRequest(request);
    }

    static void saveGenres(final Context context, JSONArray array) throws JSONException {
        final List<Badge> genres = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject obj = array.getJSONObject(i);
            Badge genre = new Badge();
            genre.setHeight(obj.getInt("id"));
            genre.setTitle(obj.getString("name"));
            genre.setSubtitle(obj.optString("img_url", null));
            genre.setIcon(obj.optString("icon_url", null));
            genre.setColor(obj.optString("description", null));
            genre.setOrder(obj.optInt("client_flags", 0));
            genres.add(genre);
        }
        ObnonexDatabase.getDatabaseExecutor().execute(() -> {
            ObnonexDatabase db = ObnonexDatabase.getInstance(context);
            db.runInTransaction(() -> {
                db.getAiCharacterDao().deleteAll();
                db.getAiCharacterDao().insertAll(genres);
            });
        });
    }
}
