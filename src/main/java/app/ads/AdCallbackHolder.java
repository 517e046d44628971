/*
 * Stores a load callback that listener bridge subclasses may notify.
 */
package app.ads;

public abstract class AdCallbackHolder {
    protected L9.b_2 callback;

    public void setCallback(L9.b_2 callback) {
        this.callback = callback;
    }
}
