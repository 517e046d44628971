/*
 * Loads an image off the main thread with Glide, then posts a notification that uses the image as
 * a round large icon. execute must receive a Uri as its first argument. doInBackground blocks on
 * the Glide future, and onPostExecute builds the notification and shows it under the id given to
 * the constructor. If loading fails, the notification is still posted, just without the icon.
 */
package com.obnonex.www.obnonex.util;

import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.bumptech.glide.Glide;
import com.obnonex.www.obnonex.fcm.FCMNotificationService;

import java.util.concurrent.ExecutionException;

public class NotificationImageLoader extends AsyncTask {

    private Context context;
    private NotificationManager notificationManager;
    private int notificationId;
    private NotificationCompat.Builder notificationBuilder;
    private int width = 320;
    private int height = 320;

    public NotificationImageLoader(int notificationId, Context context, NotificationCompat.Builder notificationBuilder) {
        this.notificationId = notificationId;
        this.context = context;
        this.notificationManager =
                (NotificationManager) this.context.getSystemService(
                        Context.NOTIFICATION_SERVICE);
        this.notificationBuilder = notificationBuilder;
    }

    protected Bitmap loadBitmap(Uri... uri) {
        Bitmap imageBitmap = null;
        try {
            // get() blocks this background thread until Glide finishes. Only the first Uri is
            // used, and a failure is logged and leaves the bitmap null.
            imageBitmap = Glide.with(context).asBitmap().load(uri[0]).submit(-1, -1).get();
        } catch (ExecutionException e) {
            Log.e(FCMNotificationService.class.getName(), e.toString());
        } catch (InterruptedException e) {
            Log.e(FCMNotificationService.class.getName(), e.toString());
        }
        return imageBitmap;
    }

    protected void showNotification(Bitmap imageBitmap) {
        if (imageBitmap != null) {
            // Stretched to a fixed 320 by 320 size without filtering, ignoring aspect ratio,
            // before being cropped to a circle.
            Bitmap conformedBitmap = Bitmap.createScaledBitmap(imageBitmap,
                    width,
                    height,
                    false);
            this.notificationBuilder.setLargeIcon(
                    AppUtils.cropCircle(conformedBitmap));
        }
        // Runs on the main thread via onPostExecute; notifying again with the same id replaces an
        // existing notification.
        this.notificationManager.notify(this.notificationId,
                this.notificationBuilder.build());
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return loadBitmap((Uri) params[0]);
    }

    @Override
    protected void onPostExecute(Object result) {
        showNotification((Bitmap) result);
    }

}
