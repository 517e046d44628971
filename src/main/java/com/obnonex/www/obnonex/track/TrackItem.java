/*
 * Room result row that pairs a data-layer Track entity with an optional user and channel read from
 * the same query. getPlayListContentValues flattens it into playlist columns, with the type,
 * image, name and deep link taken from the user when present and from the channel otherwise.
 * Constants come from this package's Track, not the entity class.
 */
package com.obnonex.www.obnonex.track;

import androidx.room.Embedded;
import android.content.ContentValues;
import androidx.annotation.NonNull;

import com.obnonex.www.obnonex.data.ChannelEntity;
import com.obnonex.www.obnonex.data.User;

public class TrackItem {
    /**
     * Track columns map unprefixed, while user and channel columns carry the "user_" and
     * "channel_" prefixes so equal column names in the joined query stay apart.
     */
    @Embedded
    @NonNull
    private com.obnonex.www.obnonex.data.Track trackEntity;

    @Embedded(prefix = "user_")
    private User userEntity;

    @Embedded(prefix = "channel_")
    private ChannelEntity channelEntity;

    @NonNull
    public com.obnonex.www.obnonex.data.Track getTrackEntity() {
        return trackEntity;
    }

    public void setTrackEntity(@NonNull com.obnonex.www.obnonex.data.Track trackEntity) {
        this.trackEntity = trackEntity;
    }

    public User getUserEntity() {
        return userEntity;
    }

    public void setUserEntity(User userEntity) {
        this.userEntity = userEntity;
    }

    public ChannelEntity getChannelEntity() {
        return channelEntity;
    }

    public void setChannelEntity(ChannelEntity channelEntity) {
        this.channelEntity = channelEntity;
    }

    public ContentValues getPlayListContentValues() {
        ContentValues cv = new ContentValues();

        cv.put("track_id", trackEntity.getTrackId());
        cv.put("title", trackEntity.getTitle());
        cv.put("url", trackEntity.getUrl());
        cv.put("duration", trackEntity.getDuration());
        cv.put("state", Track.State.SUCCESS);

        // The user takes precedence; when it is null, channelEntity must be set, because its
        // getters are called without a check.
        if (userEntity != null) {
            cv.put("type", Track.Type.USER);
            cv.put("img_url", userEntity.getPicture());
            cv.put("parent_entity_name",
                    String.format("%s %s", userEntity.getFirstName(), userEntity.getLastName()));
            cv.put("parent_intent",
                    String.format("obnonex://user/%s", userEntity.getUserId()));
        } else {
            cv.put("type", Track.Type.CHANNEL);
            cv.put("img_url", channelEntity.getImgUrl());
            cv.put("parent_entity_name",
                    channelEntity.getName());
            cv.put("parent_intent",
                    String.format("obnonex://channel/%s", channelEntity.getChannelId()));
        }

        return cv;
    }
}
