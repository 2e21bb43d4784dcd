/*
 * Hands objects between parts of the app by string key, keeping them only through weak references,
 * so a stored object can still be garbage-collected. The map is shared by all callers and holds
 * the key until getObject finds it collected or removeObject takes it out.
 */
package net.prirovio.service;

import java.lang.ref.WeakReference;
import java.util.concurrent.ConcurrentHashMap;

public enum Channel {
    INSTANCE;

    private ConcurrentHashMap<String, WeakReference<Object>> data = new ConcurrentHashMap<String, WeakReference<Object>>();

    public void add(String key, Object object) {
        // Adding under a key already in use replaces the earlier reference.
        data.put(key, new WeakReference<Object>(object));
    }

    public Object getObject(String key) {
        Object ob = null;
        WeakReference<Object> wr = data.get(key);
        if (wr != null) {
            ob = wr.get();
            // Collected object: drop the stale key, unless a new object was added under it since.
            if (ob == null) {
                data.remove(key, wr);
            }
        }
        return ob;
    }

    public Object removeObject(String key) {
        Object ob = null;
        WeakReference<Object> wr = data.remove(key);
        if (wr != null) {
            ob = wr.get();
        }
        return ob;
    }
}
