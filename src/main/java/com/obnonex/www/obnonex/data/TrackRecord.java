/*
 * Holds one track's server data and turns it into a database row. fromJson reads a track JSON
 * object: some keys are required and others fall back to defaults. toContentValues maps the record
 * to ContentValues keyed by column names, taking duration from the object metadata and choosing
 * the type and parent link by whether a channel id is present. getSourceType, getDuration,
 * getProgressPercent and getState compute their values on each call instead of storing them, and
 * equals decides record equality from most but not all fields.
 */
package com.obnonex.www.obnonex.data;

import android.content.ContentValues;
import android.util.Log;

import java.util.Locale;

import state.TrackState;

import org.json.JSONException;
import org.json.JSONObject;

public class TrackRecord {

    private int trackId;
    private String channelId;
    private JSONObject objectMetadata;
    private String title;
    private int categoryId;
    private String tags;
    private int status = 0;
    private int flags = 0;
    private String url;
    private String videoUrl;
    private int playsCount = 0;
    private int commentsCount = 0;
    /**
     * Boxed so it can hold null when set that way, but fromJson always stores a number, 0 when
     * user_id is absent.
     */
    private Integer userId;
    private int reactionType = 0;
    private int likesCount = 0;
    private int sharesCount = 0;
    private double weight = 0.0;
    private int type;
    private int uploadTs;
    private int timeSpent;
    /**
     * Defaults to the wall-clock time in milliseconds when the object is built; fromJson never
     * sets it, so parsed records carry their parse time.
     */
    private long updatedAt = System.currentTimeMillis();
    /**
     * The default of 1 matches the fallback fromJson uses when language is absent.
     */
    private int language = 1;
    private int position=0;
    private int priceInCoins = 0;
    private int purchased = 0;

    /**
     * The get calls (id, title, upload_ts, url, status, flags, object_metadata, type, tags) throw
     * JSONException when their key is missing or of the wrong type, so one bad required field
     * fails the whole record; the opt calls fall back to defaults instead.
     */
    public static TrackRecord fromJson(JSONObject trackJson)
            throws JSONException{
        TrackRecord trackRecord = new TrackRecord();
        trackRecord.setTrackId(trackJson.getInt("id"));
        trackRecord.setTitle(trackJson.getString("title"));
        trackRecord.setUploadTs(trackJson.getInt("upload_ts"));
        trackRecord.setUrl(trackJson.getString("url"));
        trackRecord.setStatus(trackJson.getInt("status"));
        trackRecord.setFlags(trackJson.getInt("flags"));
        // optString without a fallback yields an empty string when channel_id is absent, which
        // getSourceType counts as a user track.
        trackRecord.setChannelId(trackJson.optString("channel_id"));
        // optInt without a fallback gives 0 for a missing user_id, so the parsed userId is 0
        // rather than null.
        trackRecord.setUserId(trackJson.optInt("user_id"));
        trackRecord.setReactionType(trackJson.optInt("reaction_type"));
        trackRecord.setPlaysCount(trackJson.optInt("plays_count"));
        trackRecord.setCommentsCount(trackJson.optInt("comments_count"));
        trackRecord.setLikesCount(trackJson.optInt("likes_count"));
        trackRecord.setSharesCount(trackJson.optInt("shares_count"));
        // The explicit null fallback leaves videoUrl null, not empty, when the key is absent.
        trackRecord.setVideoUrl(trackJson.optString("video_url", null));
        trackRecord.setWeight(trackJson.optDouble("weight", 0.0));
        trackRecord.setTimeSpent(trackJson.optInt("time_spent", 0));
        trackRecord.setObjectMetadata(trackJson.getJSONObject("object_metadata"));
        trackRecord.setType(trackJson.getInt("type"));
        trackRecord.setLanguage(trackJson.optInt("language", 1));
        trackRecord.setPosition(trackJson.optInt("position", 0));
        trackRecord.setPriceInCoins(trackJson.optInt("price_in_coins", 0));
        trackRecord.setPurchased(trackJson.optInt("purchased", 0));

        //convert tags JSONArray to csv
        trackRecord.setTags(trackJson.getJSONArray("tags")
                .join(",").replaceAll("\"", ""));
        // By this point tags is plain comma-separated text: join(",") writes each string element
        // in quotes, so ["rock","live"] becomes "rock","live", and the replaceAll strips the
        // quotes to give rock,live.
        return trackRecord;
    }

    /**
     * Reads the record only through its getters; the state column is always the initial TrackState
     * value, and duration is 0 when the metadata has no usable duration.
     */
    public static ContentValues toContentValues(TrackRecord trackRecord){
        ContentValues values = new ContentValues();
        values.put("track_id", trackRecord.getTrackId());
        values.put("title", trackRecord.getTitle());
        values.put("url", trackRecord.getUrl());
        values.put("duration", trackRecord.getDuration());
        values.put("state", TrackState.getInitial());
        // Writes the same 2 or 3 that getSourceType returns, so the type column reflects channel
        // versus user origin, not the type field.
        values.put("type", trackRecord.getSourceType() == 2?
                        2: 3);
        values.put("reaction_type", trackRecord.getReactionType());
        values.put("parent_intent",
                trackRecord.getSourceType() == 2?
                    String.format("obnonex://channel/%s", trackRecord.getChannelId()):
                    String.format(Locale.ENGLISH, "obnonex://user/%d", trackRecord.getUserId()));
        return values;
    }

    public int getUploadTs() {
        return uploadTs;
    }

    public String getUrl(){
        return url;
    }

    public Integer getUserId() {
        return userId;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public double getWeight(){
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

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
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

    public void setUpdatedAt(long updatedAt) {
        this.updatedAt = updatedAt;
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

    public void setUploadTs(int uploadTs) {
        this.uploadTs = uploadTs;
    }

    // 2 for a channel track, 3 for a user track
    public int getSourceType() {
        // An empty channel id counts like a missing one, so a record parsed without channel_id
        // returns 3.
        return getChannelId() != null && !getChannelId().isEmpty()
                ? 2 : 3;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }

    public int getCommentsCount(){
        return commentsCount;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public int getDuration(){
        // Any exception, including null metadata or a missing or non-numeric duration key, is
        // logged at debug level and leaves the result at 0.
        int duration = 0;
        try {
            duration = getObjectMetadata().getInt("duration");
        }
        catch (Exception e){
            Log.d(TrackRecord.class.getSimpleName(), e.toString());
        }
        return duration;
    }

    public void setWeight(double weight) {
        this.weight = weight;
    }

    public int getFlags() {
        return flags;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public int getLanguage() {
        return language;
    }

    public int getLikesCount() {
        return likesCount;
    }

    public int getProgressPercent(){
        // Integer math rounds down: position 45 with duration 180 gives 4500 / 180 = 25, and a
        // zero duration returns 0 instead of dividing.
        return getDuration() > 0 ? (getPosition() * 100 / getDuration()) : 0;
    }

    public JSONObject getObjectMetadata() {
        return objectMetadata;
    }

    public int getPlaysCount() {
        return playsCount;
    }

    public int getPosition() {
        return position;
    }

    public int getPriceInCoins() {
        return priceInCoins;
    }

    public int getPurchased() {
        return purchased;
    }

    public int getReactionType() {
        return reactionType;
    }

    public int getSharesCount() {
        return sharesCount;
    }

    public int getState(){
        // Like getDuration, this reads the state key from the metadata and falls back to 0 after
        // logging any failure.
        int state = 0;
        try {
            state = getObjectMetadata().getInt("state");
        }
        catch (Exception e){
            Log.d(TrackRecord.class.getSimpleName(), e.toString());
        }
        return state;
    }

    public int getStatus() {
        return status;
    }

    public String getTags() {
        return tags;
    }

    public long getUpdatedAt() {
        return updatedAt;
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

    public int getType() {
        return type;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;

        if (!(o instanceof TrackRecord)) return false;
        // objectMetadata, categoryId, videoUrl, weight, updatedAt and language are never compared,
        // so records differing only in those are equal. Records from fromJson have a non-null
        // channel id, even if empty, so they go through the full comparison.
        final TrackRecord that = (TrackRecord)o;
        // when neither record has a channel id, the remaining fields are not compared
        return this.trackId == that.getTrackId() &&
                this.title.equals(that.getTitle()) &&
                (this.tags != null ? this.tags.equals(that.getTags()) : that.getTags() == null) &&
                (this.userId != null ? this.userId.equals(that.getUserId()): that.getUserId() == null)&&
                (this.channelId == null ? that.getChannelId() == null :
                this.channelId.equals(that.getChannelId()) &&
                this.status == that.getStatus() &&
                this.flags == that.getFlags() &&
                (this.url != null ? this.url.equals(that.getUrl()) : that.getUrl() == null) &&
                this.playsCount == that.getPlaysCount() &&
                this.commentsCount == that.getCommentsCount() &&
                this.reactionType == that.getReactionType() &&
                this.likesCount == that.getLikesCount() &&
                this.sharesCount == that.getSharesCount() &&
                this.getSourceType() == that.getSourceType() &&
                this.type == that.getType() &&
                this.uploadTs == that.getUploadTs() &&
                this.timeSpent == that.getTimeSpent() &&
                this.position==that.getPosition()&&
                this.priceInCoins==that.getPriceInCoins()&&
                this.purchased==that.getPurchased());
    }
}
