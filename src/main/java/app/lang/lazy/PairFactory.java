package app.lang.lazy;

import kotlin.Pair;

public abstract class PairFactory {
    /**
     * Returns a new Pair on every call, with the arguments in the given order.
     */
    public static final Pair of(Object obj, Object obj2) {
        return new Pair(obj, obj2);
    }
}
