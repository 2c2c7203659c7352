// No-op stand-in for the analytics tracker that the code reaches in this package.
package com.a.a.a.a;

/** The dispatcher's callbacks into the tracker. */
public class DispatcherCallbacks {
	public DispatcherCallbacks(AnalyticsTracker tracker) {
	}
}
