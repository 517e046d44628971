/*
 * Callback given to the track event reporter for one stored listen event. On success it marks that
 * event uploaded and, when deleteFromServer is set, also deletes rows by the same track value, all
 * on the database executor; onError does nothing, so the event stays pending.
 */
package com.obnonex.www.obnonex.player;

import app.track.TrackEventReporter;

import com.obnonex.www.obnonex.db.ObnonexDatabase;

import app.data.PageRequest;

class RemoveEventListener implements TrackEventReporter.TrackEventListener {
    final ObnonexDatabase db;
    final PageRequest trackEvent;
    final boolean deleteFromServer;

    RemoveEventListener(ObnonexDatabase db, PageRequest trackEvent, boolean deleteFromServer) {
        this.db = db;
        this.trackEvent = trackEvent;
        this.deleteFromServer = deleteFromServer;
    }

    private static void removeEvent(ObnonexDatabase db, PageRequest trackEvent, boolean deleteFromServer) {
        // Marking runs before the optional delete, so the event stops being pending even when
        // nothing is deleted.
        db.getTrackListenEventDao().markUploaded(trackEvent.getStatus());
        if (deleteFromServer)
            db.getTrackListenEventDao().deleteByTrack(trackEvent.getStatus());
    }

    @Override
    public void onSuccess() {
        ObnonexDatabase.getDatabaseExecutor().execute(
                () -> removeEvent(db, trackEvent, deleteFromServer));

    }

    @Override
    public void onError() {

    }
}
