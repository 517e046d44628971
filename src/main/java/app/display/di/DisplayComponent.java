/*
 * Declares one accessor for obtaining the in-app messaging display object.
 */
package app.display.di;

import com.google.firebase.inappmessaging.display.FirebaseInAppMessagingDisplay;

public interface DisplayComponent {
    FirebaseInAppMessagingDisplay getDisplay();
}
