/*
 * Lets an implementer store and read back a last location time.
 */
package app.location;

public interface LocationTimeHolder {
    void setLastLocationTime(long time);

    long getLastLocationTime();
}
