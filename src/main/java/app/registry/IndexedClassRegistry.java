/*
 * Ordered list of type-to-Glide ResourceEncoder pairs. find returns the callback of the earliest
 * registered entry whose type is the queried class or one of its supertypes, and null when none
 * match.
 */
package app.registry;

import java.util.ArrayList;
import java.util.List;

import com.bumptech.glide.load.ResourceEncoder;

public class IndexedClassRegistry {

    private final List entries = new ArrayList();

    public synchronized void register(Class type, ResourceEncoder callback) {
        entries.add(new IndexedEntry(type, callback));
    }

    public synchronized ResourceEncoder find(Class type) {
        int size = entries.size();
        // Size is read once; the lock keeps register from changing the list during the scan.
        for (int i = 0; i < size; i++) {
            IndexedEntry entry = (IndexedEntry) entries.get(i);
            if (entry.matches(type)) return entry.callback;
        }
        return null;
    }

    private static final class IndexedEntry {

        private final Class type;
        final ResourceEncoder callback;

        IndexedEntry(Class type, ResourceEncoder callback) {
            this.type = type;
            this.callback = callback;
        }

        /**
         * True when candidate is type itself, a subclass of it, or an implementer of it.
         */
        boolean matches(Class candidate) {
            return type.isAssignableFrom(candidate);
        }
    }
}
