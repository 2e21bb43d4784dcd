package net.prirovio.database;

/**
 * Listener use to indicate that data has been updated
 *
 * @param <T> The type of data that the event indicates
 */
public interface DatabaseUpdateListener<T> {
	/**
	 * Called once per live registered listener, on the notifying thread, with the same data object
	 * for all of them.
	 */
	void databaseUpdated(T data);
}
