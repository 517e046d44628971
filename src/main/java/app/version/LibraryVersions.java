/*
 * Produces one space-separated string of name/version pairs. The LibraryVersion set given to the
 * constructor is formatted once. describe then appends the heartbeat controller's current versions
 * each time it is called. createComponent returns a c_2 whose factory lambda passes the container
 * to createInstance. createInstance builds the object from container.d(LibraryVersion.class) and
 * HeartBeatController.getInstance().
 */
package app.version;

import J5.c_2;
import J5.d_2;
import J5.q_2;

import java.util.Iterator;
import java.util.Set;

public class LibraryVersions implements LibraryVersionSource {
    private final HeartBeatController heartBeatController;
    private final String versionList;

    public static c_2 createComponent() {
        return c_2.e(LibraryVersionSource.class).b(q_2.o(LibraryVersion.class)).f(container -> createInstance(container)).d();
    }

    private static LibraryVersionSource createInstance(d_2 container) {
        return new LibraryVersions(container.d(LibraryVersion.class), HeartBeatController.getInstance());
    }

    LibraryVersions(Set set, HeartBeatController heartBeatController) {
        this.versionList = buildVersionString(set);
        this.heartBeatController = heartBeatController;
    }

    @Override
    public String describe() {
        // With no heartbeat versions, the cached string is returned alone, without a trailing
        // space.
        if (this.heartBeatController.getVersions().isEmpty()) {
            return this.versionList;
        }
        return versionList + " " + buildVersionString(heartBeatController.getVersions());
    }

    /**
     * Pairs are joined in the set's iteration order. For example, {a 1.0, b 2.0} gives "a/1.0
     * b/2.0", and an empty set gives an empty string.
     */
    private static String buildVersionString(Set set) {
        StringBuilder versionsBuilder = new StringBuilder();
        Iterator iterator = set.iterator();
        while (iterator.hasNext()) {
            LibraryVersion libraryVersion = (LibraryVersion) iterator.next();
            versionsBuilder.append(libraryVersion.getName()).append('/').append(libraryVersion.getVersion());
            // A separator is added only when another element follows, so the result never ends in
            // a space.
            if (iterator.hasNext()) {
                versionsBuilder.append(' ');
            }
        }
        return versionsBuilder.toString();
    }
}
