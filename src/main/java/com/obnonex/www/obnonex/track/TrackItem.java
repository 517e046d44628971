package com.obnonex.www.obnonex.track;

import androidx.room.Embedded;
import android.content.ContentValues;
import androidx.annotation.NonNull;

import com.obnonex.www.obnonex.data.ChannelEntity;
import com.obnonex.www.obnonex.data.TrackEntity;
import com.obnonex.www.obnonex.data.UserEntity;

/**
 * Room result row. TrackEntity columns are unprefixed, while user and channel columns carry the
 * "user_" and "channel_" prefixes.
 */
public class TrackItem {
    @Embedded
    @NonNull
    private TrackEntity trackEntity;

    @Embedded(prefix = "user_")
    private UserEntity userEntity;

    @Embedded(prefix = "channel_")
    private ChannelEntity channelEntity;

    @NonNull
    public TrackEntity getTrackEntity() {
        return trackEntity;
    }

    public void setTrackEntity(@NonNull TrackEntity trackEntity) {
        this.trackEntity = trackEntity;
    }

    public UserEntity getUserEntity() {
        return userEntity;
    }

    public void setUserEntity(UserEntity userEntity) {
        this.userEntity = userEntity;
    }

    public ChannelEntity getChannelEntity() {
        return channelEntity;
    }

    public void setChannelEntity(ChannelEntity channelEntity) {
        this.channelEntity = channelEntity;
    }

    /**
     * When a user is attached, the row is typed USER. Otherwise channelEntity must be non-null.
     * State is always SUCCESS.
     */
    public ContentValues getPlayListContentValues() {
        ContentValues cv = new ContentValues();

        cv.put("track_id", trackEntity.getTrackId());
        cv.put("title", trackEntity.getTitle());
        cv.put("url", trackEntity.getUrl());
        cv.put("duration", trackEntity.getDuration());
        cv.put("state", Track.State.SUCCESS);

        if (userEntity != null) {
            cv.put("type", Track.Type.USER);
            cv.put("img_url", userEntity.getPictureUrl());
            cv.put("parent_entity_name",
                    String.format("%s %s", userEntity.getFirstName(), userEntity.getLastName()));
            cv.put("parent_intent",
                    String.format("obnonex://user/%s", userEntity.getUserId()));
        } else {
            cv.put("type", Track.Type.CHANNEL);
            cv.put("img_url", channelEntity.getChannelId());
            cv.put("parent_entity_name",
                    channelEntity.getName());
            cv.put("parent_intent",
                    String.format("obnonex://channel/%s", channelEntity.getChannelId()));
        }

        return cv;
    }
}
