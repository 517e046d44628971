/*
 * Holds one content node: an int kind, an owner id, a nullable parent id, sort order and score, a
 * label, a JSON payload and a creation time in milliseconds. The instance initializer stamps the
 * timestamp with the current time, and setTimestamp can replace it. Equality looks only at owner,
 * parent and sort order, so nodes with different labels, payloads or kinds still compare equal.
 */
package app.data;

import org.json.JSONObject;

public class ContentNode  {

    private int kind;
    /**
     * Package-private, unlike kind and timestamp, so other app.data classes can read and write
     * this field and the ones below without the setters.
     */
    int ownerId;
    Integer score;
    private long timestamp;
    Integer sortOrder;

    String label;
    Integer parentId;
    JSONObject payload;

    {
        timestamp = System.currentTimeMillis();
    }

    public int getKind() {
        return kind;
    }

    public Integer getSortOrder() {
        return sortOrder;
    }

    public String getLabel() {
        return label;
    }

    public JSONObject getPayload() {
        return payload;
    }

    public Integer getParentId() {
        return parentId;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public Integer getScore() {
        return score;
    }

    public int getOwnerId() {
        return ownerId;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof ContentNode)) return false;

        ContentNode other = (ContentNode) obj;
        // Two null parent ids, or two null sort orders, count as matching, while a null on only
        // one side fails. Example: owner 5, parent null, order 2 equals another owner 5, parent
        // null, order 2.
        return ownerId == other.getOwnerId()
                && (parentId == null && other.getParentId() == null
                || parentId != null && parentId.equals(other.getParentId()))
                && (sortOrder == null && other.getSortOrder() == null
                || sortOrder != null && sortOrder.equals(other.getSortOrder()));
    }

    public void setKind(int kind) {
        this.kind = kind;
    }

    public void setSortOrder(Integer sortOrder) {
        this.sortOrder = sortOrder;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setPayload(JSONObject payload) {
        this.payload = payload;
    }

    public void setParentId(Integer parentId) {
        this.parentId = parentId;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setScore(Integer score) {
        this.score = score;
    }

    public void setOwnerId(int ownerId) {
        this.ownerId = ownerId;
    }
}
