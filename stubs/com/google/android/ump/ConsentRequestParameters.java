// Stand-in for Google User Messaging Platform (com.google.android.ump:user-messaging-platform),
// which is not served on Maven Central. Here consent is not required and no form is available.
package com.google.android.ump;

public class ConsentRequestParameters {

    private ConsentRequestParameters() {
    }

    public static class Builder {
        public Builder setConsentDebugSettings(ConsentDebugSettings consentDebugSettings) {
            return this;
        }

        public ConsentRequestParameters build() {
            return new ConsentRequestParameters();
        }
    }
}
