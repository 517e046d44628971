/*
 * Helpers for wrapping an object behind a dynamic proxy of a given type. Each proxied call is
 * re-resolved by class and method name in the target's class loader and then invoked on the
 * target. Exceptions thrown by the target are rethrown as they are, and other reflection errors
 * become RuntimeException. A separate helper tests a collection for a flag, also accepting a
 * ":dev" variant of it on eng and userdebug builds.
 */
package app.util.reflect;

import android.os.Build;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Collection;

public abstract class ReflectiveProxies {
    /**
     * A null handler yields null instead of a proxy. Proxy.newProxyInstance requires cls to be an
     * interface visible to this class's loader.
     */
    public static Object newProxy(Class cls,
                                  InvocationHandler invocationHandler) {
        if (invocationHandler == null) {
            return null;
        }
        return cls.cast(Proxy.newProxyInstance(
                ReflectiveProxies.class.getClassLoader(),
                new Class[]{cls},
                invocationHandler));
    }

    /**
     * For example, with {"x:dev"} and "x", the result is true on eng or userdebug builds and false
     * on any other build type.
     */
    public static boolean containsFlag(Collection collection, String str) {
        return collection.contains(str) ||
                (isDebugBuild() && collection.contains(str + ":dev"));
    }

    public static InvocationHandler createHandler(Object obj) {
        if (obj == null) {
            return null;
        }
        return new MethodInvocationHandler(obj);
    }

    /**
     * Loads and initializes the declaring class by name in classLoader, then looks up a method
     * declared directly on it with the same name and parameter classes. Inherited methods are not
     * found.
     */
    public static Method resolveMethod(Method method, ClassLoader classLoader) throws
            ClassNotFoundException, NoSuchMethodException {
        return Class.forName(method.getDeclaringClass().getName(), true, classLoader)
                .getDeclaredMethod(method.getName(), method.getParameterTypes());
    }

    private static boolean isDebugBuild() {
        String str = Build.TYPE;
        return "eng".equals(str) || "userdebug".equals(str);
    }

    private static class MethodInvocationHandler implements InvocationHandler {
        private final Object target;

        public MethodInvocationHandler(Object obj) {
            this.target = obj;
        }

        @Override // java.lang.reflect.InvocationHandler
        public Object invoke(Object obj, Method method, Object[] objArr) throws Throwable {
            // Resolving in the target's own loader lets the proxy interface and the target's type
            // come from different loaders that share class names.
            ClassLoader classLoader = this.target.getClass().getClassLoader();
            try {
                return ReflectiveProxies.resolveMethod(method, classLoader).invoke(this.target, objArr);
            } catch (InvocationTargetException e) {
                // Unwraps the reflective wrapper, so proxy callers see the exception the target
                // actually threw.
                throw e.getTargetException();
            } catch (ReflectiveOperationException e2) {
                // Missing classes or methods and access failures are wrapped unchecked, with the
                // method named in the message.
                throw new RuntimeException("Reflection failed for method " + method, e2);
            }
        }
    }
}
