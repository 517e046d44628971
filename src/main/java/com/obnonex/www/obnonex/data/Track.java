/*
 * Track parses one track from a JSON object, keeps its fields, and turns it into a ContentValues
 * row. Duration and state are not fields of their own: they are read from and written into the
 * objectMetadata JSON, so getDuration, getState, getProgressPercent and toContentValues depend on
 * fromJson or setDuration and setState having filled it. getKind yields 2 when channelId is
 * non-empty and 3 otherwise, and that choice drives both the stored type column and the deep link.
 * equals compares most fields but not weight, timestamp, videoUrl, rank, language, objectMetadata
 * or downloaded.
 */
package com.obnonex.www.obnonex.data;

import android.content.ContentValues;
import android.util.Log;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.data.DefaultValues;

public class Track {
    private String channelId;
    private int commentsCount = 0;
    private int flags = 0;
    private int playsCount = 0;
    private int reactionType = 0;
    private int likesCount = 0;
    private int sharesCount = 0;
    private int status = 0;
    private int timeSpent;
    private int trackId;
    private int type;
    private int uploadTs;
    private Integer userId;
    private double weight = 0.0;
    /**
     * Set to the creation time in milliseconds; fromJson never overwrites it.
     */
    private long timestamp = System.currentTimeMillis();
    private String tags;
    private String title;
    private String url;
    private String videoUrl;
    private int rank;
    private JSONObject objectMetadata;
    /**
     * Defaults to 1, the same fallback fromJson uses when language is absent.
     */
    private int language = 1;
    private int position = 0;
    private int priceInCoins = 0;
    private int purchased = 0;
    private int downloaded = 0;

    /**
     * Keys read with get* (id, title, upload_ts, url, status, flags, object_metadata, type, tags)
     * are required, and a missing or mistyped one throws JSONException. Keys read with opt* fall
     * back to defaults, so userId is 0 rather than null when user_id is absent.
     */
    public static Track fromJson(JSONObject json) throws JSONException {
        Track track = new Track();

        track.setTrackId(json.getInt("id"));
        track.setTitle(json.getString("title"));
        track.setUploadTs(json.getInt("upload_ts"));
        track.setUrl(json.getString("url"));
        track.setStatus(json.getInt("status"));
        track.setFlags(json.getInt("flags"));
        // isNull is true for both a missing key and JSON null, so a track without a channel gets
        // an empty string, which getKind then treats as kind 3.
        track.setChannelId(json.isNull("channel_id") ? "" : json.optString("channel_id"));
        track.setUserId(json.optInt("user_id"));
        track.setReactionType(json.optInt("reaction_type"));
        track.setPlaysCount(json.optInt("plays_count"));
        track.setCommentsCount(json.optInt("comments_count"));
        track.setLikesCount(json.optInt("likes_count"));
        track.setSharesCount(json.optInt("shares_count"));
        // Passing null as the fallback leaves videoUrl null when the key is absent, instead of an
        // empty string.
        track.setVideoUrl(json.optString("video_url", null));
        track.setWeight(json.optDouble("weight", 0));
        track.setTimeSpent(json.optInt("time_spent", 0));
        track.setObjectMetadata(json.getJSONObject("object_metadata"));
        track.setType(json.getInt("type"));
        track.setLanguage(json.optInt("language", 1));
        track.setPosition(json.optInt("position", 0));
        track.setPriceInCoins(json.optInt("price_in_coins", 0));
        track.setPurchased(json.optInt("purchased", 0));
        JSONArray tagsJson  = json.getJSONArray("tags");
        // join wraps string elements in quotes, so the quotes are stripped afterwards. For
        // example, the array of rock and pop joins to the two quoted names separated by a comma,
        // then becomes rock,pop. An empty array gives an empty string.
        String tags = tagsJson.join(",").replaceAll("\"", "");
        track.setTags(tags);

        return track;
    }

    /**
     * Column names are fixed here. The duration comes from the metadata and is 0 if that is
     * missing. The state column takes DefaultValues rather than getState, and the type column
     * takes getKind rather than the type field.
     */
    public static ContentValues toContentValues(Track track) {
        ContentValues trackValues = new ContentValues();
        trackValues.put("track_id", track.getTrackId());
        trackValues.put("title", track.getTitle());
        trackValues.put("url", track.getUrl());
        trackValues.put("duration", track.getDuration());
        trackValues.put("state", DefaultValues.getDefaultValue());
        // getKind only returns 2 or 3, so this stores the kind unchanged: a channel track stores 2
        // and any other track stores 3.
        trackValues.put("type", 
                    track.getKind() == 2 ?
                                2 : 3);
        trackValues.put("reaction_type", track.getReactionType());
        // Stores the channel or user URI built by getDeepLink, so the stored value depends on
        // getKind and the id fields at this moment.
        trackValues.put("parent_intent", track.getDeepLink());

        return trackValues;
    }

    public int getType() {
        return type;
    }

    public int getUploadTs() {
        return uploadTs;
    }

    public String getUrl() {
        return url;
    }

    public Integer getUserId() {
        return userId;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public double getWeight() {
        return weight;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public void setCommentsCount(int commentsCount) {
        this.commentsCount = commentsCount;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public void setLanguage(int language) {
        this.language = language;
    }

    public void setLikesCount(int likesCount) {
        this.likesCount = likesCount;
    }

    public void setObjectMetadata(JSONObject objectMetadata) {
        this.objectMetadata = objectMetadata;
    }

    public void setPlaysCount(int playsCount) {
        this.playsCount = playsCount;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setPriceInCoins(int priceInCoins) {
        this.priceInCoins = priceInCoins;
    }

    public void setPurchased(int purchased) {
        this.purchased = purchased;
    }

    public void setReactionType(int reactionType) {
        this.reactionType = reactionType;
    }

    public void setSharesCount(int sharesCount) {
        this.sharesCount = sharesCount;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setTimeSpent(int timeSpent) {
        this.timeSpent = timeSpent;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTrackId(int trackId) {
        this.trackId = trackId;
    }

    public void setType(int type) {
        this.type = type;
    }

    // 2 for channel tracks, 3 otherwise
    public int getKind() {
        // An empty string counts as no channel, the same as null, which matches what fromJson
        // stores when channel_id is missing.
        if (getChannelId() != null && !getChannelId().isEmpty()) {
            return 2;
        }
        return 3;
    }

    public void setUploadTs(int uploadTs) {
        this.uploadTs = uploadTs;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getCommentsCount() {
        return commentsCount;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }

    /**
     * A null objectMetadata or a missing or non-numeric duration key raises an exception here. It
     * is logged at debug level and the method returns 0, so callers never see the failure.
     */
    public int getDuration() {
        int duration = 0;
        try {
            duration = getObjectMetadata().getInt("duration");
        } catch (Exception e) {
            Log.d(Track.class.getSimpleName(), e.toString());
        }
        return duration;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public int getFlags() {
        return flags;
    }

    public void setWeight(double weight) {
        this.weight = weight;
    }

    @Override
    public boolean equals(Object t) {
        Track other;

        if (this == t) {
            return true;
        }

        if (!(t instanceof Track)) {
            return false;
        }

        other = (Track) t;
        // Kind and channelId are both compared. title is dereferenced directly while the other
        // object fields go through null checks.
        if ((this.trackId == other.getTrackId()) &&
            (this.title.equals(other.getTitle())) &&
            (this.tags == null ? other.getTags() == null : this.tags.equals(other.getTags())) &&
            (this.userId == null ? other.getUserId() == null : this.userId.equals(other.getUserId())) &&
            (this.channelId == null ? other.getChannelId() == null : this.channelId.equals(other.getChannelId())) &&
            (this.uploadTs == other.getUploadTs()) &&
            (this.status == other.getStatus()) &&
            (this.flags == other.getFlags()) &&
            (this.url == null ? other.getUrl() == null : this.url.equals(other.getUrl())) &&
            (this.playsCount == other.getPlaysCount()) &&
            (this.commentsCount == other.getCommentsCount()) &&
            (this.reactionType == other.getReactionType()) &&
            (this.likesCount == other.getLikesCount()) &&
            (this.sharesCount == other.getSharesCount()) &&
            (this.getKind() == other.getKind()) &&
            (this.type == other.getType()) &&
            (this.timeSpent == other.getTimeSpent()) &&
            (this.position == other.getPosition()) &&
            (this.priceInCoins == other.getPriceInCoins()) &&
            (this.purchased == other.getPurchased())) {
            return true;
        }
        return false;
    }

    public int getRank() {
        return rank;
    }

    public int getLanguage() {
        return language;
    }

    public int getLikesCount() {
        return likesCount;
    }

    /**
     * Integer division truncates, and a duration of 0 (including a missing duration)
     * short-circuits to 0, which avoids dividing by zero. Position and duration must share a unit;
     * for example, position 30 and duration 120 give 3000 / 120 = 25.
     */
    public int getProgressPercent() {
        int duration = getDuration();
        int position = 0;
        if (duration > 0) {
            position = (getPosition() * 100) / duration;
        }

        return position;
    }

    public JSONObject getObjectMetadata() {
        return objectMetadata;
    }

    /**
     * Channel tracks format the channel id as text. User tracks format the user id with %d under
     * Locale.ENGLISH so the digits stay ASCII; for example, userId 42 ends the URI in /user/42.
     */
    public String getDeepLink() {
        String deepLink;

        if (getKind() == 2) {
            deepLink = String.format(
                    "obnonex://channel/%s", getChannelId());
        } else {
            // A null userId is formatted by %d as the text null rather than throwing.
            deepLink = String.format(Locale.ENGLISH,
                    "obnonex://user/%d", getUserId());
        }

        return deepLink;
    }

    public int getPlaysCount() {
        return this.playsCount;
    }

    public int getPosition() {
        return this.position;
    }

    public int getPriceInCoins() {
        return this.priceInCoins;
    }

    public int getPurchased() {
        return this.purchased;
    }

    public int getReactionType() {
        return reactionType;
    }

    public int getSharesCount() {
        return this.sharesCount;
    }

    /**
     * Uses the same fallback as getDuration: any failure reading state from the metadata is logged
     * and yields 0.
     */
    public int getState() {
        int state = 0;
        try {
            state = getObjectMetadata().getInt("state");
        } catch (Exception e) {
            Log.d(Track.class.getSimpleName(), e.toString());
        }
        return state;
    }

    public int getStatus() {
        return status;
    }

    public String getTags() {
        return tags;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public int getTimeSpent() {
        return timeSpent;
    }

    public String getTitle() {
        return title;
    }

    public int getTrackId() {
        return trackId;
    }

    /**
     * Returns the same value as getTrackId under a second name.
     */
    public int getId() {
        return trackId;
    }

    public int getProgress() {
        return position;
    }

    /**
     * Returns the same value as getProgressPercent.
     */
    public int getListenPercent() {
        return getProgressPercent();
    }

    // The flag bits, as TrackAction.isFbPostFlag reads them.
    public int getAccessType() {
        return flags;
    }

    /**
     * Duration and state live in objectMetadata, where getDuration and getState read them.
     */
    public void setDuration(int duration) {
        putMetadata("duration", duration);
    }

    public void setState(int state) {
        putMetadata("state", state);
    }

    public void setDownloaded(int downloaded) {
        this.downloaded = downloaded;
    }

    /**
     * The metadata object is created on first use, so setDuration and setState work on a Track
     * that never went through fromJson. Because setObjectMetadata keeps the caller's reference,
     * put changes that same JSONObject. JSONException is logged and the value is dropped.
     */
    private void putMetadata(String key, int value) {
        try {
            if (objectMetadata == null) {
                objectMetadata = new JSONObject();
            }
            objectMetadata.put(key, value);
        } catch (JSONException e) {
            Log.d(Track.class.getSimpleName(), e.toString());
        }
    }
}
