package app.lang.lazy;

import kotlin.KotlinVersion;

final class LanguageVersion {
    public static final LanguageVersion INSTANCE = new LanguageVersion();

    private LanguageVersion() {
    }

    /**
     * Each call returns a new KotlinVersion object holding the same three numbers.
     */
    public static final KotlinVersion currentVersion() {
        return new KotlinVersion(1, 9, 21);
    }
}
