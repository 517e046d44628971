// Stand-in for Firebase Cloud Messaging's FirebaseMessagingService
// (com.google.firebase:firebase-messaging), which is not served on Maven Central. There is no push
// server here: a message or a new token reaches the app's service through an ordinary start
// intent, as the real SDK delivers them, e.g. on Robolectric
// Robolectric.buildService(AppService.class, FirebaseMessagingService.messageIntent(ctx, AppService.class, data)).create().startCommand(0, 1).
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
    public static final String ACTION_NEW_TOKEN = "com.google.firebase.messaging.NEW_TOKEN";
    public static final String EXTRA_TOKEN = "token";

    /** An intent that hands {@code data} to {@code service} as a received message. */
    public static Intent messageIntent(Context context, Class<? extends FirebaseMessagingService> service, Bundle data) {
        return new Intent(context, service).setAction(ACTION_RECEIVE).putExtras(data);
    }

    /** An intent that hands {@code token} to {@code service} as a new registration token. */
    public static Intent tokenIntent(Context context, Class<? extends FirebaseMessagingService> service, String token) {
        return new Intent(context, service).setAction(ACTION_NEW_TOKEN).putExtra(EXTRA_TOKEN, token);
    }

    public void onMessageReceived(RemoteMessage message) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            if (ACTION_NEW_TOKEN.equals(intent.getAction())) {
                onNewToken(intent.getStringExtra(EXTRA_TOKEN));
            } else if (ACTION_RECEIVE.equals(intent.getAction())) {
                onMessageReceived(new RemoteMessage(intent.getExtras()));
            }
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
