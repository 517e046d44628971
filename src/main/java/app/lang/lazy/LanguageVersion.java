package app.lang.lazy;

final class LanguageVersion {
    public static final LanguageVersion INSTANCE = new LanguageVersion();

    private LanguageVersion() {
    }

    /**
     * Each call returns a new Version object holding the same three numbers.
     */
    public static final Version currentVersion() {
        return new Version(1, 9, 21);
    }
}
