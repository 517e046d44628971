// Stand-in for Firebase Instance ID (com.google.firebase:firebase-iid), which is not served on
// Maven Central. Without a registration server there is no token: getToken() answers null.
package com.google.firebase.iid;

public final class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private FirebaseInstanceId() {}

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public String getToken() {
        return null;
    }
}
