// Stand-in for the PhonePe intent SDK (com.phonepe.intent.sdk:intent-sdk), which is not served on
// Maven Central. No UPI app can be reached through it here.
package com.phonepe.intent.sdk.api.models;

public enum PhonePeEnvironment {
    SANDBOX, RELEASE
}
