package app.registry;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import key.TypeTripleKey;

import collection.LockedMap;

import resolver.ResolverDescriptor;
import resolver.ResolverGroup;

import factory.DefaultFactory;

public class ResolverCache {

    // Stored in place of a null result, so a cached miss differs from no entry.
    private static final ResolverGroup emptyResult = new ResolverGroup(
            Object.class, Object.class, Object.class,
            Collections.singletonList(
                    new ResolverDescriptor(
                            Object.class, Object.class, Object.class,
                            Collections.emptyList(),
                            new DefaultFactory(),
                            null)),
            null);

    private final LockedMap cache = new LockedMap();
    // Holds one lookup key for reuse between lookups.
    private final AtomicReference keyPool = new AtomicReference();

    /**
     * Takes the pooled key if one is free, otherwise allocates a new one. getAndSet(null) ensures
     * two threads never hold the same instance.
     */
    private TypeTripleKey obtainKey(Class key, Class subKey, Class type) {
        TypeTripleKey lookupKey = (TypeTripleKey) keyPool.getAndSet(null);
        if (lookupKey == null) {
            lookupKey = new TypeTripleKey();
        }

        lookupKey.set(key, subKey, type);
        return lookupKey;
    }

    public ResolverGroup lookup(Class key, Class subKey, Class type) {
        TypeTripleKey lookupKey = obtainKey(key, subKey, type);
        ResolverGroup result;
        synchronized (cache) {
            result = (ResolverGroup) cache.get(lookupKey);
        }

        // Returns the key to the pool. Only store puts keys into the map, and it always builds a
        // fresh one, so this reused instance is never a stored key.
        keyPool.set(lookupKey);
        return result;
    }

    public boolean isEmptyResult(ResolverGroup result) {
        return emptyResult.equals(result);
    }

    /**
     * A null result is cached as emptyResult. Callers use isEmptyResult to tell a cached miss from
     * lookup returning null for a key never stored.
     */
    public void store(Class key, Class subKey, Class type, ResolverGroup result) {
        synchronized (cache) {
            cache.put(
                    new TypeTripleKey(key, subKey, type),
                    result == null ? emptyResult : result);
        }
    }
}
