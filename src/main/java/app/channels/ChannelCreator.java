/*
 * Sends a create-channel request as a multipart POST. buildRequestBody turns the config JSON and
 * an optional image into form parts. createChannel wraps that body in a MultipartRequest and
 * queues it on the shared NetworkClient. The result reaches the caller only through the Volley
 * listeners passed in.
 */
package app.channels;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import android.content.Context;
import android.util.Log;

import com.obnonex.www.obnonex.util.MultipartRequest;
import com.obnonex.www.obnonex.util.NetworkClient;

import com.android.volley.Request;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MIME;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.ContentBody;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class ChannelCreator {

    public static void createChannel(
            final Context context,
            JSONObject api_config,
            ContentBody imgBody,
            Response.Listener success_callback,
            Response.ErrorListener error_callback) {
        // method 1 is POST
        Request request = new MultipartRequest(1,
                "https://api.service.example/create-channel/",
                buildRequestBody(api_config, imgBody), null,
                success_callback, error_callback);
        // A 5000 ms timeout with zero retries, so a slow or failed create is reported once and is
        // not resent.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1f));
        NetworkClient.getInstance(context).enqueueRequest(request);
    }

    private static HttpEntity buildRequestBody(
            JSONObject jsonObject,
            ContentBody imgBody) {
        MultipartEntityBuilder multipartEntityBuilder = MultipartEntityBuilder.create();
        ContentType contentType = ContentType.create("text/plain", MIME.UTF8_CHARSET);
        try {
            // The image part is optional, and without it only the text fields are sent.
            if (imgBody != null)
                multipartEntityBuilder.addPart("image_file", imgBody);
            // Each field is read with getString, which throws on a missing key. The catch below
            // stops at the first missing key, so a config without "language" gives a body with
            // only the image, name and description.
            multipartEntityBuilder.addTextBody("name", jsonObject.getString("name"),
                    contentType);
            multipartEntityBuilder.addTextBody("description", jsonObject.getString("description"),
                    contentType);
            multipartEntityBuilder.addTextBody("language", jsonObject.getString("language"),
                    contentType);
            multipartEntityBuilder.addTextBody("category", jsonObject.getString("category"),
                    contentType);
            multipartEntityBuilder.addTextBody("config", jsonObject.getString("config"),
                    contentType);
        } catch (JSONException e) {
            Log.e(ChannelCreator.class.getName(), e.toString());
        }
        // The body is built even after a JSON error, so the shortened form is still posted.
        return multipartEntityBuilder.build();
    }
}
