/*
 * Describes one user event as stored in the user_event table: event and entity ids, entity and
 * event types, a position and placement, and a boxed timestamp. The instance initializer sets the
 * timestamp to the current time, so new events carry one without a setter call. UserEventDaoImpl
 * overwrites it with the stored value when it reads rows.
 */
package app.data;

public class UserEvent {

    private String eventId;

    private String entityId;

    private int entityType;

    private int eventType;

    private int position;

    private int placement;

    /**
     * Boxed so that a NULL timestamp column reads back as null.
     */
    private Long timestamp;

    {
        timestamp = System.currentTimeMillis();
    }

    public String getEntityId() {
        return entityId;
    }

    public int getEntityType() {
        return entityType;
    }

    public String getEventId() {
        return eventId;
    }

    public int getEventType() {
        return eventType;
    }

    public int getPlacement() {
        return placement;
    }

    public int getPosition() {
        return position;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public void setEntityId(String entityId) {
        this.entityId = entityId;
    }

    public void setEntityType(int entityType) {
        this.entityType = entityType;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public void setEventType(int eventType) {
        this.eventType = eventType;
    }

    public void setPlacement(int placement) {
        this.placement = placement;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }

}
