// No-op stand-in for the analytics tracker that the code reaches by these names.
package com.a.a.a.a;

/** The event store. */
public interface g {
	/** store id */
	int c();

	/** stores an event */
	void a(f event);

	/** starts a new visit */
	void e();

	/** referrer */
	String d();
}
