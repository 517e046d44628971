package com.obnonex.www.obnonex;

import ma.c_2;

import rx.disposables.b_2;

/**
 * Runs the given Runnable once the unlock completes, and null is allowed. Errors are dropped, and
 * the Runnable is not run.
 */
class UnlockCallback implements c_2 {
    final Runnable runnable;

    UnlockCallback(Runnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void b(b_2 d) { }

    @Override
    public void a() {
        if (runnable != null) {
            runnable.run();
        }
    }

    @Override
    public void onError(Throwable e) { }
}
