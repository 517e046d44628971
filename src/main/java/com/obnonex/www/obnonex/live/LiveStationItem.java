/*
 * Pairs a live station with its playlist state as an immutable value, so two snapshots can be
 * compared.
 */
package com.obnonex.www.obnonex.live;

import com.obnonex.www.obnonex.data.LiveStationEntity;

import java.util.Objects;

/**
 * A live station with the state of its entry in the playlist: 0 none or idle, 1 loading, 2
 * playing.
 */
public class LiveStationItem {
    private final LiveStationEntity liveStationEntity;
    private final int state;

    public LiveStationItem(LiveStationEntity liveStationEntity, int state) {
        this.liveStationEntity = liveStationEntity;
        this.state = state;
    }

    public LiveStationEntity getLiveStationEntity() {
        return liveStationEntity;
    }

    public int getState() {
        return state;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof LiveStationItem)) return false;
        LiveStationItem other = (LiveStationItem) o;
        // Two items match only when the state, the entities' own equality, the URL and the
        // category all match. Objects.equals lets either URL be null.
        return state == other.state && liveStationEntity.equals(other.liveStationEntity)
                && Objects.equals(liveStationEntity.getUrl(), other.liveStationEntity.getUrl())
                && liveStationEntity.getCategory() == other.liveStationEntity.getCategory();
    }

    @Override
    public int hashCode() {
        // The hash uses only the station id and the state.
        return Objects.hash(liveStationEntity.getLiveStationId(), state);
    }
}
