/*
 * Reduces a list of PlaybackInfo to one OutboxEntry per group. Entries pass only if far enough
 * along, and they are grouped by their item's getLikeCount value. Groups of fewer than five are
 * dropped. The item of each kept group's first entry is returned, sorted by getMessage ignoring
 * case.
 */
package com.obnonex.www.obnonex.util;

import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import app.data.OutboxEntry;
import app.track.PlaybackInfo;

import org.json.JSONObject;

public abstract class ListenFilter {

    public static List filterGroups(List<PlaybackInfo> listenedRecordings) {
        return listenedRecordings
                .stream()
                .filter(toFilter -> hasEnoughProgress(toFilter))
                .collect(Collectors.toList())
            .stream()
                .collect(Collectors.groupingBy(ListenFilter::groupKey))
            .values()
                .stream()
                .filter(ListenFilter::hasMinimumGroupSize)
                .map(ListenFilter::firstItemOwner)
                .sorted(Comparator.comparing(OutboxEntry::getMessage, String.CASE_INSENSITIVE_ORDER))
                .collect(Collectors.toList());
    }

    private static boolean hasEnoughProgress(PlaybackInfo toFilter) {
        long duration = 0;
        try {
            JSONObject jsonObject = new JSONObject(toFilter.getName());
            duration = jsonObject.optLong("duration", 0);
        } catch (Exception ignored) {
        }
        // Progress is getStartTime times 100 divided by duration in integer arithmetic, needing at
        // least 80: start 80 with duration 100 gives 80 and passes, start 79 gives 79 and fails. A
        // name that is not JSON or has no positive duration leaves duration 0, which fails.
        return duration > 0 && toFilter.getStartTime() * 100L / duration >= 80;
    }

    private static Integer groupKey(PlaybackInfo playbackInfo) {
        return playbackInfo.getItem().getLikeCount();
    }

    private static boolean hasMinimumGroupSize(List playbackItems) {
        return playbackItems.size() >= 5;
    }

    private static OutboxEntry firstItemOwner(List<PlaybackInfo> playbackItems) {
        return playbackItems.get(0).getItem();
    }
}
