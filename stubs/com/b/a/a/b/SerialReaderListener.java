// Stand-in for the usb-serial driver's reader listener, reached in this package.
package com.b.a.a.b;

/** Gets what the reader reads from a port, and the error that ends it. */
public interface SerialReaderListener {
	/** the reader stopped on this error */
	void onRunError(Exception e);

	/** bytes read from the port */
	void onNewData(byte[] data);
}
