/*
 * Handles Firebase Cloud Messaging pushes and token refreshes. Each incoming data map is copied
 * into a Bundle, and its "notification_type" value picks a handler. Types 1, 2 and 5 are queued as
 * NotificationWorker jobs carrying all data fields. Types 4, 6, 7, 8 and 13 go straight to their
 * notification handlers, and type 12 starts a foreground service on Android O and later. A new
 * token is passed to Adjust, posted with device details to the backend's device endpoint, and
 * followed by a deep-link worker job.
 */
package com.obnonex.www.obnonex.fcm;

import notifications.MessageNotificationManager;
import notifications.TrackCommentNotification;
import notifications.TrackReactionNotification;
import notifications.LiveStationNotification;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Data;

import com.adjust.sdk.Adjust;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.obnonex.www.obnonex.notification.FollowerNotification;
import com.obnonex.www.obnonex.notification.FreeTrialNotificationService;
import com.obnonex.www.obnonex.notification.NotificationWorker;
import com.obnonex.www.obnonex.util.GoogleAdsDeepLinkWorker;
import com.obnonex.www.obnonex.util.NetworkClient;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class FCMNotificationService extends FirebaseMessagingService {

    /**
     * Volley success callback; the response body is not read.
     */
    private static void logTokenRegistered(JSONObject response) {
        Log.d(FCMNotificationService.class.getName(), "FCM Token registered.");
    }

    private static void logRegistrationError(VolleyError error) {
        Log.e(FCMNotificationService.class.getName(), error.toString());
    }
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Bundle bundle = new Bundle();
        // Every data entry is copied as a string, so handlers read all values from the Bundle as
        // strings.
        for (Map.Entry<String, String> entry: remoteMessage.getData().entrySet()) {
            bundle.putString(entry.getKey(), entry.getValue());
        }

        // A missing type defaults to "0", which matches no branch, as do unlisted types such as 3
        // or 9; a non-numeric value makes Integer.parseInt throw.
        int notificationType = Integer.parseInt(
                bundle.getString("notification_type", "0")
        );

        if (notificationType == 1
            || notificationType == 2) {
            // The worker gets every data field as input, so it sees the same keys a direct handler
            // would.
            Data.Builder downloadDataBuilder = new Data.Builder();
            for (String key: bundle.keySet()) {
                downloadDataBuilder.putString(key, bundle.getString(key));
            }
            OneTimeWorkRequest downloadWorkRequest = (OneTimeWorkRequest)
                    new OneTimeWorkRequest.Builder(NotificationWorker.class)
                            .setInputData(downloadDataBuilder.build())
                            .build();
            // WorkManager runs the job later, independent of how long this service stays alive.
            WorkManager.getInstance(getApplicationContext()).enqueue(downloadWorkRequest);
        } else if (notificationType == 4) {
            FollowerNotification.execute(this, bundle);
        } else if (notificationType == 8) {
            LiveStationNotification.showNotification(this, bundle);
        } else if(notificationType == 5) {
            Data.Builder downloadDataBuilder = new Data.Builder();
            for (String key: bundle.keySet()) {
                downloadDataBuilder.putString(key, bundle.getString(key));
            }
            OneTimeWorkRequest downloadWorkRequest = (OneTimeWorkRequest)
                    new OneTimeWorkRequest.Builder(NotificationWorker.class)
                            .setInputData(downloadDataBuilder.build())
                            .build();
            WorkManager.getInstance(getApplicationContext()).enqueue(downloadWorkRequest);
        } else if (notificationType == 6) {
            TrackReactionNotification.showNotification(this, bundle);
        } else if (notificationType == 7) {
            TrackCommentNotification.showNotification(this, bundle);
        } else if (notificationType == 13) {
            // A fresh manager is built for each message, so no state is kept between messages
            // here.
            MessageNotificationManager manager = new MessageNotificationManager(this);
            manager.onMessageReceived(bundle);
        } else if (notificationType == 12) {
            Intent intent = new Intent(this, FreeTrialNotificationService.class);
            // Below Android O nothing is started, so type 12 has no effect on older devices.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(intent);
            }
        }
    }

    @Override
    public void onNewToken(String s) {
        String androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

        Adjust.setPushToken(s, getApplicationContext());

        Map<String, String> params = new HashMap<>();
        params.put("device_id", androidId);
        params.put("registration_id", s);
        // The model string is the manufacturer and model joined by a single space.
        params.put("device_model", String.format("%s %s", Build.MANUFACTURER, Build.MODEL));

        // If the advertising-id lookup throws, "ga_id" is left out and the error goes to
        // Crashlytics, while registration still proceeds.
        try {
            AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(getApplicationContext());
            params.put("ga_id", info.getId());
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(e.toString());
        }

        // The params map becomes the JSON body of a POST; outcomes are only logged, with no retry
        // in this class.
        JsonObjectRequest registrationRequest = new JsonObjectRequest(Request.Method.POST,
                "https://api.example/device/", new JSONObject(params),
                FCMNotificationService::logTokenRegistered, FCMNotificationService::logRegistrationError);
        NetworkClient networkClient = NetworkClient.getInstance(getApplicationContext());
        networkClient.enqueueRequest(registrationRequest);


        // The deep-link worker is queued on every token refresh, whatever the outcome of the
        // registration request.
        OneTimeWorkRequest deepLinkWorkRequest = (OneTimeWorkRequest)
                new OneTimeWorkRequest.Builder(GoogleAdsDeepLinkWorker.class).build();
        WorkManager.getInstance(getApplicationContext()).enqueue(deepLinkWorkRequest);
    }
}
