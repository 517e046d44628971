/*
 * Turns a completion signal into running an optional Runnable. A null runnable is skipped and
 * errors are dropped, so the runnable runs only on success.
 */
package com.obnonex.www.obnonex;

import io.reactivex.CompletableObserver;

import io.reactivex.disposables.Disposable;

class UnlockCallback implements CompletableObserver {
    final Runnable runnable;

    UnlockCallback(Runnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void onSubscribe(Disposable d) { }

    @Override
    public void onComplete() {
        if (runnable != null) {
            runnable.run();
        }
    }

    @Override
    public void onError(Throwable e) { }
}
