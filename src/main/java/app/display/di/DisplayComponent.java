package app.display.di;

import com.google.firebase.inappmessaging.display.a_2;

/**
 * Only getDisplay is exposed; the rest of the graph stays internal.
 */
public interface DisplayComponent {
    a_2 getDisplay();
}
