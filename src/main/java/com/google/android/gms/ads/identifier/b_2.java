/*
 * Watchdog thread that starts as soon as it is constructed and waits on a one-count latch, field
 * c; counting the latch down in time cancels the action.
 */
package com.google.android.gms.ads.identifier;

import java.lang.ref.WeakReference;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Calls b() on the client when the latch is not counted down within the timeout. */
final class b_2 extends Thread {
    private final WeakReference a;
    private final long b;
    boolean d;
    final CountDownLatch c;

    /**
     * Does nothing if the client has already been collected; d is set only when b() actually ran.
     */
    private final void a() {
        AdvertisingIdClient advertisingIdClient = (AdvertisingIdClient) this.a.get();
        if (advertisingIdClient != null) {
            advertisingIdClient.b();
            this.d = true;
        }
    }

    public b_2(AdvertisingIdClient advertisingIdClient, long j) {
        this.a = new WeakReference(advertisingIdClient);
        this.b = j;
        this.c = new CountDownLatch(1);
        this.d = false;
        start();
    }

    @Override // java.lang.Thread, java.lang.Runnable
    public final void run() {
        try {
            // The timeout is in milliseconds, and an interrupt is handled the same way as a
            // timeout.
            if (!this.c.await(this.b, TimeUnit.MILLISECONDS)) {
                a();
            }
        } catch (InterruptedException unused) {
            a();
        }
    }
}
