/*
 * Sorts Schedule items by the integer each title maps to in the given map, lowest first; a title
 * mapped to 0 sorts before one mapped to 2.
 */
package app.feed;

import app.data.Schedule;

import java.util.Comparator;
import java.util.Map;

class ChannelOrderComparator implements Comparator<Schedule> {
    private Map<String, Integer> orderMap;
    ChannelOrderComparator(Map<String, Integer> order) {
        orderMap = order;
    }

    public int compareByOrder(Schedule a, Schedule b) {
        return Integer.compare(orderMap.get(a.getTitle()), orderMap.get(b.getTitle()));
    }

    @Override
    public int compare(Schedule o1, Schedule o2) {
        return compareByOrder(o1, o2);
    }

}
