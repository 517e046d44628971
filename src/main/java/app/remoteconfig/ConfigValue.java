/*
 * Java view of Kotlin-style suspending config values. fetchValue receives a Continuation and
 * returns its result as an Object, and typed getters read Boolean, Double and Duration values.
 */
package app.remoteconfig;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlin.time.Duration;

public interface ConfigValue {
    Object fetchValue(Continuation continuation);

    Boolean getBooleanValue();

    Double getDoubleValue();

    Duration getStructValue();

    public static abstract class Defaults {
        public static Object defaultValue(ConfigValue configValue, Continuation continuation) {
            // Ignores both arguments and always returns Unit.INSTANCE.
            return Unit.INSTANCE;
        }
    }
}
