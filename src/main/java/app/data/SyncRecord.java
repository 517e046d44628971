/*
 * Holds a sync record's last-seen time, nullable priority, retry count and creation time; the
 * instance initializer sets the creation time to the current time in milliseconds.
 */
package app.data;

public class SyncRecord {

    long lastSeen;
    private int retries;
    private long createdAt;
    Integer priority;

    {
        createdAt = System.currentTimeMillis();
    }

    public int getRetries() {
        return retries;
    }

    public Integer getPriority() {
        return priority;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public long getLastSeen() {
        return lastSeen;
    }

    public void setPriority(Integer priority) {
        this.priority = priority;
    }

    public void setLastSeen(long lastSeen) {
        this.lastSeen = lastSeen;
    }

}
