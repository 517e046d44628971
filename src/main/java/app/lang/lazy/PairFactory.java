package app.lang.lazy;

import Qa.p_2;

public abstract class PairFactory {
    /**
     * Returns a new p_2 on every call, with the arguments in the given order.
     */
    public static final p_2 of(Object obj, Object obj2) {
        return new p_2(obj, obj2);
    }
}
