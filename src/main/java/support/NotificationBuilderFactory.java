/*
 * Creates a Notification.Builder bound to a notification channel id. This constructor exists only
 * from API level 26.
 */
package support;

import android.app.Notification;
import android.content.Context;

public abstract class NotificationBuilderFactory {

  public static Notification.Builder newBuilder(Context context, String channelId) {
    return new Notification.Builder(context, channelId);
  }
}
