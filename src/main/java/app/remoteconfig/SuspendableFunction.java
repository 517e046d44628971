package app.remoteconfig;

import db.p_2;

import java.util.Map;

public interface SuspendableFunction {
    /**
     * Callers pass the continuation explicitly as the last argument.
     */
    Object invoke(Map map, p_2 function, p_2 function2, Va.d_2 continuation);
}
