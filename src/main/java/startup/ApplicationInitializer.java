package startup;

import android.app.Application;

import context.AppContextProvider;

/**
 * First step of Application.onCreate: keeps the application context for the code that reaches it
 * through AppContextProvider.
 */
public abstract class ApplicationInitializer {
    public static void initialize(Application application) {
        AppContextProvider.setContext(application);
    }
}
