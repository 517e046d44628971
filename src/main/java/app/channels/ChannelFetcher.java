/*
 * Downloads the channel list, optionally filtered by language, and stores it in the local
 * database. requestChannels shows the spinner and hides the list, then queues a Volley request. A
 * successful reply is handed to parseChannels, which turns each JSON entry into a Schedule. When
 * at least one entry parses, the batch is handed to the database executor, inserted in one
 * transaction, and observers of the channel content URI are notified. Error replies restore the
 * views and run the error callback. All views, callbacks and the language id may be null.
 */
package app.channels;

import android.content.Context;
import android.util.Log;
import android.view.View;

import app.data.Schedule;

import com.obnonex.www.obnonex.data.ObnonexContract;
import com.obnonex.www.obnonex.db.ObnonexDatabase;
import com.obnonex.www.obnonex.util.HeaderedJsonRequest;
import com.obnonex.www.obnonex.util.NetworkClient;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class ChannelFetcher {
  public static void loadChannels(Context context) {
    requestChannels(context, null, null, null, null, null);
  }

  public static void loadChannelsWithViews(Context context, View spinnerView, View recyclerView) {
    requestChannels(context, spinnerView, recyclerView, null, null, null);
  }

  /**
   * The spinner and list visibility is flipped before the request goes out. On the error path it
   * is switched back.
   */
  public static void requestChannels(final Context context, final View spinnerView, final View recyclerView, final Integer languageId, final Runnable onCompleteCallback, final Runnable onErrorCallback) {
    if (spinnerView != null)
      spinnerView.setVisibility(View.VISIBLE);
    if (recyclerView != null)
      recyclerView.setVisibility(View.GONE);

    // Locale.ENGLISH keeps the language id in ASCII digits whatever the device locale is.
    final String url = languageId == null ?
        "https://api.podcasts.example/channels/" :
        String.format(Locale.ENGLISH, "%s/?language=%d", "https://api.podcasts.example/channels/", languageId);
    // Method 0 is a GET in Volley, and the null argument means no request body is sent.
    final HeaderedJsonRequest requestHeader = new HeaderedJsonRequest(context, 0, url, null,
        new Response.Listener() {
          public void a(JSONObject response) {
            // Only a reply that has a "channels" key reaches the parser and onCompleteCallback.
            if (response != null && response.has("channels")) {
              try {
                parseChannels(context, response.getJSONArray("channels"));
              } catch (JSONException ex) {
                Log.e(ChannelFetcher.class.getName(), ex.toString());
              }
              // This runs even after a JSONException was logged, so completion does not mean any
              // rows were saved.
              if (onCompleteCallback != null)
                onCompleteCallback.run();
            }
          }

          @Override
          public void onResponse(Object obj) {
            // The raw Listener gets an untyped response, so it is cast to JSONObject and passed on
            // to a().
            a((JSONObject)obj);
          }
        },
        new Response.ErrorListener() {
          @Override
          public void onErrorResponse(VolleyError error) {
            // The spinner is hidden and the list shown again before the caller's error callback
            // runs, so that callback sees the restored views.
            if (spinnerView != null)
              spinnerView.setVisibility(View.GONE);
            if (recyclerView != null)
              recyclerView.setVisibility(View.VISIBLE);
            if (onErrorCallback != null) {
              onErrorCallback.run();
            }
            Log.e(ChannelFetcher.class.getName(), error.toString());
          }
        });
    // The request is asynchronous; both listeners run later, when Volley delivers the reply.
    NetworkClient.getInstance(context).enqueueRequest(requestHeader);
  }

  /**
   * Inserts the batch. saveChannelsAsync notifies observers of ScheduleEntry.CONTENT_URI after the
   * transaction commits, so they re-query after the rows exist.
   */
  private static void storeChannels(ObnonexDatabase db, List list, Context context) {
    db.getTrackDao2().insertAll(list);
    Log.d(ChannelFetcher.class.getName(), String.format("ChannelList: %d inserted", list.size()));
  }

  /**
   * This runs on the database executor thread. It is queued by parseChannels, not called by the
   * network callback itself.
   */
  private static void saveChannelsAsync(final Context context, final List list) {
    final ObnonexDatabase db = ObnonexDatabase.getInstance(context);
    db.runInTransaction(() -> storeChannels(db, list, context));
    context.getContentResolver().notifyChange(ObnonexContract.Channel.CONTENT_URI, null);
  }

  /**
   * getString and getInt throw when a key is missing, which drops the whole batch because nothing
   * is queued until the loop ends. The opt calls fill 0, 0.0 or null instead.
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
      // optInt with no default gives 0 when "subscribed" is absent or not numeric.
      schedule.setOffset(obj.optInt("subscribed"));
      schedule.setMaxRetries(obj.optInt("subscribers_count"));
      schedule.setScheduleJson(obj.getString("config"));
      schedule.setPageIndex(obj.getInt("price"));
      schedule.setImageUrl(obj.getString("currency"));
      schedule.setLastIndex(obj.optInt("purchased"));
      schedule.setRatio(obj.optDouble("weight", 0d));
      schedule.setTimeZoneId(obj.optString("tags", null));
      schedule.setScore(obj.optDouble("new_release_weight", 0d));
      schedule.setItems(obj.optJSONArray("category_ids"));
      schedule.setEnabled(obj.getInt("premium"));
      schedule.setPriority(obj.getInt("original"));
      schedule.setRemovedFromHistory(obj.getInt("is_removed_from_history"));
      schedule.setWeight(obj.optInt("plays_count", 0));
      channels.add(schedule);
    }
    // An empty array causes no database write and no change notification.
    if (channels.size() > 0) {
      ObnonexDatabase.getDatabaseExecutor().execute(() -> saveChannelsAsync(context, channels));
    }
  }
}
