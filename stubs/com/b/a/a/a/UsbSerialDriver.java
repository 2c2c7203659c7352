// Stand-in for the usb-serial driver's driver of one device, reached in this package: it has one loopback port.
package com.b.a.a.a;

/** The driver of one USB device. */
public final class UsbSerialDriver {
	private final SerialPort port = new SerialPort();

	UsbSerialDriver() {
	}

	/** the device's (first and only) port */
	public SerialPort getPort() {
		return port;
	}
}
