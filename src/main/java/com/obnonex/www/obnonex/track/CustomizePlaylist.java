/*
 * Builds the playlist window handed to the player, with notice tracks mixed in. A singleton
 * observes the database for notice tracks and keeps the latest list in mNoticeTrackList. get
 * copies that list and walks the playlist from the first visible position, inserting one notice
 * each time the accumulated play time passes the limit. It then cuts the result down to a window
 * around that position, whose size comes from Firebase Remote Config.
 */
package com.obnonex.www.obnonex.track;

import androidx.lifecycle.LiveData;
import android.content.ContentValues;
import android.content.Context;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.obnonex.www.obnonex.db.ObnonexDatabase;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class CustomizePlaylist {

    private static CustomizePlaylist mInstance;
    /**
     * Null until the LiveData first delivers a value. It is written by the observer and read by
     * get.
     */
    private List<TrackItem> mNoticeTrackList;

    private CustomizePlaylist(Context context) {
        final CustomizePlaylist playlist = this;

        // Tracks flagged as notices
        LiveData<List<TrackItem>> trackList =
            ObnonexDatabase.getInstance(context).getContentDao()
                .getTracksByFlagMask(262144);

        // observeForever has no lifecycle owner, so this observer stays registered for as long as
        // the singleton lives and keeps the field current.
        trackList.observeForever((mNoticeTrackList) -> playlist.mNoticeTrackList = mNoticeTrackList);
    }

    /**
     * Only the first call's context is used to open the database; later calls return the same
     * instance whatever context they pass.
     */
    public static CustomizePlaylist getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new CustomizePlaylist(context);
        }
        return mInstance;
    }

    public Vector<ContentValues> get(Vector<ContentValues> playlist, int firstVisiblePosition) {
        if (mNoticeTrackList == null) {
            return getTrimmedVector(playlist, firstVisiblePosition);
        }

        // Copies the list so the loop works on a stable list even if the observer replaces the
        // field during it.
        ArrayList<TrackItem> noticeTracks = new ArrayList<>(mNoticeTrackList);

        if (noticeTracks.size() == 0) {
            return getTrimmedVector(playlist, firstVisiblePosition);
        }

        Vector<ContentValues> customPlaylist = new Vector<>();
        int j = 0;
        int playTimeFromLastNotice = 0;

        // Every original track is kept in order, and notices are only added. Tracks before
        // firstVisiblePosition add no play time, and each notice is used at most once. Example:
        // visible tracks of 200000 and 150000 give running totals of 200000 and then 350000; the
        // second total is over 300000, so a notice goes after the second track and the count
        // starts again at 0.
        for (int i = 0; i < playlist.size(); ++i) {
            customPlaylist.add(playlist.get(i));
            if (j >= noticeTracks.size() || i < firstVisiblePosition) {
                continue;
            }
            playTimeFromLastNotice += playlist.get(i).getAsLong("duration");
            // Insert a notice after more than 5 minutes of play time
            if (playTimeFromLastNotice > 300000) {
                customPlaylist.add(noticeTracks.get(j).getPlayListContentValues());
                ++j;
                playTimeFromLastNotice = 0;
            }
        }

        // Notices are inserted only after tracks at or past firstVisiblePosition, so that index
        // still points at the same track in customPlaylist.
        return getTrimmedVector(customPlaylist, firstVisiblePosition);
    }

    public Vector<ContentValues> getTrimmedVector(Vector<ContentValues> playlist,
                                                  int firstVisiblePosition) {
        FirebaseRemoteConfig firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

        // The window reaches play_window_limit entries on each side of the position, with the end
        // exclusive. For example, a limit of 10, a position of 3 and a size of 50 give start
        // max(0, -7) = 0 and end min(50, 13) = 13. A limit of 0 gives an empty vector.
        int playWindowLimit = (int) firebaseRemoteConfig.getLong("play_window_limit");
        int startWindowPos = Math.max(0, firstVisiblePosition - playWindowLimit);
        int endWindowPos = Math.min(playlist.size(), firstVisiblePosition + playWindowLimit);

        // subList is a view backed by the source list, so it is copied into a new Vector.
        return new Vector<>(playlist.subList(startWindowPos, endWindowPos));
    }

}
