/*
 * Caches Glide LoadPath results keyed by three classes, recording misses as well as hits. store
 * puts a shared placeholder LoadPath in place of null. A later lookup returning null therefore
 * means the triple was never stored, while isEmptyResult identifies a stored miss. Lookups reuse
 * one pooled MultiClassKey through obtainKey, and map access is synchronized on the cache.
 */
package app.registry;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import com.bumptech.glide.util.MultiClassKey;

import androidx.collection.ArrayMap;

import com.bumptech.glide.load.engine.DecodePath;
import com.bumptech.glide.load.engine.LoadPath;

import com.bumptech.glide.load.resource.transcode.UnitTranscoder;

public class ResolverCache {

    // Stored in place of a null result, so a cached miss differs from no entry.
    private static final LoadPath emptyResult = new LoadPath(
            Object.class, Object.class, Object.class,
            Collections.singletonList(
                    new DecodePath(
                            Object.class, Object.class, Object.class,
                            Collections.emptyList(),
                            new UnitTranscoder(),
                            null)),
            null);

    private final ArrayMap cache = new ArrayMap();
    // Holds one lookup key for reuse between lookups.
    private final AtomicReference keyPool = new AtomicReference();

    /**
     * Takes the pooled key if present, otherwise allocates one. Either way all three classes are
     * set, so nothing from a previous lookup remains.
     */
    private MultiClassKey obtainKey(Class key, Class subKey, Class type) {
        MultiClassKey lookupKey = (MultiClassKey) keyPool.getAndSet(null);
        if (lookupKey == null) {
            lookupKey = new MultiClassKey();
        }

        lookupKey.set(key, subKey, type);
        return lookupKey;
    }

    public LoadPath lookup(Class key, Class subKey, Class type) {
        MultiClassKey lookupKey = obtainKey(key, subKey, type);
        LoadPath result;
        synchronized (cache) {
            result = (LoadPath) cache.get(lookupKey);
        }

        // The key goes back to the pool only after the map read that compares against it. store
        // always inserts new key instances, so the pooled key is never held by the map.
        keyPool.set(lookupKey);
        return result;
    }

    /**
     * After a non-null lookup, callers check this before using the path, since the placeholder
     * carries no decoders.
     */
    public boolean isEmptyResult(LoadPath result) {
        // Calls equals on the placeholder, so a null argument gives false.
        return emptyResult.equals(result);
    }

    public void store(Class key, Class subKey, Class type, LoadPath result) {
        synchronized (cache) {
            cache.put(
                    new MultiClassKey(key, subKey, type),
                    result == null ? emptyResult : result);
        }
    }
}
