package startup;

import android.app.Activity;
import android.view.WindowManager;

/**
 * Readies the launch screen's window before its layout is set: the splash is drawn full screen,
 * and MainActivity.hideSplashScreen clears the flag again.
 */
public abstract class LaunchSetup {
    public static void prepare(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
}
