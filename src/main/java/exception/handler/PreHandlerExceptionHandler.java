/*
 * Coroutine exception handler, registered under CoroutineExceptionHandler.Key, that on API levels
 * 26 and 27 passes an exception to the thread pre-handler returned by
 * Thread.getUncaughtExceptionPreHandler. The method is looked up by reflection and cached in
 * _preHandler. On other levels, or when no method or handler is found, handleException does
 * nothing.
 */
package exception.handler;

import android.os.Build;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import kotlin.coroutines.AbstractCoroutineContextElement;
import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.CoroutineExceptionHandler;

public final class PreHandlerExceptionHandler extends AbstractCoroutineContextElement implements CoroutineExceptionHandler {
    // Holds `this` until the pre-handler lookup has run, then the found method or null
    private volatile Object _preHandler = this;

    private Method findPreHandler() {
        Object existing = _preHandler;
        // Concurrent first calls may each run the lookup, but they all store the same result.
        if (existing != this) return (Method) existing;
        Method found;
        try {
            found = Thread.class.getDeclaredMethod("getUncaughtExceptionPreHandler");
            // this method must be public static
            int required = Modifier.PUBLIC | Modifier.STATIC;
            // Both bits must be set: PUBLIC|STATIC|NATIVE passes, while PUBLIC alone clears the
            // result.
            if ((found.getModifiers() & required) != required) found = null;

        } catch (Throwable t) {
            // Any lookup failure, such as a missing method, caches null, so the lookup is not
            // retried.
            found = null;
        }
        _preHandler = found;
        return found;
    }

    public PreHandlerExceptionHandler() {
        super(CoroutineExceptionHandler.Key);
    }

    @Override
    public void handleException(CoroutineContext context, Throwable exception) {

        if (Build.VERSION.SDK_INT >= 26 && Build.VERSION.SDK_INT < 28) {
            Method method = findPreHandler();
            Thread.UncaughtExceptionHandler preHandler;
            Object preHandlerObj = null;
            // invoke(null) needs a static method; its failures propagate, wrapped unchecked.
            if (method != null) try { preHandlerObj = method.invoke(null); } catch (IllegalAccessException | InvocationTargetException e) { throw new RuntimeException(e); }
            // instanceof is false for null, so a missing method and a null pre-handler both end
            // with nothing called.
            if (preHandlerObj instanceof Thread.UncaughtExceptionHandler) {
                preHandler = (Thread.UncaughtExceptionHandler) preHandlerObj;
            } else {
                preHandler = null;
            }
            if (preHandler != null) preHandler.uncaughtException(Thread.currentThread(), exception);

        }

    }
}
