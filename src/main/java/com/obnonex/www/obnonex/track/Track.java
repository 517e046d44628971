/*
 * Holds one track's ids, title, audio and video URLs and duration, derives a filename and URIs
 * from the audio URL, and drives sharing. share() shares a web link straight away when there is no
 * video URL. Otherwise it opens a dialog that shares either the link or an MP4 cached in the
 * external share directory, and it starts a DownloadDialogFragment when that file is missing. Web
 * links slug the title and id under a channel or user path, and a non-null user id wins over a
 * channel id. Each share handed to ShareHelper is followed by a SaveTrackEvent call. The nested
 * classes hold integer codes.
 */
package com.obnonex.www.obnonex.track;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import androidx.core.content.FileProvider;
import androidx.appcompat.app.AlertDialog;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.obnonex.www.obnonex.DownloadDialogFragment;
import com.obnonex.www.obnonex.R;
import com.obnonex.www.obnonex.downloader.MediaDownloaderSingleton;
import com.obnonex.www.obnonex.util.ShareHelper;

import java.io.File;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressWarnings("serial")
public class Track implements Serializable {
    private String url;
    private String title;
    /**
     * Boxed so it can be null; whether it is null, together with channelId, picks the link type in
     * shareLink and getWebLink.
     */
    private Long userId;
    private int id;
    private String channelId;
    private long duration;
    private String videoUrl;
    private String parentEntityName;

    private static String AUDIO_BASE_URL = "http://audio.podcasts.example";
    private static String MP4_EXTENSION = ".mp4";
    private static String WEB_URL = "http://www.podcasts.example";

    public static final String PLAY_WINDOW_LIMIT = "play_window_limit";
    // 5 minutes in milliseconds
    public static final int MIN_DURATION_BEFORE_NOTICE_TRACK = 5 * 60 * 1000;

    /**
     * Either channelId or userId may be null, but if both are null no share link can be built and
     * getWebLink falls back to the bare site URL.
     */
    public Track(int id, String channelId, Long userId,
                 String title, String url, long duration, String  videoUrl, String parentEntityName) {
        this.id = id;
        this.channelId = channelId;
        this.userId = userId;
        this.title = title;
        this.url = url;
        this.duration = duration;
        this.videoUrl = videoUrl;
        this.parentEntityName = parentEntityName;
    }

    public int getTrackId() {
        return id;
    }

    public String getChannelId() {
        return channelId;
    }

    public Long getUserId() {
        return userId;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public long getDuration() {
        return duration;
    }

    public String getFilename() {
        Pattern pattern = Pattern.compile("(.*/)([A-Za-z0-9-_]+)(/.*)");
        Matcher matcher = pattern.matcher(this.url);

        if (matcher.find()) {
            return matcher.group(2);
        }

        return null;
    }

    /**
     * Names the cached MP4 in the share directory, which shareVideoFile and the share-video button
     * expect to match.
     */
    public String getVideoFilename() {
        return getFilename() + MP4_EXTENSION;
    }

    /**
     * Rebuilds the audio location from AUDIO_BASE_URL plus the extracted filename, so "123"
     * becomes AUDIO_BASE_URL + "/123". It returns null when getFilename finds no match.
     */
    public Uri getAudioUri() {
        String filename = getFilename();
        if (filename != null)
            return Uri.parse(String.format("%s/%s", AUDIO_BASE_URL, filename));
        return null;
    }

    public Uri getVideoUri() {
        return Uri.parse(this.videoUrl);
    }

    public static class Type {
        public static final int LIVE = 1;
        public static final int CHANNEL = 2;
        public static final int USER = 3;
        public static final int OFFLINE = 4;
    }

    public static class FlagsBit {
        public static final int NOTICE_BIT = 18;
    }

    /**
     * Each code other than NONE is a distinct power of two; these are the values passed to
     * SaveTrackEvent.
     */
    public static class Event {
        public static final int NONE = 0;
        public static final int PLAY = 1;
        public static final int DOWNLOAD = 2;
        public static final int REPORT = 4;
        public static final int COMPLETED = 8;
        public static final int SHARE = 16;
        private static final int SHARE_VIDEO = 32;
        public static final int FB_POST = 64;
    }

    public static class ReactionType {
        public static final int LIKING = -1;
        public static final int UNLIKE = 0;
        public static final int LIKE = 1;
        public static final int UNLIKING = -2;
    }

    public static class State {
        public static final int SUCCESS = 0;
        public static final int PROCESSING = 1;
        public static final int FAILED = 2;
    }

    public static class Status {
        public static final int PUBLISHED = 0;
        public static final int UNPUBLISHED = 1;
        public static final int DELETED = 2;
    }

    public static class PlayState {
        public static final int INACTIVE = 0;
        public static final int PREPARING = 1;
        public static final int ACTIVE = 2;
    }

    /**
     * Maps each Event code to the name string used for it, including the private SHARE_VIDEO code.
     */
    public static Map<Integer, String> EVENT_TO_NAME = new HashMap<Integer, String>() {{
        put(Event.NONE, "None");
        put(Event.PLAY, "Play");
        put(Event.DOWNLOAD, "Download");
        put(Event.REPORT, "Report");
        put(Event.COMPLETED, "Completed");
        put(Event.SHARE, "share");
        put(Event.SHARE_VIDEO, "share_video");
        put(Event.FB_POST, "fb_post");
    }};

    /**
     * A null or empty videoUrl skips the choice dialog, because only a link can be shared.
     */
    public void  share(final Activity activity) {
        if (videoUrl == null || videoUrl.isEmpty()) {
            shareLink(activity);
            return;
        }

        openShareOptionsDialog(activity);
    }

    private void openShareOptionsDialog(final Activity activity) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(R.layout.share_choice_dialog);
        builder.setCancelable(true);

        final AlertDialog dialog = builder.create();
        // The dialog's content views exist only after show() creates them, so the findViewById
        // lookups below must come after this call.
        dialog.show();

        final Track track = this;

        // Share link
        dialog.findViewById(R.id.share_link)
                .setOnClickListener(view -> {
                    track.shareLink(activity);
                    dialog.dismiss();
                });

        // Share video
        dialog.findViewById(R.id.share_video)
                .setOnClickListener( view -> {
                    // Builds the same path that shareVideoFile reads, so finding a file here means
                    // the share can proceed without downloading.
                    String baseDir = String.format("%s/", activity.getExternalFilesDir(MediaDownloaderSingleton.SHARE_DIR).toString());
                    File shareVideoFile = new File(baseDir + track.getVideoFilename());

                    if (shareVideoFile.exists()) {
                        dialog.dismiss();
                        track.shareVideoFile(activity);
                    }
                    else {
                        // Warn about download and start
                        DownloadDialogFragment downloadFragment = new DownloadDialogFragment();
                        Bundle downloadBundle = new Bundle();

                        // The download dialog receives this track serialized in its arguments,
                        // under its TRACK_OBJECT key.
                        downloadBundle.putSerializable(DownloadDialogFragment.TRACK_OBJECT, track);
                        downloadFragment.setArguments(downloadBundle);
                        dialog.dismiss();

                        downloadFragment.show(activity.getFragmentManager(), DownloadDialogFragment.DOWNLOAD_PROGRESS_DIALOG);
                    }
                });
    }

    /**
     * Expects the MP4 to already exist at the share-directory path. The authority string must
     * match the FileProvider declared for the app, or getUriForFile throws. The text joins the
     * title, the follow line, the user profile URL and the share message, separated by blank
     * lines.
     */
    public void shareVideoFile(Context context) {
        String baseDir = String.format("%s/", context.getExternalFilesDir(MediaDownloaderSingleton.SHARE_DIR).toString());
        File shareVideoFile = new File(baseDir + getVideoFilename());

        Uri uri = FileProvider.getUriForFile(context, "com.obnonex.www.obnonex.fileprovider",
                shareVideoFile);

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("video/mp4");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, title);
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);

        // Lets the receiving app read the content URI without broader storage access.
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        shareIntent.putExtra(Intent.EXTRA_TEXT, String.format("%s\n\n%s: %s/user/%s/\n\n%s",
                title,
                context.getResources().getString(R.string.follow_me, parentEntityName),
                context.getResources().getString(R.string.obnonex_web_url),
                userId,
                context.getResources().getString(R.string.share_message)));

        (new ShareHelper(context)).share(shareIntent);
        // Logged as SHARE_VIDEO, while link shares log SHARE.
        SaveTrackEvent.execute(context, id, Event.SHARE_VIDEO, null);
    }

    /**
     * The user check runs second, so a track with both ids is shared as a USER track.
     */
    private void shareLink(Context context) {
        Integer trackType = null;

        if (getChannelId() != null)
            trackType = Track.Type.CHANNEL;

        if (getUserId() != null)
            trackType = Track.Type.USER;

        // With neither id set, the only effect is a Crashlytics log entry, and no share or event
        // happens.
        if (trackType == null) {
            FirebaseCrashlytics.getInstance().log("track type not found for share link");
            return;
        }

        Track.shareLink(context, title, id, trackType);
    }

    /**
     * Static so callers that hold only a title, id and type can share without a Track instance.
     */
    public static void shareLink(Context context, String trackTitle, int trackId, int trackType) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, trackTitle);
        shareIntent.putExtra(Intent.EXTRA_TEXT, Track.getWebLink(trackTitle, trackId, trackType));

        (new ShareHelper(context)).share(shareIntent);
        SaveTrackEvent.execute(context, trackId, Event.SHARE, null);
    }

    /**
     * Uses the same USER-over-CHANNEL rule as shareLink, but returns the site root instead of
     * giving up when both ids are null.
     */
    public String getWebLink() {
        Integer trackType = null;

        if (getChannelId() != null)
            trackType = Track.Type.CHANNEL;

        if (getUserId() != null)
            trackType = Track.Type.USER;

        if (trackType == null)
            return WEB_URL;

        return Track.getWebLink(title, id, trackType);
    }

    /**
     * Appends the id to the title, then collapses every run of the listed punctuation and
     * whitespace into one hyphen. Locale.ENGLISH keeps the %d digits ASCII. For example, "My Song
     * (Live)" with id 7 gives "My Song (Live)-7", then "My-Song-Live-7", then WEB_URL +
     * "/channel-track/My-Song-Live-7" for a CHANNEL track.
     */
    private static String getWebLink(String title, int trackId, int trackType) {
        Pattern pattern = Pattern.compile("[`~@$#%^&|=?;:+\\r\\t\\n*\"\\-(),.<>{}\\[\\]\\\\/ ]+");

        Matcher matcher = pattern.matcher(
                String.format(Locale.ENGLISH, "%s-%d",
                        title,
                        trackId));

        String formattedTitle = matcher.replaceAll("-");
        if (Type.CHANNEL == trackType)
            return String.format("%s/channel-track/%s", WEB_URL, formattedTitle);
        if (Type.USER == trackType)
            return String.format("%s/user-track/%s", WEB_URL, formattedTitle);

        // Any type code other than CHANNEL or USER yields the site root.
        return WEB_URL;
    }


}
