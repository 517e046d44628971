/*
 * Builds c_2 values that carry a LibraryVersion for a named library. libraryComponent uses a fixed
 * version string. libraryComponentWithExtractor computes the version later, when createFromContext
 * runs the ValueExtractor on the Context it gets from the container.
 */
package app.version;

import J5.c_2;
import J5.d_2;
import J5.q_2;

import android.content.Context;

public abstract class VersionComponents {
    public static c_2 libraryComponent(String libraryName, String versionName) {
        return c_2.l(LibraryVersion.create(libraryName, versionName), LibraryVersion.class);
    }

    public static c_2 libraryComponentWithExtractor(String str, final ValueExtractor extractor) {
        return c_2.m(LibraryVersion.class).b(q_2.l(Context.class)).f(container -> createFromContext(str, extractor, container)).d();
    }

    private static LibraryVersion createFromContext(String str, ValueExtractor valueExtractor, d_2 container) {
        // The extractor receives the Context as a plain Object, and its result becomes the version
        // string.
        return LibraryVersion.create(str, valueExtractor.extract((Context) container.a(Context.class)));
    }

    public interface ValueExtractor {
        String extract(Object obj);
    }
}
