package net.prirovio.database;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds listeners only through weak references. A listener with no other strong reference can be
 * collected and then silently stops getting updates.
 */
public class DatabaseUpdateAdministration<T> {
	private List<WeakReference<DatabaseUpdateListener<T>>> _listenerRefs;
	 
    public DatabaseUpdateAdministration() {
        this._listenerRefs = new ArrayList<WeakReference<DatabaseUpdateListener<T>>>();
    }
 
    /**
     * Registers a listener that will be notified of data changes
     * @param listener the listener to register
     */
    public void registerListener(DatabaseUpdateListener<T> listener) {
        //first check if we haven't seen the listener yet
        for (WeakReference<DatabaseUpdateListener<T>> listenerRef : _listenerRefs) {
        	DatabaseUpdateListener<T> existingListener = listenerRef.get();
            // Matches by identity, not equals. A cleared reference yields null, so it never
            // matches a non-null listener.
            if (existingListener == listener) {
                return;
            }
        }
 
        _listenerRefs.add(new WeakReference<DatabaseUpdateListener<T>>(listener));
    }
 
    /**
     * Unregisters the given listener
     * @param listener the listener to unregister
     */
    public void unRegisterListener(DatabaseUpdateListener<T> listener) {
        int listenerIndex = -1;
        for (int i = 0; i < _listenerRefs.size(); i++) {
        	DatabaseUpdateListener<T> existingListener = _listenerRefs.get(i).get();
 
            if (existingListener == listener) {
                listenerIndex = i;
                break;
            }
        }
 
        // registerListener keeps at most one entry per listener, so removing the first match is
        // enough.
        if (listenerIndex != -1) {
            _listenerRefs.remove(listenerIndex);
        }
    }
 
    /**
     * Notifies all our registered listeners.
     */
    public void notifyAllListeners(T data) {
        // Cleared references are gathered here and removed after the loop, so indices stay valid
        // while listeners are called. Listeners run one by one on the calling thread, in
        // registration order.
        List<WeakReference<DatabaseUpdateListener<T>>> listenersToRemove = new ArrayList<WeakReference<DatabaseUpdateListener<T>>>();
        for (int i = 0; i < _listenerRefs.size(); i++) {
        	WeakReference<DatabaseUpdateListener<T>> listenerRef = _listenerRefs.get(i);
        	DatabaseUpdateListener<T> listener = listenerRef.get();
 
            if (listener != null) {
                // notify the listener of new data.
            	listener.databaseUpdated(data);
            } else {
                //the WeakReference<T> no longer wraps a valid reference. We should remove it!
                listenersToRemove.add(listenerRef);
            }
        }
 
        for (WeakReference<DatabaseUpdateListener<T>> ref : listenersToRemove) {
            _listenerRefs.remove(ref);
        }
    }
}
