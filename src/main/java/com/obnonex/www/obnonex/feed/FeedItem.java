package com.obnonex.www.obnonex.feed;

import androidx.room.Embedded;

import com.obnonex.www.obnonex.data.FeedEntity;

/**
 * One row of the paged home feed: the feed entry and the playlist state of its track (0 when the
 * track is not in the playlist).
 */
public class FeedItem {
    @Embedded
    public FeedEntity feedEntity;

    public int state;

    public FeedEntity getFeedEntity() {
        return feedEntity;
    }

    public int getState() {
        return state;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof FeedItem)) return false;
        FeedItem other = (FeedItem) obj;
        return state == other.state
                && (feedEntity == null ? other.feedEntity == null : feedEntity.equals(other.feedEntity));
    }

    @Override
    public int hashCode() {
        return 31 * (feedEntity == null ? 0 : feedEntity.hashCode()) + state;
    }
}
