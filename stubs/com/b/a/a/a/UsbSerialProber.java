// Stand-in for the usb-serial driver's prober, reached in this package: every USB device that UsbManager lists gets a loopback driver.
package com.b.a.a.a;

import android.hardware.usb.UsbDevice;

/** Finds the driver for a USB device. */
public final class UsbSerialProber {
	/** the name of the one driver this stand-in has */
	private static final String DRIVER_NAME = "LoopbackSerialDriver";

	private UsbSerialProber() {
	}

	/** the driver for a device, a new one each call; null only for a null device */
	public static UsbSerialDriver probeDevice(UsbDevice device) {
		if (device == null) {
			return null;
		}
		// Unlike the library, no device goes unmatched.
		return new UsbSerialDriver();
	}

	/** the name of the driver that probeDevice gives for the device; null for a null device */
	public static String getDriverName(UsbDevice device) {
		if (device == null) {
			return null;
		}
		return DRIVER_NAME;
	}
}
