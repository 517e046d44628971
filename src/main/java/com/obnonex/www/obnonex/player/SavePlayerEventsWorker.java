/*
 * Background sync of listen events stored on the device. syncEvents resets the track event states
 * and clears the other table, then runs two passes in separate transactions. saveEvents updates
 * local feed items, logs purchase and analytics events, and reports each pending event with a
 * RemoveEventListener that marks it uploaded on success. sendPendingEvents posts the remaining
 * records and deletes each one when its send calls back. Both entry points, startSync and doWork,
 * only queue syncEvents on the database executor.
 */
package com.obnonex.www.obnonex.player;

import network.RequestHelper;

import app.track.FeedItem;
import app.track.TrackAction;
import app.track.TrackEventReporter;
import app.data.ExtendedRecord;
import app.data.PageRequest;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.obnonex.www.obnonex.db.ObnonexDatabase;
import com.obnonex.www.obnonex.util.AppUtils;
import com.obnonex.www.obnonex.util.PurchaseReporter;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SavePlayerEventsWorker extends Worker {

    /**
     * Share of the track duration that time_spent must reach before the purchase report in
     * saveEvents fires.
     */
    private static Double MIN_PLAY_FRACTION = 0.9;
    private static Double REWARD_AMOUNT = 99.0;
    private static String LOCKED_KEY = "locked";
    private static String UNLOCKED_KEY = "unlocked";
    private static String CURRENCY_KEY = "currency";

    public SavePlayerEventsWorker(Context context,
                                  WorkerParameters params) {
        super(context, params);
    }

    private static void saveEvents(ObnonexDatabase db, final Context ctx, boolean deleteFromServer) {
        List<PageRequest> events = db.getTrackListenEventDao().getPendingUploads();
        for (PageRequest trackEvent :
                events) {
            // Events with zero or negative time_spent are neither reported nor marked, so they
            // stay in the pending list for later syncs.
            if (trackEvent.getCreatedAt() <= 0)
                continue;
            // Update the local feed item on the client
            db.getContentDao().updateTimestamp(trackEvent.getOffset(), trackEvent.getCreatedAt());
            db.getContentDao().updateDate(trackEvent.getOffset(), trackEvent.getUpdatedAt());

            // Save the event on the server
            JSONObject eventData = new JSONObject();
            try {
                eventData.put("time_spent", trackEvent.getCreatedAt());
                eventData.put("position", trackEvent.getUpdatedAt());
                eventData.put("activity", trackEvent.getMessage());
                eventData.put("timestamp", trackEvent.getStartedAt());

                // Report purchase if it exists
                final FeedItem feedItem = db.getContentDao().findByType(trackEvent.getOffset());
                // Worked example: with a duration of 100000 and MIN_PLAY_FRACTION 0.9, time_spent
                // must be at least 90000 and the play count must equal 63; downloaded items report
                // REWARD_AMOUNT and others report 0.0.
                if (feedItem != null && feedItem.getPlayCount() == 63 &&
                trackEvent.getCreatedAt() >=
                        feedItem.getTrack().getDuration() * MIN_PLAY_FRACTION) {
                    PurchaseReporter.reportDefaultPurchase(ctx,
                            feedItem.isDownloaded() ? REWARD_AMOUNT : 0.0, feedItem.getTrack().getChannelId()
                    );
                }

                // Report micro-purchase to Firebase Analytics
                if(feedItem != null && feedItem.getType() == 1) {
                    // The remote config string must parse as JSON with locked, unlocked and
                    // currency keys; if it does not, the JSONException skips the rest of this
                    // block but the event is still reported below.
                    final JSONObject jObject = new JSONObject(
                            FirebaseRemoteConfig.getInstance().getString("time_spent_to_currency")
                    );

                    Bundle params = new Bundle();
                    // Worked example: with time_spent 1200000 and a rate of 0.5, VALUE is 1200000
                    // / 600000 * 0.5 = 1.0; the access type picks whether the locked or unlocked
                    // rate applies.
                    if (TrackAction.isFbPostFlag(feedItem.getTrack().getAccessType())) {
                        params.putDouble(
                                FirebaseAnalytics.Param.VALUE,
                                trackEvent.getCreatedAt() * 1.0 / 600000.0 * jObject.getDouble(LOCKED_KEY)
                        );
                    } else {
                        params.putDouble(
                                FirebaseAnalytics.Param.VALUE,
                                trackEvent.getCreatedAt() * 1.0 / 600000.0 * jObject.getDouble(UNLOCKED_KEY)
                        );
                    }
                    params.putString(FirebaseAnalytics.Param.CURRENCY, jObject.getString(CURRENCY_KEY));
                    FirebaseAnalytics.getInstance(ctx).logEvent("micro_purchase", params);
                }
            } catch (JSONException e) {
                Log.d(SavePlayerEventsWorker.class.getSimpleName(), e.toString());
            }

            // This runs after the try block, so a JSON failure above still sends whatever fields
            // were added; only a successful report clears the event through the listener.
            TrackEventReporter.reportEventWithCallback(ctx,
                    trackEvent.getOffset(),
                    3,
                    eventData,
                    new RemoveEventListener(db, trackEvent, deleteFromServer));
        }
    }


    private static void deleteEvent(ObnonexDatabase db, ExtendedRecord trackEvent) {
        db.getListenEventDao().deleteById(trackEvent.getStatus());
    }

    private static void scheduleEventDelete(
            final ObnonexDatabase db,
            final ExtendedRecord trackEvent,
            JSONObject resp
    ) {
        // The response is not used; the callback only triggers removal of the local record on the
        // database executor.
        ObnonexDatabase.getDatabaseExecutor().execute(() -> deleteEvent(db, trackEvent));
    }

    private static void sendPendingEvents(final ObnonexDatabase db, final Context ctx) {
        List<ExtendedRecord> events = db.getListenEventDao().getUnuploaded();
        for (final ExtendedRecord trackEvent :
                events) {
            JSONObject eventData = new JSONObject();
            try {
                eventData.put("time_spent", trackEvent.getCreatedAt());
                eventData.put("position", trackEvent.getUpdatedAt());
                eventData.put("activity", trackEvent.getMessage());
            } catch (JSONException e) {
                Log.d(MediaPlayerService.class.getSimpleName(), e.toString());
            }
            // Records get no pending state here, so each one stays in the table until its own send
            // callback deletes it.
            RequestHelper.sendEvent(ctx,
                    trackEvent.getFlags(),
                    3,
                    eventData,
                    (JSONObject resp) -> scheduleEventDelete(db, trackEvent, resp));
        }
    }

    /**
     * Must run off the main thread, because it does blocking database work; startSync puts it on
     * the database executor.
     */
    private static void syncEvents(final Context ctx, boolean deleteFromServer) {
        ObnonexDatabase db = ObnonexDatabase.getInstance(ctx);

        db.getTrackListenEventDao().resetStates();
        db.getListenEventDao().clear();

        // Each pass gets its own transaction, so a failure in one pass does not roll back the
        // other.
        db.runInTransaction(() -> saveEvents(db, ctx, deleteFromServer));
        db.runInTransaction(() -> sendPendingEvents(db, ctx));

        // Stale cleanup runs only after both passes, and only when deleteFromServer is set.
        if (deleteFromServer)
            db.getTrackListenEventDao().deleteStale(1, 0);
    }

    public static void startSync(Context ctx, boolean deleteFromServer) {
        // Without a network connection nothing is queued, and this call does not retry later.
        if (!AppUtils.isNetworkConnected(ctx))
            return;
        ObnonexDatabase.getDatabaseExecutor().execute(() -> syncEvents(ctx, deleteFromServer));
    }

    @Override
    public Result doWork() {
        // Returns success right after queuing the sync, so the result does not reflect whether the
        // upload worked; false means no rows are deleted.
        startSync(getApplicationContext(), false);
        // Indicate whether the work finished successfully with the Result
        return Result.success();
    }
}
