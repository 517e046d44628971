/*
 * Uploads a batch of stored user events as one JSON POST together with the device id. When the
 * server answers with success, it deletes exactly those events from the database on the database
 * executor. Errors are only logged, so the events stay stored for the next upload.
 */
package app.tracking;

import android.content.Context;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.obnonex.www.obnonex.db.ObnonexDatabase;
import com.obnonex.www.obnonex.util.AppUtils;
import com.obnonex.www.obnonex.util.NetworkClient;

import com.android.volley.VolleyError;

import com.android.volley.toolbox.JsonObjectRequest;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.data.UserEvent;

public abstract class UserEventUploader {
    public static void uploadUserEvents(Context context, List<UserEvent> events) {
        // Nothing is sent for a null or empty list.
        if (events == null || events.isEmpty()) {
            return;
        }

        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("device_id", AppUtils.getAndroidId(context));
            JSONArray eventArray = new JSONArray();
            for (UserEvent event : events) {
                JSONObject jsonEvent = new JSONObject();
                jsonEvent.put("event_id", event.getEventId());
                jsonEvent.put("event_type", event.getEventType());
                jsonEvent.put("entity_id", event.getEntityId());
                jsonEvent.put("entity_type", event.getEntityType());
                jsonEvent.put("position", event.getPosition());
                jsonEvent.put("placement", event.getPlacement());
                jsonEvent.put("timestamp", event.getTimestamp());
                eventArray.put(jsonEvent);
            }
            jsonBody.put("user_events", eventArray);
        } catch (JSONException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        // Method 1 is POST in Volley; the success listener ignores the response body.
        JsonObjectRequest objectRequest = new JsonObjectRequest(
                1, "https://api.audioapp.example/user-event/", jsonBody,
                data -> persistEventsInBackground(context, events, (JSONObject) data),
                UserEventUploader::logUploadError);

        NetworkClient.getInstance(context).enqueueRequest(objectRequest);
    }

    /**
     * Deletes only the events that were sent, so events stored while the request was in flight
     * remain.
     */
    private static void persistEvents(Context context, List<UserEvent> events) {
        ObnonexDatabase.getInstance(context).getUserEventDao().deleteAll(events);
    }

    private static void persistEventsInBackground(
            Context context, List<UserEvent> events, JSONObject data) {
        // Moves the delete off the response callback and onto the database executor.
        ObnonexDatabase.getDatabaseExecutor().execute(() -> persistEvents(context, events));
    }

    private static void logUploadError(VolleyError error) {
        Log.d(UserEventUploader.class.getSimpleName(), error.toString());
        FirebaseCrashlytics.getInstance().log(error.toString());
    }
}
