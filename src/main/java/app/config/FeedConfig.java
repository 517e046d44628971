/*
 * Describes the settings a feed client reads (base URL, API key, user agent, timeout in
 * milliseconds, app version) as abstract getters with a matching chainable builder. builder()
 * supplies the concrete builder, and defaultConfig is built once, when the class is first
 * initialized, from FeedConfigEncoder.CONFIG.
 */
package app.config;

public abstract class FeedConfig {

    public abstract String getBaseUrl();
    public abstract String getApiKey();
    public abstract String getUserAgent();
    public abstract long getTimeoutMillis();
    public abstract String getAppVersion();

    public abstract static class FeedConfigBuilder {
        public abstract FeedConfigBuilder setBaseUrl(String value);
        public abstract FeedConfigBuilder setApiKey(String value);
        public abstract FeedConfigBuilder setUserAgent(String userAgent);
        public abstract FeedConfigBuilder setTimeoutMillis(long timeoutMillis);
        public abstract FeedConfigBuilder setAppVersion(String appVersion);

        public abstract FeedConfig build();
    }

    public static FeedConfigBuilder builder() {
        return new $AutoValue_FeedConfig.Builder();
    }

    public final static d6.a_2 defaultConfig = new f6.d_2()
            .j(FeedConfigEncoder.CONFIG)
            .i();
}
