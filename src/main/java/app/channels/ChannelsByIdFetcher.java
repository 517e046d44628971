/*
 * Fetches the channels tied to one seed id and stores them in the local database. The reply's
 * "channels" array is parsed into Schedule objects. A non-empty batch is inserted in a transaction
 * on the database executor, and observers of the channel content URI are then notified. Network
 * errors and malformed JSON are only logged; no callback tells the caller the outcome.
 */
package app.channels;

import android.content.Context;
import android.util.Log;

import app.data.Schedule;

import com.obnonex.www.obnonex.data.ObnonexContract;
import com.obnonex.www.obnonex.db.ObnonexDatabase;
import com.obnonex.www.obnonex.util.NetworkClient;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.android.volley.toolbox.JsonObjectRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class ChannelsByIdFetcher {
  public static void loadChannelsById(final Context context, long seedId) {
    // The seed id fills the path segment before /channels/, so 42 gives a path ending in
    // /42/channels/.
    final String url = String.format("https://api.podcasts.example/%s/channels/", seedId);
    // Method 0 is a GET in Volley, and no body is sent.
    JsonObjectRequest requestObject = new JsonObjectRequest(0, url, null,
        new Response.Listener() {
          public void a(JSONObject response) {
            // A reply without "channels" is ignored without a log entry.
            if (response != null && response.has("channels")) {
              try {
                parseChannels(context, response.getJSONArray("channels"));
              } catch (JSONException ex) {
                Log.e(ChannelsByIdFetcher.class.getName(), ex.toString());
              }
            }
          }

          @Override
          public void onResponse(Object obj) {
            a((JSONObject)obj);
          }
        },
        new Response.ErrorListener() {
          @Override
          public void onErrorResponse(VolleyError error) {
            // This is the only failure handling; nothing else is notified.
            Log.e(ChannelsByIdFetcher.class.getName(), error.toString());
          }
        });
    NetworkClient.getInstance(context).enqueueRequest(requestObject);
  }

  /**
   * Inserts the batch. saveChannelsAsync notifies observers of ScheduleEntry.CONTENT_URI after the
   * transaction commits.
   */
  private static void storeChannels(ObnonexDatabase db, List list, Context context) {
    db.getTrackDao2().insertAll(list);
    Log.d(ChannelsByIdFetcher.class.getName(), String.format("ChannelList: %d inserted", list.size()));
  }

  /**
   * runInTransaction blocks until the insert finishes, so notifyChange fires only after the rows
   * exist.
   */
  private static void saveChannelsAsync(final Context context, final List list) {
    final ObnonexDatabase db = ObnonexDatabase.getInstance(context);
    db.runInTransaction(() -> storeChannels(db, list, context));
    context.getContentResolver().notifyChange(ObnonexContract.Channel.CONTENT_URI, null);
  }

  /**
   * Unlike ChannelFetcher, this parser reads "status", and it requires "category_ids" through
   * getJSONArray. It skips weight, tags, release weight, history and play-count fields. A missing
   * required key throws and discards the whole batch.
   */
  public static void parseChannels(Context context, JSONArray jsonArray) throws JSONException {
    List channels = new ArrayList();
    for (int i = 0; i < jsonArray.length(); i++) {
      JSONObject obj = jsonArray.getJSONObject(i);
      Schedule schedule = new Schedule();
      schedule.setTitle(obj.getString("id"));
      schedule.setName(obj.getString("name"));
      schedule.setDescription(obj.getString("description"));
      schedule.setCategory(obj.getString("img_url"));
      schedule.setVersion(obj.getInt("language"));
      schedule.setFlags(obj.getInt("client_flags"));
      schedule.setDepth(obj.getInt("category"));
      schedule.setEpisodes(obj.getInt("creator"));
      schedule.setOffset(obj.optInt("subscribed"));
      schedule.setMaxRetries(obj.optInt("subscribers_count"));
      schedule.setSize(obj.optInt("status"));
      schedule.setScheduleJson(obj.getString("config"));
      schedule.setPageIndex(obj.getInt("price"));
      schedule.setImageUrl(obj.getString("currency"));
      schedule.setLastIndex(obj.optInt("purchased"));
      // getJSONArray throws if "category_ids" is absent or not an array, which aborts the batch.
      schedule.setItems(obj.getJSONArray("category_ids"));
      schedule.setEnabled(obj.getInt("premium"));
      schedule.setPriority(obj.getInt("original"));
      channels.add(schedule);
    }
    // An empty array skips the database and the notification.
    if (channels.size() > 0) {
      ObnonexDatabase.getDatabaseExecutor().execute(() -> saveChannelsAsync(context, channels));
    }
  }
}
