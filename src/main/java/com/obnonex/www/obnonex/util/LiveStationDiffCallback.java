/*
 * Lets DiffUtil compare an old and a new list of live-station items, matching items by station id
 * and checking their content by equality.
 */
package com.obnonex.www.obnonex.util;

import androidx.recyclerview.widget.DiffUtil;

import com.obnonex.www.obnonex.live.LiveStationItem;

import java.util.List;

public class LiveStationDiffCallback extends DiffUtil.Callback {

    private List<LiveStationItem> oldLiveStations, newLiveStations;

    public LiveStationDiffCallback(List<LiveStationItem> oldLiveStations, List<LiveStationItem> newLiveStations) {
        this.oldLiveStations = oldLiveStations;
        this.newLiveStations = newLiveStations;
    }

    @Override
    public int getOldListSize() {
        return oldLiveStations.size();
    }

    @Override
    public int getNewListSize() {
        return newLiveStations.size();
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        // Identity is the entity id compared with equals, so ids must be non-null. A station whose
        // other fields change keeps its identity and is reported as changed.
        return oldLiveStations.get(oldItemPosition).getLiveStationEntity().getId()
                .equals(newLiveStations.get(newItemPosition).getLiveStationEntity().getId());
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        return oldLiveStations.get(oldItemPosition).equals(newLiveStations.get(newItemPosition));
    }
}
