/*
 * Turns a JSON array of shorts into Chapter objects and replaces the stored short list with them
 * on the database executor. Elements that fail to parse are logged and left out. The clear and the
 * insert run in one transaction, so the table goes directly from the old list to the new one.
 */
package app.db.view;

import android.content.Context;
import android.util.Log;

import app.data.Chapter;

import com.obnonex.www.obnonex.db.ObnonexDatabase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class ShortsSyncHelper {

    /**
     * Maps id to sequence, url to type, rank to count (0 when absent), channel_id to name and
     * thumbnail to url. Any other missing key throws JSONException.
     */
    public static Chapter parseShort(JSONObject respObj) throws JSONException {
        Chapter video = new Chapter();
        video.setSequence(respObj.getInt("id"));
        video.setType(respObj.getString("url"));
        video.setCount(respObj.optInt("rank", 0));
        video.setName(respObj.getString("channel_id"));
        video.setUrl(respObj.getString("thumbnail"));

        return video;
    }

    private static void saveShorts(ObnonexDatabase db, List<Chapter> shorts) {
        db.getShortVideoDao().clear();
        db.getShortVideoDao().insert(shorts);
    }

    private static void saveInBackground(Context context, List<Chapter> shorts) {
        ObnonexDatabase db = ObnonexDatabase.getInstance(context);
        db.runInTransaction(() -> saveShorts(db, shorts));
    }

    /**
     * A null array leaves the stored list untouched, but an empty array empties it, because the
     * clear still runs.
     */
    public static void syncShorts(Context context, JSONArray respArr) {
        if (respArr == null)
            return;

        List<Chapter> newShorts = new ArrayList<Chapter>();
        for (int i = 0; i < respArr.length(); i++) {
            try {
                newShorts.add(parseShort(respArr.getJSONObject(i)));
            } catch (JSONException jex) {
                Log.d(ShortsSyncHelper.class.getSimpleName(), jex.toString());
            }
        }

        ObnonexDatabase.getDatabaseExecutor().execute(() -> {
            saveInBackground(context, newShorts);
        });
    }
}
