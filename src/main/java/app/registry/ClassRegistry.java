/*
 * Ordered list of type-to-Glide Encoder pairs. find returns the handler of the first entry whose
 * type is the queried class or a supertype of it, or null if nothing matches. Both methods lock
 * the registry.
 */
package app.registry;

import java.util.ArrayList;
import java.util.List;

import com.bumptech.glide.load.Encoder;

public class ClassRegistry {

    private final List entries = new ArrayList();

    public synchronized void register(Class type, Encoder handler) {
        entries.add(new ClassEntry(type, handler));
    }

    /**
     * Registration order decides precedence: an earlier Object entry shadows a later String entry.
     */
    public synchronized Encoder find(Class type) {
        for (ClassEntry entry : (List<ClassEntry>) entries) {
            if (entry.matches(type)) return entry.handler;
        }
        return null;
    }

    private static final class ClassEntry {

        private final Class type;
        final Encoder handler;

        ClassEntry(Class type, Encoder handler) {
            this.type = type;
            this.handler = handler;
        }

        boolean matches(Class candidate) {
            return type.isAssignableFrom(candidate);
        }
    }
}
