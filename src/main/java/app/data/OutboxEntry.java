/*
 * Holds one outgoing message entry: token, source, target and message strings, a status, an
 * attempt count, a version and three millisecond times. The instance initializer runs before any
 * constructor body and sets the strings to empty, the version to 1, and the created and updated
 * times to now. Status, attempts and sentAt start at 0.
 */
package app.data;

public class OutboxEntry {

    private String token;
    private int status;
    private String target;
    private int attempts;
    private int version;
    private String source;
    private long sentAt;
    private String message;
    private long updatedAt;
    private long createdAt;

    {
        message = "";
        source = "";
        target = "";
        token = "";
        version = 1;
        createdAt = System.currentTimeMillis();
        // Each line reads the clock separately, so createdAt and updatedAt can differ slightly on
        // a new entry.
        updatedAt = System.currentTimeMillis();
    }

    public String getToken() {
        return token;
    }

    public String getTarget() {
        return target;
    }

    public int getStatus() {
        return status;
    }

    public long getSentAt() {
        return sentAt;
    }

    public String getSource() {
        return source;
    }

    public int getAttempts() {
        return attempts;
    }

    public int getVersion() {
        return version;
    }

    public String getMessage() {
        return message;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public long getUpdatedAt() {
        return updatedAt;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Takes a boxed Long and unboxes it into the primitive field, so the argument must be
     * non-null.
     */
    public void setSentAt(Long sentAt) {
        this.sentAt = sentAt;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setAttempts(int attempts) {
        this.attempts = attempts;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public void setUpdatedAt(long updatedAt) {
        this.updatedAt = updatedAt;
    }
}
