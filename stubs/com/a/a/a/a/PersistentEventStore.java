// No-op stand-in for the analytics tracker that the code reaches in this package.
package com.a.a.a.a;

/** The event store that the tracker makes for itself, over a database; this one keeps nothing. */
public class PersistentEventStore implements EventStore {
	public PersistentEventStore(EventStoreDatabaseHelper helper) {
	}

	@Override
	public int getStoreId() {
		return 0;
	}

	@Override
	public void putEvent(Event event) {
	}

	@Override
	public void startNewVisit() {
	}

	@Override
	public String getReferrer() {
		return null;
	}
}
