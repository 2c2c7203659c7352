// No-op stand-in for the analytics tracker that the code reaches by these names.
package com.a.a.a.a;

/** An event (here a page view). */
public class f {
	/** the custom variables sent with the event */
	public c_2 o;

	public f(int storeId, String account, String category, String action, int screenWidth, int screenHeight) {
	}
}
