/*
 * Lets DiffUtil compare two lists of station sections, where each section is a category plus its
 * station items. Sections match by category, and a matched section counts as unchanged only when
 * its stations are equal position by position.
 */
package com.obnonex.www.obnonex.util;

import androidx.recyclerview.widget.DiffUtil;

import com.obnonex.www.obnonex.LiveStationSectionListFragment;
import com.obnonex.www.obnonex.live.LiveStationItem;

import java.util.ArrayList;
import java.util.List;

public class LiveStationSectionDiffCallback extends DiffUtil.Callback {

    private List<LiveStationSectionListFragment.LiveStationSectionEntity> oldSections, newSections;

    public LiveStationSectionDiffCallback(List<LiveStationSectionListFragment.LiveStationSectionEntity> oldSections,
                                          List<LiveStationSectionListFragment.LiveStationSectionEntity> newSections) {
        this.oldSections = oldSections;
        this.newSections = newSections;
    }

    @Override
    public int getOldListSize() {
        return oldSections.size();
    }

    @Override
    public int getNewListSize() {
        return newSections.size();
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        // Category equality is the identity, so a null category throws here, and two sections with
        // the same category look like the same item.
        return oldSections.get(oldItemPosition).getCategory().equals(
                newSections.get(newItemPosition).getCategory());
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        LiveStationSectionListFragment.LiveStationSectionEntity oldSection = oldSections.get(oldItemPosition);
        LiveStationSectionListFragment.LiveStationSectionEntity newSection = newSections.get(newItemPosition);

        // DiffUtil calls this only after areItemsTheSame returned true, but repeating the check
        // keeps the method correct on its own.
        if (!oldSection.getCategory().equals(newSection.getCategory()))
            return false;

        ArrayList<LiveStationItem> oldLiveStations = oldSection.getLiveStationItems();
        ArrayList<LiveStationItem> newLiveStations = newSection.getLiveStationItems();

        // Checking sizes first lets the loop index both lists. Order counts, so [a, b] against [b,
        // a] is a change.
        if (oldLiveStations.size() != newLiveStations.size()) return false;

        for (int i = 0; i < oldLiveStations.size(); ++i) {
            if (!oldLiveStations.get(i).equals(newLiveStations.get(i)))
                return false;
        }

        return true;
    }
}
