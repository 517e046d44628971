package app.remoteconfig;

import Qa.x_2;

import nb.b_2;

public interface ConfigValue {
    Object fetchValue(Va.d_2 continuation);

    Boolean getBooleanValue();

    Double getDoubleValue();

    b_2 getStructValue();

    public static abstract class Defaults {
        public static Object defaultValue(ConfigValue configValue, Va.d_2 continuation) {
            // Ignores both arguments and always returns x_2.a.
            return x_2.a;
        }
    }
}
