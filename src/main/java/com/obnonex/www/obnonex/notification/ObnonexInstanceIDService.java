/*
 * Sends the device's current Firebase token to the backend device endpoint whenever Firebase
 * reports a refresh. onTokenRefresh reads the new token and hands it to sendRegistrationToServer,
 * which posts it alongside the ANDROID_ID through the shared NetworkClient queue; the outcome is
 * only logged.
 */
package com.obnonex.www.obnonex.notification;

import android.provider.Settings;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.obnonex.www.obnonex.util.NetworkClient;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ObnonexInstanceIDService extends FirebaseInstanceIdService {
    private static final String PROPERTY_REG_ID = "registration_id";
    private static final String PROPERTY_DEVICE_ID = "device_id";

    @Override
    public void onTokenRefresh() {
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
       sendRegistrationToServer(refreshedToken);
    }

    /**
     * The body is a flat JSON object with device_id and registration_id keys; the request is
     * queued asynchronously, and nothing here reacts to a failure beyond the log line.
     */
    private void sendRegistrationToServer(String token) {
        // ANDROID_ID lets the server tie the token to this device.
        String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        Map<String, String> params = new HashMap<>();
        params.put(PROPERTY_DEVICE_ID, deviceId);
        params.put(PROPERTY_REG_ID, token);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                Request.Method.POST,
                "https://api.audiostories.example/device/",
                new JSONObject(params),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d(ObnonexInstanceIDService.class.getName(),
                                "FCM Token registered.");
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e(ObnonexInstanceIDService.class.getName(), error.toString());
                    }
                }
        );

        NetworkClient volleySingleton = NetworkClient.getInstance(getApplicationContext());
        volleySingleton.enqueueRequest(jsonObjectRequest);
    }
}
