/*
 * Turns an incoming link Uri into navigation and playback. handleDeepLink returns early unless the
 * user is subscribed, records any referral code, then tries the path routes in a fixed order and
 * acts on the first one that fits. Routes that need stored data hand their work to the database
 * executor and look the item up locally. When the item is absent they start a remote fetch, and
 * its callback re-enters the same public entry point with the fetched id. Screens open through
 * TaskStackBuilder so Back leads to a main, channel or user screen, and playback goes through
 * MediaPlayerService with a one-item queue.
 */
package com.obnonex.www.obnonex.util;

import com.obnonex.www.obnonex.live.FetchLiveStationData;

import tracking.PlaybackTracker;

import com.obnonex.www.obnonex.ReferralApi;

import app.analytics.AppEventLogger;
import app.channels.CommentLoader;
import app.data.ConfigRecord;
import app.data.Schedule;
import app.profile.ProfileUpdater;
import app.profile.UserProfile;
import app.profile.UserProfileApi;
import app.track.ChannelTrackApi;
import app.track.FeedItem;
import app.track.TrackListItem;
import app.track.UserTrackApi;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.TaskStackBuilder;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.obnonex.www.obnonex.ChannelActivity;
import com.obnonex.www.obnonex.CommentListActivity;
import com.obnonex.www.obnonex.MainActivity;
import com.obnonex.www.obnonex.MediaRecordActivity;
import com.obnonex.www.obnonex.R;
import com.obnonex.www.obnonex.SignupReferralActivity;
import com.obnonex.www.obnonex.UserActivity;
import com.obnonex.www.obnonex.data.Track;
import com.obnonex.www.obnonex.db.ObnonexDatabase;
import com.obnonex.www.obnonex.player.MediaPlayerService;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.Executor;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class DeepLinkHandler {
    /**
     * Each pattern is anchored with ^ and $, so find() succeeds only when the whole path fits, and
     * a trailing slash is optional. A slug segment allows letters, digits, underscore and dash,
     * and a [^/]*[0-9]+ segment is any text ending in a digit, such as "my-title-123".
     */
    private static Pattern channelPathPattern = Pattern.compile("^/channel/[a-zA-Z0-9_-]+/?$");
    private static Pattern channelNamePattern = Pattern.compile("^/[a-zA-Z0-9_-]+/?$");
    private static Pattern channelVideoPattern = Pattern.compile("^/channel/[a-zA-Z0-9_-]+/[^/]*[0-9]+/?$");
    private static Pattern videoPattern = Pattern.compile("^/[a-zA-Z0-9_-]+/[^/]*[0-9]+/?$");
    private static Pattern userPattern = Pattern.compile("^/user/[^/]*[0-9]+/?$");
    private static Pattern numericPathPattern = Pattern.compile("^/[^/]*[0-9]+/?$");
    private static Pattern livePattern = Pattern.compile("^/live/[^/]*[0-9]+/?$");
    private static Pattern userVideoPattern = Pattern.compile("^/user/[^/]*[0-9]+/[^/]*[0-9]+/?$");
    private static Pattern pairPathPattern = Pattern.compile("^/[^/]*[0-9]+/[^/]*[0-9]+/?$");
    /**
     * The two capture groups are read back in handleDeepLink as the owner segment and the video
     * segment.
     */
    private static Pattern channelCommentsPattern = Pattern.compile("^/([a-zA-Z0-9_-]+)/([^/]*[0-9]+)/comments/?$");
    private static Pattern videoCommentsPattern = Pattern.compile("^/([^/]*[0-9]+)/([^/]*[0-9]+)/comments/?$");
    private static Pattern membershipPattern = Pattern.compile("^/membership/?$");
    private static Pattern signupReferralPattern = Pattern.compile("^/signup-referral/?$");

    /**
     * Result handler for ReferralApi.applyCode; it stores the referral field only when the result
     * has one, and a JSON error is only logged under the ReferralApi tag.
     */
    private static void saveReferral(Context context, JSONObject result) {
        if (result.has("referral")) {
            try {
                UserProfile.saveReferral(context, result.getString("referral"));
            } catch (JSONException e) {
                Log.d(ReferralApi.class.getSimpleName(), e.toString());
            }
        }
    }

    /**
     * Runs on the database executor through playVideo. On a cache miss it starts a remote fetch
     * and returns, and VideoFetchCallback then calls playVideo with the fetched id, so this lookup
     * runs again.
     */
    private static void playVideoTrack(Context context, int videoId) {
        ObnonexDatabase db = ObnonexDatabase.getInstance(context);
        FeedItem feedItem = db.getContentDao().findByType(videoId);
        if (feedItem == null) {
            ChannelTrackApi.fetchChannelTrack(context, videoId, new VideoFetchCallback(context));
            return;
        }
        ContentValues cvTrack = Track.toContentValues(feedItem.getTrack());
        String artist = feedItem.getArtist();
        cvTrack.put("parent_entity_name", artist);
        Intent backIntent = new Intent(context, ChannelActivity.class);
        backIntent.putExtra("channel_id", feedItem.getTrack().getChannelId());
        // The channel screen, with the parent activities declared for it, is started before
        // playback, so the screen still opens if enqueueing throws below.
        backIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        TaskStackBuilder ts = TaskStackBuilder.create(context);
        ts.addNextIntentWithParentStack(backIntent);
        ts.startActivities();

        // The queue holds only this track, and the track's own id is passed as the item to load.
        Vector<ContentValues> playQueue = new Vector<ContentValues>(Collections.singletonList(cvTrack));
        try {
            MediaPlayerService.enqueueAndLoad(
                    context, playQueue, feedItem.getTrack().getTrackId(), 0);
            PlaybackTracker.startTracking(context, feedItem.getTrack().getTrackId(), "deeplink");
        } catch (IllegalStateException ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    /**
     * Runs on the database executor through openChannelComments. The channel row must be stored
     * locally; if it is absent, CommentLoader fetches it and ChannelFetchCallback calls
     * openChannelComments again with the same ids.
     */
    private static void openCommentList(
            Context context, String channelId, int videoId) {
        ObnonexDatabase db = ObnonexDatabase.getInstance(context);
        Schedule channel = db.getTrackDao2().getByKey(channelId);
        if (channel == null) {
            CommentLoader.fetchChannel(context, channelId, new ChannelFetchCallback(context, channelId, videoId));
            return;
        }

        // The login check comes after the channel lookup, so a logged-out user can still trigger
        // the fetch but never reaches the comment list.
        if (!UserProfile.isLoggedIn(context)) {
            return;
        }

        Intent intent = new Intent(context, CommentListActivity.class);
        intent.putExtra(CommentListActivity.EXTRA_TRACK_ID, videoId);
        // The owner id is the channel row's getEpisodes value widened to long, the same extra type
        // that openUserComments passes.
        intent.putExtra(CommentListActivity.EXTRA_OWNER_ID, (long) channel.getEpisodes());

        Intent backIntent = new Intent(context, ChannelActivity.class);
        backIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        backIntent.putExtra("channel_id", channelId);
        // Resulting stack: the channel screen's declared parents, then the channel screen, then
        // the comment list on top.
        TaskStackBuilder.create(context).addNextIntentWithParentStack(backIntent).addNextIntent(intent).startActivities();
    }

    /**
     * Target of the live-station fetch callback; it reopens the live route with the id that fetch
     * reports, which starts MainActivity again as well.
     */
    private static void openVideoFromHome(Context context, int videoId) {
        DeepLinkHandler.openVideoPage(context, videoId);
    }

    /**
     * Runs on the database executor through openVideoPage. playRadioTrack fails only when the
     * station row is missing, and only that case triggers FetchLiveStationData.
     */
    private static void playRadioOrFetch(Context context, int videoId) {
        ObnonexDatabase db = ObnonexDatabase.getInstance(context);
        ConfigRecord record = db.getLiveStationDao().getStation(videoId);

        boolean success = DeepLinkHandler.playRadioTrack(context, record);
        if (!success) {
            FetchLiveStationData.execute(context, videoId,
                    (newVideoId) -> DeepLinkHandler.openVideoFromHome(
                            context, newVideoId));
        }
    }

    /**
     * Runs on the database executor through loadUserTrack. On a cache miss UserTrackApi fetches
     * the track, and UserFetchCallback calls loadUserTrack again with the fetched id.
     */
    private static void playUserTrack(Context context, int trackId) {
        ObnonexDatabase db = ObnonexDatabase.getInstance(context);
        TrackListItem listItem = db.getContentDao().findBySlot(trackId);
        if (listItem == null) {
            UserTrackApi.fetchUserTrack(context, trackId, new UserFetchCallback(context));
            return;
        }
        ContentValues cvTrack = Track.toContentValues(listItem.getTrack());
        // The display name joins the item's channel id and status with one space; for example "A"
        // and "B" give "A B".
        String artist = String.format("%s %s", listItem.getChannelId(), listItem.getStatus());
        cvTrack.put("parent_entity_name", artist);

        Intent backIntent = new Intent(context, UserActivity.class);
        // The user id is narrowed to int and then boxed as Long, so UserActivity receives a long
        // extra.
        backIntent.putExtra(
                "user_id", Long.valueOf(listItem.getTrack().getUserId().intValue()));
        backIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        // MainActivity is pushed first, so Back from the user screen leads to it.
        TaskStackBuilder.create(context)
                .addNextIntent(new Intent(context, MainActivity.class))
                .addNextIntent(backIntent)
                .startActivities();

        Vector<ContentValues> playQueue = new Vector<ContentValues>(Collections.singletonList(cvTrack));
        try {
            // Here the requested trackId selects the item to load, while tracking uses the id
            // stored on the track.
            MediaPlayerService.enqueueAndLoad(
                    context, playQueue, trackId, 0);
            PlaybackTracker.startTracking(context, listItem.getTrack().getTrackId(), "deeplink");
        } catch (IllegalStateException ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    // Routes an incoming deep link to the matching screen or playback action.
    public static void handleDeepLink(Context context, Uri intentData) {
        // A null Uri or a user who is not subscribed stops everything, including referral
        // handling.
        if (intentData == null || !UserProfile.isSubscribed(context)) {
            return;
        }

        // A referral code is logged to two analytics sinks and applied, and routing then goes on
        // as usual; ReferralApi passes its result to saveReferral.
        if (intentData.getQueryParameter("referral_code") != null) {
            Map<String, Object> eventData = new HashMap<>();
            eventData.put("referral_code", intentData.getQueryParameter("referral_code"));
            AppEventLogger.sendAppEvent(context, 4, 1, eventData);
            Bundle firebaseEventData = new Bundle();
            firebaseEventData.putString("referral_code", intentData.getQueryParameter("referral_code"));
            FirebaseAnalytics.getInstance(context).logEvent("application_open", firebaseEventData);
            ReferralApi.applyCode(context, intentData.getQueryParameter("referral_code"),
                    (result -> DeepLinkHandler.saveReferral(context, result)), null);
        }

        Resources resources = context.getResources();
        // Web links (http or https) are matched on the path alone. The host is compared only for
        // the app scheme and for the membership and signup routes.
        boolean isHttpScheme = false;
        if (intentData.getScheme().equals(resources.getString(R.string.deep_link_http_scheme)) ||
                intentData.getScheme().equals(resources.getString(R.string.deep_link_https_scheme))) {
            isHttpScheme = true;
        }

        // Routes are tried in this order, and the first match returns. Because && binds tighter
        // than ||, each condition reads as (app scheme and path and host) or the web match.
        boolean isHttpVideoPage
                = isHttpScheme && channelVideoPattern.matcher(intentData.getPath()).find();
        if (intentData.getScheme().equals(resources.getString(R.string.deep_link_app_scheme))
                && videoPattern.matcher(intentData.getPath()).find()
                && intentData.getHost().equals(resources.getString(R.string.deep_link_app_host_watch))
                || isHttpVideoPage)
        {
            // The id is the text after the last dash of the last segment; for example,
            // "my-title-123" gives 123. That text must be all digits and within int range, or the
            // link is ignored.
            String path = intentData.getLastPathSegment();
            String[] fields = path.split("-");
            if (fields.length == 0) {
                return;
            }
            String videoIdStr = fields[fields.length - 1];
            int videoId;
            try {
                videoId = Integer.parseInt(videoIdStr);
            } catch (NumberFormatException e) {
                return;
            }
            DeepLinkHandler.playVideo(context, videoId);
            return;
        }

        // Both paths have two segments ending in digits, but only the last one, the track id, is
        // used; for "/user/jane-7/clip-42" loadUserTrack gets 42.
        boolean isHttpUserVideo
                = isHttpScheme && userVideoPattern.matcher(intentData.getPath()).find();
        if (intentData.getScheme().equals(resources.getString(R.string.deep_link_app_scheme))
                && pairPathPattern.matcher(intentData.getPath()).find()
                && intentData.getHost().equals(resources.getString(R.string.deep_link_app_host_track))
                || isHttpUserVideo)
        {
            String path = intentData.getLastPathSegment();
            String[] fields = path.split("-");
            if (fields.length == 0) {
                return;
            }
            String videoIdStr = fields[fields.length - 1];
            int videoId;
            try {
                videoId = Integer.parseInt(videoIdStr);
            } catch (NumberFormatException e) {
                return;
            }
            DeepLinkHandler.loadUserTrack(context, videoId);
            return;
        }

        boolean isHttpUserProfile
                = isHttpScheme && userPattern.matcher(intentData.getPath()).find();
        // User ids go through Long.parseLong, so this route accepts values beyond int range,
        // unlike the int ids of the other routes.
        if (intentData.getScheme().equals(resources.getString(R.string.deep_link_app_scheme))
                && numericPathPattern.matcher(intentData.getPath()).find()
                && intentData.getHost().equals(resources.getString(R.string.deep_link_app_host_track))
                || isHttpUserProfile)
        {
            String path = intentData.getLastPathSegment();
            String[] fields = path.split("-");
            if (fields.length == 0) {
                return;
            }
            String userIdStr = fields[fields.length - 1];
            long userId;
            try {
                userId = Long.parseLong(userIdStr);
            } catch (NumberFormatException e) {
                return;
            }
            DeepLinkHandler.openUserProfile(context, userId);
            return;
        }

        boolean isHttpChannel
                = isHttpScheme && channelPathPattern.matcher(intentData.getPath()).find();
        boolean isAppChannel
                = intentData.getScheme().equals(resources.getString(R.string.deep_link_app_scheme))
                && channelNamePattern.matcher(intentData.getPath()).find()
                && intentData.getHost().equals(resources.getString(R.string.deep_link_app_host_watch));
        // For the app scheme the path is one slug on the watch host, such as "/news", and that
        // slug becomes the channel id.
        if (isHttpChannel || isAppChannel) {
            String channelId = intentData.getLastPathSegment();
            if (channelId == null) {
                return;
            }
            DeepLinkHandler.openMainWithChannel(context, channelId);
            // The onboarding channel is set after the screen launch and whether or not the
            // language update below runs.
            UserProfileApi.setOnboardingChannel(context, channelId);
            // The optional language query must be an int. A non-numeric value is ignored after the
            // channel has already been opened.
            if (intentData.getQueryParameter(
                    "language") != null)
            {
                int languageId;
                try {
                    languageId = Integer.parseInt(
                            intentData.getQueryParameter(
                                    "language"));
                } catch (NumberFormatException e) {
                    return;
                }
                ProfileUpdater.updateLanguage(context, languageId, null);
            }
            return;
        }

        boolean isHttpLive
                = isHttpScheme && livePattern.matcher(intentData.getPath()).find();
        // The app-scheme live route checks only scheme and host, so any path reaches this branch;
        // an empty path gives a null last segment and the link is dropped.
        if (intentData.getScheme().equals(resources.getString(R.string.deep_link_app_scheme))
                && intentData.getHost().equals(resources.getString(R.string.deep_link_app_host_live))
                || isHttpLive)
        {
            if (intentData.getLastPathSegment() == null) {
                return;
            }
            String path = intentData.getLastPathSegment();
            String[] fields = path.split("-");
            if (fields.length == 0) {
                return;
            }
            String videoIdStr = fields[fields.length - 1];
            int videoId;
            try {
                videoId = Integer.parseInt(videoIdStr);
            } catch (NumberFormatException e) {
                return;
            }

            DeepLinkHandler.openVideoPage(context, videoId);
            return;
        }

        // The branches below run only when no route above matched. The camera branch compares only
        // a host prefix and works with any scheme.
        if (intentData.getHost().startsWith(context.getString(R.string.deep_link_app_host_camera))) {
            Intent startMedia = new Intent(context, MediaRecordActivity.class);
            startMedia.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(startMedia);
        } else if (intentData.getScheme().equals(resources.getString(R.string.deep_link_app_scheme))
                && intentData.getHost().equals(resources.getString(R.string.deep_link_app_host_watch))
                && channelCommentsPattern.matcher(intentData.getPath()).find()) {
            // A fresh Matcher is needed because group() works only after a match on the same
            // Matcher. For "/news/my-clip-88/comments" the channel id is "news" and the video id
            // is 88.
            Matcher matcher = channelCommentsPattern.matcher(intentData.getPath());
            if (matcher.matches() && matcher.groupCount() >= 2) {
                String channelId = matcher.group(1);
                String[] videoIdStr = matcher.group(2).split("-");
                int videoId;
                try {
                    videoId = Integer.parseInt(videoIdStr[videoIdStr.length - 1]);
                } catch (NumberFormatException e) {
                    return;
                }
                DeepLinkHandler.openChannelComments(
                        context, channelId, videoId);
            }
        } else if (intentData.getScheme().equals(resources.getString(R.string.deep_link_app_scheme))
                && intentData.getHost().equals(resources.getString(R.string.deep_link_app_host_track))
                && videoCommentsPattern.matcher(intentData.getPath()).find()) {
            Matcher matcher = videoCommentsPattern.matcher(intentData.getPath());
            if (matcher.matches() && matcher.groupCount() >= 2) {
                // Both groups are split on dashes and their last pieces are parsed; for
                // "/jane-7/clip-42/comments" the user id is 7 and the video id is 42.
                String[] userIdStr = matcher.group(1).split("-");
                String[] videoIdStr = matcher.group(2).split("-");
                long userId;
                int videoId;
                try {
                    userId = Long.parseLong(userIdStr[userIdStr.length - 1]);
                    videoId = Integer.parseInt(videoIdStr[videoIdStr.length - 1]);
                } catch (NumberFormatException e) {
                    return;
                }
                DeepLinkHandler.openUserComments(
                        context,
                        userId,
                        videoId);
            }
        } else if (intentData.getScheme().equals(resources.getString(R.string.deep_link_https_scheme))
                && intentData.getHost().equals(resources.getString(R.string.deep_link_https_host_obnonex))
                && membershipPattern.matcher(intentData.getPath()).find())
        {
            IntentUtils.startFreeTrial(context, null);
        } else if (intentData.getScheme().equals(resources.getString(R.string.deep_link_https_scheme))
                && intentData.getHost().equals(resources.getString(R.string.deep_link_https_host_obnonex))
                && signupReferralPattern.matcher(intentData.getPath()).find())
        {
            DeepLinkHandler.openSignupReferral(context);
        } else if (intentData.getScheme().equals(resources.getString(R.string.deep_link_app_scheme))
                && intentData.getHost().startsWith(
                resources.getString(R.string.deep_link_app_host_referral)))
        {
            DeepLinkHandler.openSignupReferral(context);
        }
    }

    /**
     * No launch flags are set here; MainActivity gets the channel id and the skip_splash_screen
     * extra set to true.
     */
    private static void openMainWithChannel(Context context, String channelId) {
        Intent backIntent = new Intent(context, MainActivity.class);
        backIntent.putExtra(
                "skip_splash_screen", true);
        backIntent.putExtra(
                "channel_id", channelId);

        TaskStackBuilder.create(context)
                .addNextIntent(backIntent)
                .startActivities();
    }

    /**
     * Hands the lookup to the database executor and returns before the track has been found.
     */
    public static void playVideo(Context context, int trackId) {
        Executor executor = ObnonexDatabase.getDatabaseExecutor();
        executor.execute(() -> {
            DeepLinkHandler.playVideoTrack(context, trackId);
        });
    }

    /**
     * ChannelFetchCallback also calls this after a channel fetch.
     */
    public static void openChannelComments(Context context, String channelId, int videoId) {
        Executor executor = ObnonexDatabase.getDatabaseExecutor();
        executor.execute(() -> {
            DeepLinkHandler.openCommentList(context, channelId, videoId);
        });
    }

    /**
     * MainActivity is started at once on the calling thread while the station lookup runs on the
     * executor, so the screen opens without waiting for playback.
     */
    public static void openVideoPage(Context context, int videoId) {
        Executor executor = ObnonexDatabase.getDatabaseExecutor();
        executor.execute(() -> {
            DeepLinkHandler.playRadioOrFetch(context, videoId);
        });

        Intent backIntent = new Intent(context, MainActivity.class);
        backIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);

        TaskStackBuilder.create(context)
                .addNextIntent(backIntent)
                .startActivities();
    }

    /**
     * Returns false only for a null record. Otherwise it queues one radio item and returns true.
     * Offset serves as both the track id and the id to play, value as the image URL, and url as
     * the stream URL.
     */
    public static boolean playRadioTrack(Context context, ConfigRecord record) {
        if (record == null) {
            return false;
        }
        Vector<ContentValues> playQueue = new Vector<>();

        // Except for the id, title, image and URL, every field is a fixed value for a radio item.
        ContentValues cvTrack = new ContentValues();
        cvTrack.put("track_id", record.getOffset());
        cvTrack.put("parent_entity_name", "Radio");
        cvTrack.put("img_url", record.getValue());
        cvTrack.put("parent_intent", "");
        cvTrack.put("title", record.getName());
        cvTrack.put("url", record.getUrl());
        cvTrack.put("duration", 0);
        cvTrack.put("state", 0);
        cvTrack.put("type", 1);

        playQueue.add(cvTrack);
        MediaPlayerService.enqueueAndLoad(context, playQueue, record.getOffset(), 0);
        return true;
    }

    /**
     * Both the web signup-referral path and the app referral host end here.
     */
    public static void openSignupReferral(Context context) {
        Intent newIntent = new Intent(context, SignupReferralActivity.class);
        newIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(newIntent);
    }

    /**
     * MainActivity is pushed below the user screen so Back returns to it.
     */
    private static void openUserProfile(Context context, long userId) {
        Intent backIntent = new Intent(context, UserActivity.class);
        backIntent.putExtra("user_id", userId);
        backIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        TaskStackBuilder.create(context)
                .addNextIntent(new Intent(context, MainActivity.class))
                .addNextIntent(backIntent)
                .startActivities();
    }

    /**
     * UserFetchCallback also calls this after a remote fetch.
     */
    public static void loadUserTrack(Context context, int trackId) {
        Executor executor = ObnonexDatabase.getDatabaseExecutor();
        executor.execute(() -> {
            DeepLinkHandler.playUserTrack(context, trackId);
        });
    }

    /**
     * Unlike the channel comment route, this one needs no stored data and runs directly on the
     * calling thread; logged-out users get nothing.
     */
    public static void openUserComments(Context context, long userId, int videoId) {
        if (!UserProfile.isLoggedIn(context)) {
            return;
        }

        Intent intent = new Intent(context, CommentListActivity.class);
        intent.putExtra(CommentListActivity.EXTRA_TRACK_ID, videoId);
        intent.putExtra(CommentListActivity.EXTRA_OWNER_ID, userId);

        Intent userIntent = new Intent(context, UserActivity.class);
        userIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        userIntent.putExtra("user_id", Long.valueOf(userId));

        // Back stack: MainActivity, then the user's screen, then the comment list on top.
        TaskStackBuilder.create(context)
            .addNextIntent(new Intent(context, MainActivity.class))
            .addNextIntent(userIntent)
            .addNextIntent(intent)
            .startActivities();
    }

}
