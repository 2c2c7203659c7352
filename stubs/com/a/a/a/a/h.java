// No-op stand-in for the analytics tracker that the code reaches by these names.
package com.a.a.a.a;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Handler;

/** The tracker. The caller fills its fields itself; its methods do nothing and send nothing. */
public class h {
	private static h instance;

	/** account id */
	public String a;
	/** the Context (the Activity) that started the tracker */
	public Context b;
	public ConnectivityManager c;
	/** user agent product and version, handed to the dispatcher */
	public String d;
	public String e;
	/** dispatch period */
	public int f;
	/** event store */
	public g g;
	/** dispatcher */
	public d_2 h;
	/** power save mode */
	public boolean i;
	/** dispatcher is busy */
	public boolean j;
	/** custom variables for the next event */
	public c_2 k;
	public Handler l;

	/** the one tracker */
	public static synchronized h a() {
		if (instance == null) {
			instance = new h();
		}
		return instance;
	}

	/** sets a custom variable: nothing is kept */
	public boolean a(int index, String name, String value) {
		return false;
	}

	/** schedules the next dispatch: nothing is scheduled */
	public void b() {
	}

	/** cancels pending dispatches: there are none */
	public void c() {
	}

	/** dispatches the stored events: nothing is sent */
	public boolean d() {
		return false;
	}
}
