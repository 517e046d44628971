// Stand-in for Google User Messaging Platform (com.google.android.ump:user-messaging-platform),
// which is not served on Maven Central. Here consent is not required and no form is available.
package com.google.android.ump;

import android.content.Context;

public class ConsentDebugSettings {

    private ConsentDebugSettings() {}

    public static class Builder {
        public Builder(Context context) {}

        public ConsentDebugSettings build() {
            return new ConsentDebugSettings();
        }
    }
}
