// Stand-in for the usb-serial driver's driver of one device, reached by these names: it has one loopback port.
package com.b.a.a.a;

/** The driver of one USB device. */
public final class m {
	private final n port = new n();

	m() {
	}

	/** the device's (first and only) port */
	public n c() {
		return port;
	}
}
