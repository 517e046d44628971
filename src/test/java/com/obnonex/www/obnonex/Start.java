package com.obnonex.www.obnonex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.IBinder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import androidx.media3.session.MediaLibraryService;

import com.obnonex.www.obnonex.player.MediaPlayerService;

import standin.BackendServer;

/**
 * Starts the app in its host, Robolectric: the backend stand-in on a loopback port, the manifest's
 * Application, then the launcher MainActivity, and prints what the screen shows.
 * Run with the README's start command.
 */
public class Start {
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Launch.class);
        for (Failure f : result.getFailures()) {
            System.out.println(f.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Launch {
        @Test
        public void launch() throws Exception {
            BackendServer backend = BackendServer.start();
            System.out.println("backend stand-in at " + backend.url());
            Class<? extends Activity> main;
            try {
                main = Class.forName("com.obnonex.www.obnonex.MainActivity").asSubclass(Activity.class);
            } catch (ClassNotFoundException e) {
                System.out.println("MainActivity is not in the build yet (see the excludes list in pom.xml)");
                return;
            }
            // The Home feed's player connection reaches the app's own player service, as bindService does on a device.
            Application app = RuntimeEnvironment.getApplication();
            IBinder player = Robolectric.buildService(MediaPlayerService.class).create().get()
                    .onBind(new Intent(MediaLibraryService.SERVICE_INTERFACE));
            shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MediaPlayerService.class), player);
            Activity activity = Robolectric.buildActivity(main).setup().get();
            // The window's first frame (a software one here) sets the splash animation going; then it runs to its end.
            View splash = activity.findViewById(R.id.image_obnonex_login_screen);
            if (splash != null) splash.draw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
            ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
            // A signed-out start hands over to the login screen.
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (activity.isFinishing() && next != null) {
                activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                        .asSubclass(Activity.class), next).setup().get();
                ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
            }
            System.out.println("screen: " + activity.getClass().getSimpleName());
            print(activity.getWindow().getDecorView(), "  ");
        }

        private static void print(View v, String indent) {
            if (v.getVisibility() != View.VISIBLE) return;
            if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
                System.out.println(indent + ((TextView) v).getText());
            }
            if (v instanceof ViewGroup) {
                ViewGroup g = (ViewGroup) v;
                for (int i = 0; i < g.getChildCount(); i++) print(g.getChildAt(i), indent);
            }
        }
    }
}
