/*
 * Groups ResourceDecoder subscriptions under string keys and answers queries in key order.
 * subscribe records each key the first time it is seen and appends to that key's list.
 * findHandlers walks keys in their current order and collects every matching decoder, duplicates
 * included; findUniqueHandlers collects each matching subscriber class once. reorderKeys moves the
 * given keys to the front and keeps the rest in their old order.
 */
package app.registry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.bumptech.glide.load.ResourceDecoder;

public class SubscriberRegistry {

    private final List keys = new ArrayList();
    private final Map subscribers = new HashMap();

    /**
     * Called only under the registry lock. Creates both the key slot and an empty list on first
     * use.
     */
    private synchronized List subscribersFor(String key) {
        if (!keys.contains(key)) {
            keys.add(key);
        }

        List result = (List) subscribers.get(key);
        if (result == null) {
            result = new ArrayList();
            subscribers.put(key, result);
        }

        return result;
    }

    /**
     * contextType is stored as the subscription's subscriberType.
     */
    public synchronized void subscribe(String key, ResourceDecoder handler,
                                       Class eventType, Class contextType) {
        subscribersFor(key).add(new Subscription(eventType, contextType, handler));
    }

    public synchronized List findHandlers(Class eventType, Class contextType) {
        List handlers = new ArrayList();
        for (String key : (List<String>) keys) {
            List list = (List) subscribers.get(key);
            if (list == null) continue;
            // Within one key, handlers keep their subscription order.
            for (Subscription subscriber : (List<Subscription>) list) {
                if (subscriber.matches(eventType, contextType)) {
                    handlers.add(subscriber.handler);
                }
            }
        }
        return handlers;
    }

    public synchronized List findUniqueHandlers(Class eventType, Class contextType) {
        List handlers = new ArrayList();
        for (String key : (List<String>) keys) {
            List list = (List) subscribers.get(key);
            if (list == null) continue;
            for (Subscription subscriber : (List<Subscription>) list) {
                if (subscriber.matches(eventType, contextType)
                        && !handlers.contains(subscriber.subscriberType)) {
                    handlers.add(subscriber.subscriberType);
                }
            }
        }
        return handlers;
    }

    /**
     * Example: keys [a, b, c] with ordered [c, x] become [c, x, a, b]. x is kept even though it
     * has no subscribers, and the finders skip it because its list is null.
     */
    public synchronized void reorderKeys(List ordered) {
        final List original = new ArrayList(keys);
        keys.clear();
        for (String key : (List<String>) ordered) {
            keys.add(key);
        }
        for (String key : (List<String>) original) {
            if (!ordered.contains(key)) {
                keys.add(key);
            }
        }
    }

    private static class Subscription {

        final Class subscriberType;
        private final Class eventType;
        final ResourceDecoder handler;

        public Subscription(Class eventType, Class subscriberType, ResourceDecoder handler) {
            this.eventType = eventType;
            this.subscriberType = subscriberType;
            this.handler = handler;
        }

        /**
         * The queried event type must be the stored event type or a subtype of it. The stored
         * subscriberType must be the queried type or a subtype of it. Stored (Object, String)
         * therefore matches the query (Integer, CharSequence).
         */
        public boolean matches(Class eventType, Class subscriberType) {
            return this.eventType.isAssignableFrom(eventType)
                    && subscriberType.isAssignableFrom(this.subscriberType);
        }
    }
}
