// No-op stand-in for the analytics tracker that the code reaches in this package.
package com.a.a.a.a;

import android.content.Context;

/** The event store's database helper: no database is opened. */
public class EventStoreDatabaseHelper {
	public EventStoreDatabaseHelper(Context context) {
	}
}
