// Stand-in for the usb-serial driver's reader listener, reached by these names.
package com.b.a.a.b;

/** Gets what the reader reads from a port, and the error that ends it. */
public interface b_2 {
	/** the reader stopped on this error */
	void a(Exception e);

	/** bytes read from the port */
	void a(byte[] data);
}
