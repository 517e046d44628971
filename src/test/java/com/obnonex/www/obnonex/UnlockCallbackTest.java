/*
 * Checks that UnlockCallback, used as a Completable observer, runs its callback once when the
 * unlock completes and not when it errors. The last call has no assertion: it passes as long as
 * completing with a null callback does not throw.
 */
package com.obnonex.www.obnonex;

import static org.junit.Assert.assertEquals;

import io.reactivex.Completable;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UnlockCallbackTest {
    @Test
    public void runsTheCallbackOnlyWhenTheUnlockCompletes() {
        AtomicInteger runs = new AtomicInteger();
        Completable.complete().subscribe(new UnlockCallback(runs::incrementAndGet));
        assertEquals(1, runs.get());

        Completable.error(new IllegalStateException("unlock failed"))
                .subscribe(new UnlockCallback(runs::incrementAndGet));
        assertEquals(1, runs.get());

        Completable.complete().subscribe(new UnlockCallback(null));
    }
}
