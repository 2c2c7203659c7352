// No-op stand-in for the analytics tracker that the code reaches by these names.
package com.a.a.a.a;

/** An event store that keeps nothing. */
public class q implements g {
	public q(r helper) {
	}

	@Override
	public int c() {
		return 0;
	}

	@Override
	public void a(f event) {
	}

	@Override
	public void e() {
	}

	@Override
	public String d() {
		return null;
	}
}
