/*
 * Java view of a suspending call that takes a map and two two-argument functions, and returns its
 * result as an Object.
 */
package app.remoteconfig;

import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;

import java.util.Map;

public interface SuspendableFunction {
    Object invoke(Map map, Function2 function, Function2 function2, Continuation continuation);
}
