/*
 * Lazy whose value is fixed at construction, so isInitialized always returns true. toString prints
 * the value, or the text "null" when the value is null, because String.valueOf handles a null
 * object.
 */
package app.lang.lazy;

import kotlin.Lazy;

import java.io.Serializable;

public final class InitializedLazy implements Lazy, Serializable {
    private final Object value;

    public InitializedLazy(Object obj) {
        this.value = obj;
    }

    @Override
    public Object getValue() {
        return this.value;
    }

    @Override
    public boolean isInitialized() {
        return true;
    }

    public String toString() {
        return String.valueOf(getValue());
    }
}
