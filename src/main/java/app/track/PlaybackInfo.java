/*
 * Mutable holder that pairs an outbox entry with a name and start and end times.
 */
package app.track;

import app.data.OutboxEntry;

public class PlaybackInfo {
    private OutboxEntry item;
    private String name;
    private Long startTime;
    private Long endTime;
    public OutboxEntry getItem() {
        return item;
    }
    public String getName() {
        return name;
    }
    /**
     * Unboxes the Long field, so calling this before setStartTime throws NullPointerException.
     */
    public long getStartTime() {
        return startTime;
    }

    public void setItem(OutboxEntry item) {
        this.item = item;
    }
    public void setName(String name) {
        this.name = name;
    }
    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }
    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }
}
