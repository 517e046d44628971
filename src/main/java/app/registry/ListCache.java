/*
 * Cache from a triple of classes to a List, shared between threads. lookup borrows a pooled
 * MultiClassKey so repeated lookups need no allocation, reads under the cache lock, then returns
 * the key to the pool. store uses a fresh key because the map keeps it.
 */
package app.registry;

import com.bumptech.glide.util.MultiClassKey;

import androidx.collection.ArrayMap;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

public class ListCache {

    private final AtomicReference keyPool = new AtomicReference();
    private final ArrayMap cache = new ArrayMap();

    public List lookup(Class key, Class subKey, Class type) {
        // getAndSet(null) gives the pooled key to one thread. A concurrent lookup finds null and
        // builds its own key.
        MultiClassKey lookupKey = (MultiClassKey) keyPool.getAndSet(null);
        if (lookupKey == null) {
            lookupKey = new MultiClassKey(key, subKey, type);
        } else {
            lookupKey.set(key, subKey, type);
        }

        List result;
        synchronized (cache) {
            // A null result means no non-null list is stored for this triple.
            result = (List) cache.get(lookupKey);
        }

        keyPool.set(lookupKey);
        return result;
    }

    public void store(Class key, Class subKey, Class type, List result) {
        synchronized (cache) {
            cache.put(new MultiClassKey(key, subKey, type), result);
        }
    }
}
