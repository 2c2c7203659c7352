// No-op stand-in for the analytics tracker that the code reaches in this package.
package com.a.a.a.a;

/** The event store. */
public interface EventStore {
	/** store id */
	int getStoreId();

	/** stores an event */
	void putEvent(Event event);

	/** starts a new visit */
	void startNewVisit();

	/** referrer */
	String getReferrer();
}
