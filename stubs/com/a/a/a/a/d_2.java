// No-op stand-in for the analytics tracker that the code reaches by these names.
package com.a.a.a.a;

/** The dispatcher. */
public interface d_2 {
	/** starts the dispatcher */
	void a(j callbacks, String referrer);

	/** stops the dispatcher */
	void a();
}
