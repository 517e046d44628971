/*
 * Tells RecyclerView's DiffUtil how two lists of LiveStationFragment.Category compare. A category
 * keeps its identity by title, and its contents match only when its stations are equal in the same
 * order.
 */
package com.obnonex.www.obnonex.util;

import androidx.recyclerview.widget.DiffUtil;

import app.station.StationWrapper;

import com.obnonex.www.obnonex.LiveStationFragment;

import java.util.ArrayList;
import java.util.List;

public class SectionDiffCallback extends DiffUtil.Callback {
    /**
     * The raw lists must hold only Category objects; the casts below assume it.
     */
    private List oldList;
    private List newList;

    public SectionDiffCallback(List oldList, List newList) {
        this.oldList = oldList;
        this.newList = newList;
    }

    @Override
    public int getOldListSize() {
        return oldList.size();
    }

    @Override
    public int getNewListSize() {
        return newList.size();
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        LiveStationFragment.Category oldCategory = ((LiveStationFragment.Category) oldList.get(oldItemPosition));
        LiveStationFragment.Category newCategory = ((LiveStationFragment.Category) newList.get(newItemPosition));

        if (!oldCategory.getTitle().equals(newCategory.getTitle())) {
            return false;
        }

        ArrayList<StationWrapper> oldStations = oldCategory.getStations();
        ArrayList<StationWrapper> newStations = newCategory.getStations();

        if (oldStations.size() != newStations.size()) {
            return false;
        }

        // The comparison depends on order: with the same title, stations [a,b] against [b,a] count
        // as the same item with changed contents.
        for (int i = 0; i < oldStations.size(); i++) {
            if (!oldStations.get(i).equals(newStations.get(i))) {
                return false;
            }
        }

        return true;
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        LiveStationFragment.Category oldItem = ((LiveStationFragment.Category) oldList.get(oldItemPosition));
        LiveStationFragment.Category newItem = ((LiveStationFragment.Category) newList.get(newItemPosition));
        // Two categories with the same title are treated as one item, even if their stations
        // differ.
        return oldItem.getTitle().equals(newItem.getTitle());
    }
}
