// Stand-in for the PhonePe intent SDK (com.phonepe.intent.sdk:intent-sdk), which is not served on
// Maven Central. No UPI app can be reached through it here.
package com.phonepe.intent.sdk.api;

public class PhonePeInitException extends Exception {

    public PhonePeInitException(String message) {
        super(message);
    }
}
