// Stand-in for Firebase In-App Messaging's display factory
// (com.google.firebase:firebase-inappmessaging-display), which is not served on Maven Central.
// The stand-in display needs none of the parts it is handed.
package com.google.firebase.inappmessaging.display;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class FirebaseInAppMessagingDisplay_Factory implements Factory<FirebaseInAppMessagingDisplay> {

    private FirebaseInAppMessagingDisplay_Factory() {}

    public static FirebaseInAppMessagingDisplay_Factory create(
            Provider<?> headlessInAppMessaging, Provider<?> layoutConfigs, Provider<?> imageLoader,
            Provider<?> impressionTimer, Provider<?> autoDismissTimer, Provider<?> windowManager,
            Provider<?> application, Provider<?> bindingWrapperFactory, Provider<?> animator) {
        return new FirebaseInAppMessagingDisplay_Factory();
    }

    @Override
    public FirebaseInAppMessagingDisplay get() {
        return new FirebaseInAppMessagingDisplay();
    }
}
