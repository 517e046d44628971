// Stand-in for Firebase In-App Messaging's display (com.google.firebase:firebase-inappmessaging-display),
// which is not served on Maven Central. No campaign server, so there is never a message to show.
package com.google.firebase.inappmessaging.display;

public class FirebaseInAppMessagingDisplay {

    public FirebaseInAppMessagingDisplay() {}
}
