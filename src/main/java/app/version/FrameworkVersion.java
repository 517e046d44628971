/*
 * Returns the version of the Kotlin standard library in use, or null when the Kotlin classes are
 * missing at runtime and loading KotlinVersion throws NoClassDefFoundError.
 */
package app.version;

import kotlin.KotlinVersion;

public abstract class FrameworkVersion {
    public static String getFrameworkVersion() {
        try {
            return KotlinVersion.CURRENT.toString();
        } catch (NoClassDefFoundError unused) {
            return null;
        }
    }
}
