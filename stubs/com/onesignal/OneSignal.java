/*
 * Stand-in for the OneSignal push SDK (not served, needs its own server): the members the app
 * calls. Nothing is sent; tags and the e-mail are kept in memory.
 */
package com.onesignal;

import android.content.Context;

import com.onesignal.notifications.INotificationsManager;
import com.onesignal.user.IUserManager;

import java.util.LinkedHashMap;
import java.util.Map;

public final class OneSignal {
    private static final Map<String, String> tags = new LinkedHashMap<>();
    private static String appId;
    private static String externalId;
    private static String email;

    private static final IUserManager user = new IUserManager() {
        @Override
        public void addTag(String key, String value) {
            tags.put(key, value);
        }

        @Override
        public void addEmail(String address) {
            email = address;
        }
    };

    private static final INotificationsManager notifications = (fallbackToSettings, continuation) -> {
    };

    private OneSignal() {
    }

    public static void initWithContext(Context context, String id) {
        appId = id;
    }

    public static void login(String id) {
        externalId = id;
    }

    public static IUserManager getUser() {
        return user;
    }

    public static INotificationsManager getNotifications() {
        return notifications;
    }
}
