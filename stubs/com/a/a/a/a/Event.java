// No-op stand-in for the analytics tracker that the code reaches in this package.
package com.a.a.a.a;

/** An event (here a page view). */
public class Event {
	/** the custom variables sent with the event */
	public CustomVariables customVariables;

	public Event(int storeId, String account, String category, String action, int screenWidth, int screenHeight) {
	}
}
