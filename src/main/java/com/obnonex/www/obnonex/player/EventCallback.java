/*
 * Acts as a tracker callback: when a send succeeds, it clears the stored listen events for one
 * item's row id on the database executor, and with forceFlush it also calls markUploaded on that
 * row.
 */
package com.obnonex.www.obnonex.player;

import com.obnonex.www.obnonex.db.ObnonexDatabase;

import app.commentmodel.Dimensions;
import app.track.EventTracker;

class EventCallback implements EventTracker.Callback {
    final ObnonexDatabase database;
    final Dimensions item;
    final boolean forceFlush;

    EventCallback(ObnonexDatabase database, Dimensions item, boolean forceFlush) {
        this.database = database;
        this.item = item;
        this.forceFlush = forceFlush;
    }

    private static void deleteSentEvent(ObnonexDatabase db, Dimensions item, boolean force) {
        db.getTrackListenEventDao().deleteByTrack(item.getRowId());
        if (force) {
            db.getTrackListenEventDao().markUploaded(item.getRowId());
        }
    }

    @Override
    public void onSuccess() {
        // The DAO calls are queued on the database executor, so onSuccess returns without waiting
        // for them.
        ObnonexDatabase.getDatabaseExecutor().execute(() -> deleteSentEvent(database, item, forceFlush));
    }

    /**
     * Failures do nothing, so the stored events stay in place.
     */
    @Override
    public void onError() { }
}
