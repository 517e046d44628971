package app.version;

import Qa.g_2;

public abstract class FrameworkVersion {
    /**
     * Returns null when the class behind this value is absent at runtime, so callers must handle
     * null.
     */
    public static String getFrameworkVersion() {
        try {
            return g_2.g.toString();
        } catch (NoClassDefFoundError unused) {
            return null;
        }
    }
}
