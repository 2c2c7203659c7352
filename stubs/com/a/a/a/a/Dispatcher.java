// No-op stand-in for the analytics tracker that the code reaches in this package.
package com.a.a.a.a;

/** The dispatcher. */
public interface Dispatcher {
	/** starts the dispatcher */
	void start(DispatcherCallbacks callbacks, String referrer);

	/** stops the dispatcher */
	void stop();
}
