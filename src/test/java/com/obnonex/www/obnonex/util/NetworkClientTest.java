package com.obnonex.www.obnonex.util;

import com.obnonex.www.obnonex.Wait;

import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

/** Waiting helpers of the tests that call the backend through the app's request queue. */
public class NetworkClientTest {
    /** Volley answers on the main looper: idle it until done; fails after 30 s. */
    public static void waitFor(BooleanSupplier done) {
        Wait.until("the condition", done);
    }

    /** Lets answers already on their way arrive (about 0.3 s). */
    public static void settle() throws InterruptedException {
        for (int i = 0; i < 30; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
    }

    public static <T> T await(AtomicReference<T> ref) throws InterruptedException {
        waitFor(() -> ref.get() != null);
        return ref.get();
    }
}
