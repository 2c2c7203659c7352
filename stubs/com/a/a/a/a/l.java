// No-op stand-in for the analytics tracker that the code reaches by these names.
package com.a.a.a.a;

/** A dispatcher that sends nothing. */
public class l implements d_2 {
	public l(String product, String version) {
	}

	@Override
	public void a(j callbacks, String referrer) {
	}

	@Override
	public void a() {
	}
}
