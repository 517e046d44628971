/*
 * Turns an incoming deep-link URI into navigation or playback. parseUri tests the URI against
 * channel-track, user-track, user, channel and radio patterns in that order and acts only on the
 * first match. Web links match by scheme plus path prefix and app links by scheme plus host, all
 * read from string resources. Track links first look the track up through the content resolver;
 * when no local row exists, they fetch it and retry the same start method from the fetch callback.
 * Each playback path builds a one-item queue of ContentValues, launches the screens to return to,
 * then hands the queue to MediaPlayerService.
 */
package com.obnonex.www.obnonex.util;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import androidx.core.app.TaskStackBuilder;

import com.obnonex.www.obnonex.ChannelActivity;
import com.obnonex.www.obnonex.MainActivity;
import com.obnonex.www.obnonex.R;
import com.obnonex.www.obnonex.UserActivity;
import com.obnonex.www.obnonex.data.ObnonexContract;
import com.obnonex.www.obnonex.data.LiveStationEntity;
import com.obnonex.www.obnonex.db.ObnonexDatabase;
import com.obnonex.www.obnonex.live.FetchLiveStationData;
import com.obnonex.www.obnonex.player.MediaPlayerService;
import com.obnonex.www.obnonex.track.FetchChannelTrackData;
import com.obnonex.www.obnonex.track.FetchUserTrackData;

import java.util.Collections;
import java.util.Locale;
import java.util.Vector;

public class DeepLink {

    // Column indices into USER_TRACK_PROJECTIONS
    private static final int COLUMN_USER_ID = 1;
    private static final int COLUMN_TITLE = 2;
    private static final int COLUMN_URL = 3;
    private static final int COLUMN_DURATION = 4;
    private static final int COLUMN_FIRST_NAME = 5;
    private static final int COLUMN_LAST_NAME = 6;
    private static final int COLUMN_USER_IMG_URL = 7;

    // Column indices into CHANNEL_TRACK_PROJECTIONS
    private static final int COL_CHANNEL_ID = 1;
    private static final int COL_TITLE = 2;
    private static final int COL_URL = 3;
    private static final int COL_DURATION = 4;
    private static final int COL_CHANNEL_NAME = 5;
    private static final int COL_CHANNEL_IMG_URL = 6;

    /**
     * The COL_* indices point into this column order, so reordering or inserting entries means
     * renumbering them. Entry 4 pulls the duration out of the track's JSON metadata with SQLite's
     * json_extract and is read back as a string.
     */
    private static final String[] CHANNEL_TRACK_PROJECTIONS = new String[] {
            "Track._id", // 0
            "Track.channel_id", // 1
            "Track.title", // 2
            "Track.url", // 3
            "json_extract(Track.object_metadata, '$.duration')", // 4
            "Channel.name", // 5
            "Channel.img_url", // 6
    };

    /**
     * Same layout as the channel projection up to index 4, then the owner's names and picture; the
     * COLUMN_* indices depend on this order.
     */
    private static final String[] USER_TRACK_PROJECTIONS = new String[] {
            "Track._id", // 0
            "Track.user_id", // 1
            "Track.title", // 2
            "Track.url", // 3
            "json_extract(Track.object_metadata, '$.duration')", // 4
            "User.first_name", // 5
            "User.last_name", // 6
            "User.picture", // 7
    };

    /**
     * A null URI, and any URI that matches none of the patterns, is ignored without feedback. Path
     * tests use startsWith, so if one web prefix begins with another, the longer one must stay
     * tested first; the track patterns are checked before the plain user and channel ones.
     */
    public static void parseUri(Context context, Uri deepLinkUri) {
        if (deepLinkUri == null) return;

        Resources resources = context.getResources();
        boolean matchesWebChannelTrack = deepLinkUri.getScheme().equals(resources.getString(R.string.web_link_scheme))
                && deepLinkUri.getPath().startsWith(resources.getString(R.string.web_path_prefix_channel_track));
        boolean matchesAppChannelTrack = deepLinkUri.getScheme().equals(resources.getString(R.string.app_link_scheme))
                && deepLinkUri.getHost().equals(resources.getString(R.string.app_link_channel_track_host));

        if (matchesAppChannelTrack || matchesWebChannelTrack) {
            // The id is the last dash-separated part of the last path segment, so a slug may come
            // before it: "some-title-42" gives 42. A non-numeric tail ignores the link.
            String lastSegment = deepLinkUri.getLastPathSegment();
            if (lastSegment == null) return;
            String [] segments = lastSegment.split("-");
            // split drops trailing empty strings, so a segment made only of dashes, such as "--",
            // yields an empty array and ends here.
            if (segments.length == 0) return;

            String lastPathSegment = segments[segments.length - 1];
            int trackId;
            try {
                // Values beyond int range, such as "song-3000000000", also throw and drop the
                // link.
                trackId = Integer.parseInt(lastPathSegment);
            } catch (NumberFormatException e) {
                return;
            }
            // A false result means there is no local row for this id. The fetch then loads the
            // track, and the callback retries with the id it reports; if that retry also finds
            // nothing, nothing else happens.
            boolean started = startChannelMediaPlayer(context, trackId);
            if (!started) {
                FetchChannelTrackData.execute(context, trackId, new FetchChannelTrackData.FetchChannelTrackDataListener() {
                    @Override
                    public void onFetch(int trackId) {
                        startChannelMediaPlayer(context, trackId);
                    }
                });
            }

            return;
        }

        boolean matchesWebUserTrack = deepLinkUri.getScheme().equals(resources.getString(R.string.web_link_scheme))
                && deepLinkUri.getPath().startsWith(resources.getString(R.string.web_path_prefix_user_track));
        boolean matchesAppUserTrack = deepLinkUri.getScheme().equals(resources.getString(R.string.app_link_scheme))
                && deepLinkUri.getHost().equals(resources.getString(R.string.app_link_user_track_host));

        if (matchesAppUserTrack || matchesWebUserTrack) {
            String lastSegment = deepLinkUri.getLastPathSegment();
            if (lastSegment == null) return;
            String [] segments = lastSegment.split("-");
            if (segments.length == 0) return;

            String lastPathSegment = segments[segments.length - 1];
            int trackId;
            try {
                trackId = Integer.parseInt(lastPathSegment);
            } catch (NumberFormatException e) {
                return;
            }
            // Same local-first, fetch-then-retry flow as channel tracks, run against the
            // user-track query.
            boolean started = startUserMediaPlayer(context, trackId);
            if (!started) {
                FetchUserTrackData.execute(context, trackId, new FetchUserTrackData.FetchUserTrackDataListener() {
                    @Override
                    public void onFetch(int trackId) {
                        startUserMediaPlayer(context, trackId);
                    }
                });
            }

            return;
        }

        boolean matchesWebUser = deepLinkUri.getScheme().equals(resources.getString(R.string.web_link_scheme))
                && deepLinkUri.getPath().startsWith(resources.getString(R.string.web_path_prefix_user));
        boolean matchesAppUser = deepLinkUri.getScheme().equals(resources.getString(R.string.app_link_scheme))
                && deepLinkUri.getHost().equals(resources.getString(R.string.app_link_user_host));

        if (matchesWebUser || matchesAppUser) {
            String lastSegment = deepLinkUri.getLastPathSegment();
            if (lastSegment == null) return;
            String [] segments = lastSegment.split("-");
            if (segments.length == 0) return;

            String lastPathSegment = segments[segments.length - 1];
            long userId;
            try {
                // User ids parse as long, unlike track ids, so "name-3000000000" is accepted here.
                userId = Long.parseLong(lastPathSegment);
            } catch (NumberFormatException e) {
                return;
            }
            startUserActivity(context, userId);
            return;
        }

        boolean matchesWebChannel = deepLinkUri.getScheme().equals(resources.getString(R.string.web_link_scheme))
                && deepLinkUri.getPath().startsWith(resources.getString(R.string.web_path_prefix_channel));
        boolean matchesAppChannel = deepLinkUri.getScheme().equals(resources.getString(R.string.app_link_scheme))
                && deepLinkUri.getHost().equals(resources.getString(R.string.app_link_channel_host));

        if (matchesWebChannel || matchesAppChannel) {
            // Channel ids stay strings, and the whole last segment is used with no slug splitting.
            String channelId = deepLinkUri.getLastPathSegment();
            if (channelId == null) return;

            startChannelActivity(context, channelId);
            return;
        }

        boolean matchesAppRadio = deepLinkUri.getScheme().equals(resources.getString(R.string.app_link_scheme))
                && deepLinkUri.getHost().equals(resources.getString(R.string.app_link_radio_host));

        if (matchesAppRadio) {
            String liveStationId = deepLinkUri.getLastPathSegment();
            // Radio links exist only in the app scheme; an empty last segment is rejected before
            // parsing.
            if (liveStationId == null || liveStationId.isEmpty()) return;

            int stationId;
            try {
                stationId = Integer.parseInt(liveStationId);
            } catch (NumberFormatException e) {
                return;
            }
            startLiveMedia(context, stationId);
        }
    }

    /**
     * Returns true only when the query yields a row, after starting the screens and playback. Only
     * the first row is used, and the cursor is closed on both branches. The selection matches
     * Track.track_id while column 0 of the projection is Track._id, so the trackId passed on is
     * the caller's value, not one read from the row.
     */
    public static boolean startChannelMediaPlayer(Context context, int trackId) {
        Uri trackUri = ObnonexContract.Track.buildChannelTrackUri();
        Cursor cursor = context.getContentResolver().query(trackUri,
                CHANNEL_TRACK_PROJECTIONS,
                "Track.track_id = ?",
                new String []{ String.valueOf(trackId) },
                null);

        if (cursor != null && cursor.moveToFirst()) {
            String channelId = cursor.getString(COL_CHANNEL_ID);
            String trackTitle = cursor.getString(COL_TITLE);
            String trackUrl = cursor.getString(COL_URL);
            String trackDuration = cursor.getString(COL_DURATION);
            String channelName = cursor.getString(COL_CHANNEL_NAME);
            String channelImgUrl = cursor.getString(COL_CHANNEL_IMG_URL);

            // Closed as soon as the values are copied into locals, so the cursor is not held while
            // activities and the service start.
            cursor.close();

            ContentValues cv = new ContentValues();
            cv.put("track_id", trackId);
            cv.put("title", trackTitle);
            cv.put("url", trackUrl);
            cv.put("duration", trackDuration);
            cv.put("parent_entity_name", channelName);
            cv.put("img_url", channelImgUrl);
            // Stores an app-scheme link to the owning channel built from the raw channel id. state
            // starts at 0, and type 2 marks channel tracks, against 1 for live stations and 3 for
            // user tracks.
            cv.put("parent_intent", String.format("obnonex://channel/%s", channelId));
            cv.put("state", 0);
            cv.put("type", 2);
            Vector<ContentValues> mediaItems = new Vector<>(Collections.singletonList(cv));

            Intent channelActivityIntent = new Intent(context, ChannelActivity.class);
            channelActivityIntent.putExtra("channel_id", channelId);
            channelActivityIntent.setFlags(
                    Intent.FLAG_ACTIVITY_NEW_TASK |
                            Intent.FLAG_ACTIVITY_CLEAR_TOP
            );

            // addNextIntentWithParentStack puts the parent activities declared for ChannelActivity
            // before it, so Back from the channel leads into the app instead of out of it.
            TaskStackBuilder.create(context)
                    .addNextIntentWithParentStack(channelActivityIntent)
                    .startActivities();

            // Playback starts after the activities are launched; trackId selects which queued item
            // to play.
            MediaPlayerService.start(context, mediaItems, trackId);
            return true;
        } else {
            if (cursor != null) cursor.close();
            return false;
        }
    }

    public static boolean startUserMediaPlayer(Context context, int trackId) {
        Uri trackUri = ObnonexContract.Track.buildUserTrackUri();
        Cursor cursor = context.getContentResolver().query(trackUri,
                USER_TRACK_PROJECTIONS,
                "Track.track_id = ?",
                new String []{ String.valueOf(trackId) },
                null);

        if (cursor != null && cursor.moveToFirst()) {
            // The owner id is read as a long and boxed; the same value feeds both the parent link
            // and the UserActivity extra.
            Long userId = cursor.getLong(COLUMN_USER_ID);
            String trackTitle = cursor.getString(COLUMN_TITLE);
            String trackUrl = cursor.getString(COLUMN_URL);
            String trackDuration = cursor.getString(COLUMN_DURATION);
            String userFirstName = cursor.getString(COLUMN_FIRST_NAME);
            String userLastName = cursor.getString(COLUMN_LAST_NAME);
            String userImgUrl = cursor.getString(COLUMN_USER_IMG_URL);

            cursor.close();

            ContentValues cv = new ContentValues();
            cv.put("track_id", trackId);
            cv.put("title", trackTitle);
            cv.put("url", trackUrl);
            cv.put("duration", trackDuration);
            // Java string concatenation turns a null name part into the text "null", e.g. "Ann
            // null".
            cv.put("parent_entity_name", userFirstName + " " + userLastName);
            cv.put("img_url", userImgUrl);
            // Locale.ENGLISH keeps %d output in ASCII digits whatever the device locale, so the
            // link stays numeric.
            cv.put("parent_intent", String.format(Locale.ENGLISH, "obnonex://user/%d", userId));
            cv.put("state", 0);
            cv.put("type", 3);
            Vector<ContentValues> mediaItems = new Vector<>(Collections.singletonList(cv));

            Intent userActivityIntent = new Intent(context, UserActivity.class);
            userActivityIntent.putExtra("user_id", userId);
            userActivityIntent.setFlags(
                    Intent.FLAG_ACTIVITY_NEW_TASK |
                            Intent.FLAG_ACTIVITY_CLEAR_TOP
            );

            // Unlike the channel path, this back stack is given explicitly: MainActivity first,
            // with the user's page on top.
            Intent mainActivityIntent = new Intent(context, MainActivity.class);
            TaskStackBuilder.create(context)
                    .addNextIntent(mainActivityIntent)
                    .addNextIntent(userActivityIntent)
                    .startActivities();

            MediaPlayerService.start(context, mediaItems, trackId);
            return true;
        } else {
            if (cursor != null) cursor.close();
            return false;
        }
    }

    /**
     * Opens the profile on its own, with no back stack and no playback.
     */
    private static void startUserActivity(Context context, long userId) {

        Intent intent = new Intent(context, UserActivity.class);
        intent.putExtra("user_id", userId);
        context.startActivity(intent);
    }

    private static void startChannelActivity(Context context, String channelId) {

        Intent intent = new Intent(context, ChannelActivity.class);
        intent.putExtra("channel_id", channelId);
        context.startActivity(intent);
    }

    /**
     * Shown as the owner name for every live-station item.
     */
    private static String RADIO = "Radio";

    /**
     * The station lookup runs on the database executor and its result is not awaited, so
     * MainActivity is launched right away while playback may start later. If the station is not
     * stored locally, it is fetched and this method runs again with the fetched id, which repeats
     * the lookup and launches MainActivity a second time.
     */
    public static void startLiveMedia(Context context, int liveStationId) {

        ObnonexDatabase.getDatabaseExecutor().execute(() -> {
            ObnonexDatabase hfdb = ObnonexDatabase.getInstance(context);

            LiveStationEntity lse = hfdb.getLiveStationDao().getStation(liveStationId);
            boolean started = startLiveMediaPlayer(context, lse);
            if (!started) {
                FetchLiveStationData.execute(context, liveStationId, (liveStationIdToPlay) -> {
                    startLiveMedia(context, liveStationIdToPlay);
                });
            }
        });
        
        Intent mainActivityIntent = new Intent(context, MainActivity.class);
        mainActivityIntent.setFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_CLEAR_TOP
        );

        TaskStackBuilder.create(context)
                .addNextIntent(mainActivityIntent)
                .startActivities();
    }

    /**
     * Returns false only for a null station; any non-null station is queued and started, so true
     * does not mean the stream is playable.
     */
    public static boolean startLiveMediaPlayer(Context context, LiveStationEntity lse) {
        if (lse == null) return false;

        Vector<ContentValues> mediaList = new Vector<>();
        ContentValues cv = new ContentValues();
        // The station id serves both as the item's track_id and as the item to play; live items
        // carry duration 0 and an empty parent link.
        cv.put("track_id", lse.getLiveStationId());
        cv.put("parent_entity_name", RADIO);
        cv.put("img_url", lse.getImgUrl());
        cv.put("parent_intent", "");
        cv.put("title", lse.getName());
        cv.put("url", lse.getUrl());
        cv.put("duration", 0);
        cv.put("state", 0);
        cv.put("type", 1);
        mediaList.add(cv);

        MediaPlayerService.start(context, mediaList, lse.getLiveStationId());

        return true;
    }
}
