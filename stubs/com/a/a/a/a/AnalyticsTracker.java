// No-op stand-in for the analytics tracker that the code reaches in this package.
package com.a.a.a.a;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Handler;

/** The tracker. The caller fills its fields itself; its methods do nothing and send nothing. */
public class AnalyticsTracker {
	private static AnalyticsTracker instance;

	/** account id */
	public String accountId;
	/** the Context (the Activity) that started the tracker */
	public Context context;
	public ConnectivityManager connectivityManager;
	/** user agent product and version, handed to the dispatcher */
	public String userAgentProduct;
	public String userAgentVersion;
	/** dispatch period */
	public int dispatchPeriod;
	/** event store */
	public EventStore eventStore;
	/** dispatcher */
	public Dispatcher dispatcher;
	/** power save mode */
	public boolean powerSaveMode;
	/** dispatcher is busy */
	public boolean dispatcherBusy;
	/** custom variables for the next event */
	public CustomVariables customVariables;
	public Handler handler;

	/** the one tracker */
	public static synchronized AnalyticsTracker getInstance() {
		if (instance == null) {
			instance = new AnalyticsTracker();
		}
		return instance;
	}

	/** sets a custom variable: nothing is kept */
	public boolean setCustomVar(int index, String name, String value) {
		return false;
	}

	/** schedules the next dispatch: nothing is scheduled */
	public void scheduleNextDispatch() {
	}

	/** cancels pending dispatches: there are none */
	public void cancelPendingDispatches() {
	}

	/** dispatches the stored events: nothing is sent */
	public boolean dispatch() {
		return false;
	}
}
