// No-op stand-in for the analytics tracker that the code reaches in this package.
package com.a.a.a.a;

/** The dispatcher that the tracker makes for itself; this one sends nothing. */
public class NetworkDispatcher implements Dispatcher {
	public NetworkDispatcher(String product, String version) {
	}

	@Override
	public void start(DispatcherCallbacks callbacks, String referrer) {
	}

	@Override
	public void stop() {
	}
}
