/*
 * Updates an existing channel on the server and copies the server's reply into the local database.
 * updateChannel builds a multipart PUT from the config JSON and an optional image. When a reply
 * arrives, applyChannelUpdate pulls the channel_data fields into ContentValues and hands them to
 * the database executor. There persistChannel writes the row and notifies observers of the channel
 * content URI. onSuccess fires once the write is queued, not after it is saved.
 */
package app.channels;

import com.android.volley.Response;
import android.content.ContentValues;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.obnonex.www.obnonex.R;
import com.obnonex.www.obnonex.data.ObnonexContract;
import com.obnonex.www.obnonex.db.ObnonexDatabase;
import com.obnonex.www.obnonex.util.MultipartRequest;
import com.obnonex.www.obnonex.util.NetworkClient;

import com.android.volley.VolleyError;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MIME;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.ContentBody;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class ChannelUpdater {
    public interface ChannelUpdateCallback {
        void onStart();
        void onSuccess();
        void onFailure();
    }

    /**
     * Callbacks run as onStart, then onSuccess or onFailure. channel_id becomes a path segment, so
     * "abc" gives .../update-channel/abc/. A null reply is ignored, so neither callback fires after
     * onStart; a reply that fails JSON parsing is logged and calls onFailure.
     */
    public static void updateChannel(final Context context,
                                     final String channel_id,
                                     JSONObject channel_api_config,
                                     ContentBody imgBody,
                                     final ChannelUpdateCallback callback) {
        // callback start
        callback.onStart();

        // call api
        String url = String.format("%s/%s/",
                "https://api.service.example/update-channel",
                channel_id);
        // method 2 is PUT
        MultipartRequest request = new MultipartRequest(2, url,
                buildRequestBody(channel_api_config, imgBody), null,
                new Response.Listener() {
                    // Does the real handling. The untyped onResponse below casts the reply to
                    // String and delegates here, so the request must deliver a String.
                    public void onResponse(String response) {
                        if (null != response) {
                            try {
                                JSONObject jsonResponse = new JSONObject(response);
                                // The reply must hold a "channel_data" object. If it is missing,
                                // getJSONObject throws, and the catch reports onFailure without
                                // touching the database.
                                JSONObject channel_data = jsonResponse.getJSONObject("channel_data");
                                // A JSONException from applyChannelUpdate also goes to the catch,
                                // before onSuccess or the success toast.
                                applyChannelUpdate(context, channel_data, channel_id);
                                // callback success
                                callback.onSuccess();

                                // The success toast is shown only after onSuccess returns.
                                Toast.makeText(
                                        context,
                                        R.string.channel_updated,
                                        Toast.LENGTH_SHORT).show();
                            } catch (JSONException ex) {
                                Log.e(ChannelUpdater.class.getName(), ex.toString());
                                callback.onFailure();
                            }

                        }
                    }

                    @Override
                    public void onResponse(Object response) {
                        onResponse((String) response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network or server errors show the failure toast and then call onFailure, and no
                // database write happens.
                Toast.makeText(
                        context,
                        R.string.channel_updation_failed,
                        Toast.LENGTH_SHORT).show();
                callback.onFailure();
            }
        });
        NetworkClient.getInstance(context).enqueueRequest(request);
    }

    private static HttpEntity buildRequestBody(
            JSONObject jsonObject,
            ContentBody imgBody) {
        MultipartEntityBuilder multipartEntityBuilder = MultipartEntityBuilder.create();
        ContentType contentType = ContentType.create("text/plain", MIME.UTF8_CHARSET);
        try {
            if (imgBody != null)
                multipartEntityBuilder.addPart("img_url", imgBody);
            // Fields are read in order, and the first missing key ends the try. Later fields are
            // then dropped from the body, but the request is still sent.
            multipartEntityBuilder.addTextBody("name", jsonObject.getString("name"), contentType);
            multipartEntityBuilder.addTextBody("description", jsonObject.getString("description"), contentType);
            multipartEntityBuilder.addTextBody("language", jsonObject.getString("language"), contentType);
            multipartEntityBuilder.addTextBody("category", jsonObject.getString("category"), contentType);
            multipartEntityBuilder.addTextBody("config", jsonObject.getString("config"), contentType);
        } catch (JSONException e) {
            Log.e(ChannelUpdater.class.getName(), e.toString());
        }
        return multipartEntityBuilder.build();
    }

    private static void persistChannel(
            Context context,
            String channel_id,
            ContentValues content) {
        // Called only from the database executor task queued in applyChannelUpdate, so it does not
        // run on the reply thread.
        final ObnonexDatabase instance = ObnonexDatabase.getInstance(context);
        // "status" was stored as a string. ContentValues.getAsInteger converts it, so "2" becomes
        // 2 and a non-numeric value becomes null.
        instance.getTrackDao2().insertDetails(
                channel_id,
                content.getAsString("name"),
                content.getAsString("description"),
                content.getAsString("img_url"),
                content.getAsString("language"),
                content.getAsString("category"),
                content.getAsString("config"),
                content.getAsInteger("status")
        );
        // Notifies after the write, so observers of the channel URI query again and see the new
        // row.
        context.getContentResolver().notifyChange(ObnonexContract.Channel.CONTENT_URI, null);
    }

    private static void applyChannelUpdate(Context context,
                                           JSONObject channel_data,
                                           final String channel_id) throws JSONException {
        // Parses the object again from its text to get a separate copy before reading fields.
        JSONObject channelData = new JSONObject(channel_data.toString());
        final ContentValues values = new ContentValues();
        // Every field is required. A missing one throws JSONException before anything is queued,
        // so no partial row is written.
        values.put("name", channelData.getString("name"));
        values.put("description", channelData.getString("description"));
        values.put("img_url", channelData.getString("img_url"));
        values.put("category", channelData.getString("category"));
        values.put("language", channelData.getString("language"));
        values.put("config", channelData.getString("config"));
        values.put("status", channelData.getString("status"));
        // The write is queued on the database executor, so this method returns, and onSuccess
        // runs, before the row is saved.
        ObnonexDatabase.getDatabaseExecutor().execute(
                () -> {
                    persistChannel(context, channel_id, values);
                });
        // Logged when the write is queued, not when it finishes.
        Log.d(ChannelUpdater.class.getName(), "Channel Updated !!");
    }
}
