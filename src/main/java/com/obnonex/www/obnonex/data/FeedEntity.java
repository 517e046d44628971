/*
 * Room entity for the feed table, one row per track. It holds the track's media URLs, its parent
 * channel or user, subscription, follow and reaction state, and counters. Most members are plain
 * getters and setters; two methods hold logic. getParentIntent builds a link string to the parent:
 * the channel form when channelId is set, the user form otherwise. equals compares only title,
 * parent name, subscribed, following, reaction and the likes, plays and comments counts. Two rows
 * that differ only in other fields therefore compare equal.
 */
package com.obnonex.www.obnonex.data;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Index;
import androidx.room.PrimaryKey;
import androidx.annotation.NonNull;

import java.util.Locale;

@Entity(tableName = "feed",
        indices = {@Index(value = "track_id", unique = true)})
public class FeedEntity {
    @PrimaryKey(autoGenerate = true)
    private int id;

    @ColumnInfo(name = "track_id")
    private int trackId;

    private String title;

    @ColumnInfo(name = "parent_entity_name")
    @NonNull
    private String parentEntityName;

    private String tags;

    @ColumnInfo(name = "audio_url")
    @NonNull
    private String audioUrl;

    @ColumnInfo(name = "video_url")
    private String videoUrl;

    @ColumnInfo(name = "picture_url")
    private String pictureUrl;

    // Boxed so the column can hold null. equals treats two null values as equal.
    private Integer subscribed;

    private Integer following;

    private int duration;

    @ColumnInfo(name = "upload_ts")
    private int uploadTimestamp;

    @ColumnInfo(name = "channel_id")
    private String channelId;

    // Boxed so it can be null. getParentIntent reads it only when channelId is null.
    @ColumnInfo(name = "user_id")
    private Long userId;

    @ColumnInfo(name = "comments_count")
    private int commentsCount = 0;

    @ColumnInfo(name = "plays_count")
    private int playsCount = 0;

    @ColumnInfo(name = "likes_count")
    private int likesCount = 0;

    @ColumnInfo(name = "reaction_type")
    private int reactionType = 0;

    // Not part of equals, so a change in shares alone does not make two entries differ.
    @ColumnInfo(name = "shares_count")
    private int sharesCount = 0;

    public int getSharesCount() {
        return sharesCount;
    }

    public void setSharesCount(int sharesCount) {
        this.sharesCount = sharesCount;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getTrackId() {
        return trackId;
    }

    public void setTrackId(int trackId) {
        this.trackId = trackId;
    }

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @NonNull
    public String getAudioUrl() {
        return audioUrl;
    }

    public void setAudioUrl(@NonNull String audioUrl) {
        this.audioUrl = audioUrl;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getUploadTimestamp() {
        return uploadTimestamp;
    }

    public void setUploadTimestamp(int uploadTimestamp) {
        this.uploadTimestamp = uploadTimestamp;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    @NonNull
    public String getParentEntityName() {
        return parentEntityName;
    }

    public void setParentEntityName(@NonNull String parentEntityName) {
        this.parentEntityName = parentEntityName;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    public void setPictureUrl(String pictureUrl) {
        this.pictureUrl = pictureUrl;
    }

    public Integer getSubscribed() {
        return subscribed;
    }

    public void setSubscribed(Integer subscribed) {
        this.subscribed = subscribed;
    }

    public Integer getFollowing() {
        return following;
    }

    public void setFollowing(Integer following) {
        this.following = following;
    }

    public int getCommentsCount() {
        return commentsCount;
    }

    public void setCommentsCount(int commentsCount) {
        this.commentsCount = commentsCount;
    }

    public int getPlaysCount() {
        return playsCount;
    }

    public void setPlaysCount(int playsCount) {
        this.playsCount = playsCount;
    }

    public int getReactionType() {
        return reactionType;
    }

    public void setReactionType(int reactionType) {
        this.reactionType = reactionType;
    }

    public int getLikesCount() {
        return likesCount;
    }

    public void setLikesCount(int likesCount) {
        this.likesCount = likesCount;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getParentIntent() {
        if (channelId != null)
            return String.format("obnonex://channel/%s", channelId);
        else
            return String.format(Locale.ENGLISH, "obnonex://user/%d", userId);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        // instanceof is false for null, so equals(null) returns false.
        if (!(obj instanceof FeedEntity)) return false;

        FeedEntity feedEntity = (FeedEntity) obj;
        // For the nullable Integer fields, a pair counts as equal when both references match,
        // which covers both being null. It also counts as equal when this value is non-null and
        // equals the other. E.g. subscribed 1 vs 1 is equal, while null vs 1 and 1 vs null are
        // not. id, trackId, tags, URLs, duration, upload time, channelId, userId and sharesCount
        // are not compared.
        if (!title.equals(feedEntity.getTitle()) ||
                !parentEntityName.equals(feedEntity.getParentEntityName()) ||
                (subscribed != feedEntity.getSubscribed() &&
                        (subscribed == null ||
                                !subscribed.equals(feedEntity.getSubscribed()))) ||
                (following != feedEntity.getFollowing() &&
                        (following == null ||
                                !following.equals(feedEntity.getFollowing()))) ||
                reactionType != feedEntity.getReactionType() ||
                likesCount != feedEntity.getLikesCount() ||
                playsCount != feedEntity.getPlaysCount() ||
                commentsCount != feedEntity.getCommentsCount())
            return false;
        else
            return true;
    }
}
