/*
 * Requests the channels a user has subscribed to and converts the JSON reply into Schedule
 * objects. The caller supplies both Volley listeners, so the network result goes straight back to
 * the caller. Every request is tagged with this class's name, and cancelRequests passes the same
 * tag to the network client. parseSubscribedChannels can be used on the reply object inside the
 * caller's listener.
 */
package app.channels;

import android.content.Context;
import android.util.Log;

import app.data.Schedule;

import com.obnonex.www.obnonex.util.NetworkClient;

import com.android.volley.Request;
import com.android.volley.Response;

import com.android.volley.toolbox.JsonObjectRequest;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class SubscribedChannels {

  private static String channelsKey = "channels";
  private static String idKey = "id";
  private static String subscribedChannelsUrl = "https://api.podcasts.example/subscribed-channels";

  /**
   * The tag matches the one set in fetchSubscribedChannels, so these calls act on the same group
   * of requests.
   */
  public static void cancelRequests(Context context) {
    NetworkClient.getInstance(context).enqueueObject(SubscribedChannels.class.getName());
  }

  public static void fetchSubscribedChannels(Context context, long subscriberId, Response.Listener responseListener, Response.ErrorListener errorListener) {
    // Method 0 is a GET in Volley. Locale.ENGLISH keeps the user id in ASCII digits, as in
    // user_id=7.
    Request requestJson = new JsonObjectRequest(0, String.format(Locale.ENGLISH, "%s/?user_id=%d", subscribedChannelsUrl, subscriberId),
        null,
        responseListener,
        errorListener);
    requestJson.setTag(SubscribedChannels.class.getName());
    NetworkClient.getInstance(context)
        .enqueueRequest(requestJson);
  }

  /**
   * One missing or mistyped field stops the loop. Entries parsed before it are kept, and the
   * partial list is returned. With three entries where the second lacks "premium", the list holds
   * one Schedule. A reply without "channels" yields an empty list.
   */
  public static ArrayList parseSubscribedChannels(JSONObject responseJson) {
    ArrayList subscribedChannels = new ArrayList();
    try {
      JSONArray subscribedArray = responseJson.getJSONArray(channelsKey);
      for (int i = 0; i < subscribedArray.length(); i++) {
        JSONObject obj = subscribedArray.getJSONObject(i);

        Schedule subscribedChannel = new Schedule();
        subscribedChannel.setTitle(obj.getString(idKey));
        // Every parsed entry gets 1 here, the same setter ChannelFetcher fills from the
        // "subscribed" field.
        subscribedChannel.setOffset(1);
        subscribedChannel.setImageUrl(obj.getString("img_url"));
        subscribedChannel.setName(obj.getString("name"));
        subscribedChannel.setDescription(obj.getString("description"));
        subscribedChannel.setFlags(obj.getInt("client_flags"));
        subscribedChannel.setDepth(obj.getInt("category"));
        subscribedChannel.setEpisodes(obj.getInt("creator"));
        subscribedChannel.setVersion(obj.getInt("language"));
        subscribedChannel.setItems(obj.getJSONArray("category_ids"));
        subscribedChannel.setEnabled(obj.getInt("premium"));
        subscribedChannel.setPriority(obj.getInt("original"));
        subscribedChannel.setRemovedFromHistory(obj.getInt("is_removed_from_history"));
        subscribedChannels.add(subscribedChannel);
      }
    } catch (JSONException ex) {
      Log.e(SubscribedChannels.class.getName(), ex.toString());
    }
    return subscribedChannels;
  }
}
