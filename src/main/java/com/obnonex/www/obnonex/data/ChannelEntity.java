package com.obnonex.www.obnonex.data;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Index;
import androidx.room.PrimaryKey;
import androidx.annotation.NonNull;

/**
 * With the unique index, inserting a second row with an existing channel_id fails with a
 * constraint error unless the insert uses a conflict strategy.
 */
@Entity(tableName = "channel",
        indices = {@Index(value = "channel_id", unique = true)})
public class ChannelEntity {
    // Left at 0, the id is treated as unset on insert and the database assigns the next value.
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "_id")
    private int id;

    @ColumnInfo(name = "channel_id")
    @NonNull
    private String channelId;

    @NonNull
    private String name;

    // Defaults to an empty string so the non-null column is satisfied when no description is set.
    @NonNull
    private String description = "";

    @ColumnInfo(name = "img_url")
    @NonNull
    private String imgUrl;

    private int language = 0;

    @ColumnInfo(name = "client_flags")
    private int clientFlags = 0;

    private int category = 0;

    private int subscribed = 0;

    @ColumnInfo(name = "subscribers_count")
    private int subscribersCount = 0;

    @ColumnInfo(name = "comments_count")
    private int commentsCount = 0;

    // Unlike the other int fields it has no explicit default, so it is 0 unless set.
    private int creator;

    @NonNull
    public int getId() {
        return id;
    }

    public void setId(@NonNull int id) {
        this.id = id;
    }

    @NonNull
    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(@NonNull String channelId) {
        this.channelId = channelId;
    }

    @NonNull
    public String getName() {
        return name;
    }

    public void setName(@NonNull String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @NonNull
    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(@NonNull String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public int getLanguage() {
        return language;
    }

    public void setLanguage(int language) {
        this.language = language;
    }

    public int getClientFlags() {
        return clientFlags;
    }

    public void setClientFlags(int clientFlags) {
        this.clientFlags = clientFlags;
    }

    public int getCategory() {
        return category;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public int getSubscribed() {
        return subscribed;
    }

    public void setSubscribed(int subscribed) {
        this.subscribed = subscribed;
    }

    public int getCreator() {
        return creator;
    }

    public void setCreator(int creator) {
        this.creator = creator;
    }

    public int getSubscribersCount() {
        return subscribersCount;
    }

    public void setSubscribersCount(int subscribersCount) {
        this.subscribersCount = subscribersCount;
    }

    public int getCommentsCount() {
        return commentsCount;
    }

    public void setCommentsCount(int commentsCount) {
        this.commentsCount = commentsCount;
    }

    /**
     * The same channels as rows of the channel DAO (app.data.Schedule), each value in the field the
     * DAO binds to that column.
     */
    public static java.util.List<app.data.Schedule> toSchedules(java.util.List<ChannelEntity> channels) {
        // Builds one row per channel in list order. An empty list gives an empty list, and a null
        // list or null element throws NullPointerException in the loop.
        java.util.List<app.data.Schedule> rows = new java.util.ArrayList<>();
        for (ChannelEntity channel : channels) {
            app.data.Schedule row = new app.data.Schedule();
            // Values are copied as they are, with no conversion. The channel id goes to setTitle,
            // the name to setSlug and the image URL to setCategory, while each int field fills one
            // numeric setter.
            row.setTitle(channel.getChannelId());
            row.setSlug(channel.getName());
            row.setDescription(channel.getDescription());
            row.setCategory(channel.getImgUrl());
            row.setVersion(channel.getLanguage());
            row.setRank(channel.getClientFlags());
            row.setDepth(channel.getCategory());
            row.setOffset(channel.getSubscribed());
            row.setEpisodes(channel.getCreator());
            row.setMaxRetries(channel.getSubscribersCount());
            row.setLevel(channel.getCommentsCount());
            rows.add(row);
        }
        return rows;
    }
}
