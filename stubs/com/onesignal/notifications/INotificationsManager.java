/* Stand-in for OneSignal's notifications manager (see com.onesignal.OneSignal). */
package com.onesignal.notifications;

public interface INotificationsManager {
    void requestPermission(boolean fallbackToSettings, Object continuation);
}
