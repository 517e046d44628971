package com.obnonex.www.obnonex;

import android.app.Activity;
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
import org.robolectric.shadows.ShadowLooper;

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
            Activity activity = Robolectric.buildActivity(main).setup().get();
            // Lets the launch splash animation run to its end.
            ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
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
