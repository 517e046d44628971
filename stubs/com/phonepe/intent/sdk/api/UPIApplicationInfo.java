// Stand-in for the PhonePe intent SDK (com.phonepe.intent.sdk:intent-sdk), which is not served on
// Maven Central. No UPI app can be reached through it here.
package com.phonepe.intent.sdk.api;

public class UPIApplicationInfo {

    private final String packageName;
    private final long version;

    public UPIApplicationInfo(String packageName, long version) {
        this.packageName = packageName;
        this.version = version;
    }

    public String getPackageName() {
        return packageName;
    }

    public long getVersion() {
        return version;
    }
}
