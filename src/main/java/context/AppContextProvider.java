package context;

import android.content.Context;

/**
 * The application's context, for code that has no other at hand. Set once by
 * startup.ApplicationInitializer when the application starts.
 */
public abstract class AppContextProvider {
    private static Context appContext;

    public static void setContext(Context context) {
        appContext = context.getApplicationContext();
    }

    public static Context getContext() {
        return appContext;
    }
}
