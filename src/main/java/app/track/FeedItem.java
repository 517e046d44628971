/*
 * Holds one playable feed entry: setters and getters for counters, metadata and the linked Track,
 * plus a few derived checks. getUri takes a file name out of the Track's URL with a regex and
 * appends it to the audio base URL, so getFileName and getUri both need setTrack to have been
 * called first. isDownloaded and canPlay combine the stored type, counters and state into yes/no
 * answers, and equals compares nearly every field.
 */
package app.track;

import android.content.Context;
import android.net.Uri;

import app.profile.UserProfile;

import com.obnonex.www.obnonex.data.Track;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FeedItem {
    private static String audioBaseUrl = "http://audio.audioapp.example";
    private int id;
    private int type;
    private int reactionCount;
    private int downloadState;
    private int shareCount;
    private String filePath;
    private Track track;
    private int likeCount;
    private int playCount;
    private String imageUrl;
    private String artist;
    private String title;
    private int duration;
    private int position;

    public void setId(int id) { this.id = id; }
    public void setType(int type) { this.type = type; }
    public void setDownloadState(int downloadState) { this.downloadState = downloadState; }
    public void setShareCount(int shareCount) { this.shareCount = shareCount; }
    public void setFilePath(String filePath) { this.filePath = filePath; }
    public void setTrack(Track track) { this.track = track; }

    /**
     * Returns null whenever getFileName finds no match, so callers must handle a missing URI.
     */
    public Uri getUri() {
        String filename = getFileName();
        if(filename != null) {
            return Uri.parse(
                    String.format("%s/%s", audioBaseUrl, filename)
            );
        }
        return null;
    }
    public int getPlayCount() {
        return playCount;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public int getReactionCount() { return reactionCount; }

    public String getArtist() {
        return artist;
    }

    public String getTitle() {
        return title;
    }

    public int getDuration() {
        return duration;
    }

    public int getPosition() { return position; }

    public String getFileName() {
        // The file name is the path segment captured by the second group
        Pattern url_pattern = Pattern.compile("(.*/)([A-Za-z0-9-_]+)(/.*)");
        Matcher matcher = url_pattern.matcher(getTrack().getUrl());
        if(matcher.find()) {
            return matcher.group(2);
        }
        // A URL with no matching segment followed by a slash gives null here.
        return null;
    }
    public int getId() {return id;}
    public int getType() { return type; }
    public int getDownloadState() {return downloadState;}
    public int getShareCount() {return shareCount;}
    public String getFilePath() { return filePath; }
    public Track getTrack() {
        return track;
    }

    /**
     * True for any positive download state, or for type 1 whatever the download state is; type 1
     * with state 0 counts as downloaded.
     */
    public boolean isDownloaded() {
        return downloadState > 0 || type == 1;
    }

    /**
     * Any one of three grants is enough: a positive share count, a download state of 0 while
     * UserProfile reports a subscription, or a positive purchased value on the track. For example,
     * shareCount 0, downloadState 2 and purchased 1 return true through the last clause.
     */
    public boolean canPlay(Context context) {
        return shareCount > 0 || (
                downloadState == 0 && UserProfile.isSubscribed(context)
        ) || track.getPurchased() > 0;
    }

    public void setPlayCount(int playCount) {
        this.playCount = playCount;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setPosition(int position) { this.position = position; }

    public void setReactionCount(int reactionCount) {
        this.reactionCount = reactionCount;
    }

    @Override
    public boolean equals(Object other) {

        // If the object is compared with itself then return true
        if (this == other) {
            return true;
        }

        /* Check if obj is an instance of FeedItem or not
          "null instanceof [type]" also returns false */
        if (!(other instanceof FeedItem)) {
            return false;
        }

        // typecast obj to FeedItem so that we can compare data members
        FeedItem item = (FeedItem) other;
        // Requires a non-null title on this object, so two untitled items are unequal unless they
        // are the same instance; ids, position, counters, strings and the Track must all match.
        return item.getId() == id &&
                item.getPosition() == position &&
                title != null &&
                title.equals(item.getTitle()) &&
                item.getDuration() == duration &&
                artist.equals(item.getArtist()) &&
                imageUrl.equals(item.getImageUrl()) &&
                item.getLikeCount() == likeCount &&
                item.getReactionCount() == reactionCount &&
                item.getDownloadState() == downloadState &&
                item.getShareCount() == shareCount &&
                filePath.equals(item.getFilePath()) &&
                item.getPlayCount() == playCount &&
                track.equals(item.getTrack());
    }
}
