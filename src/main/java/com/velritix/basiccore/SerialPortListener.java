/*
 * Bridges serial reader callbacks into a UsbSerialPort: received bytes are appended to the port's
 * shared text buffer, one char per byte, and a reader failure marks the port as errored.
 */
package com.velritix.basiccore;

final class SerialPortListener implements com.b.a.a.b.SerialReaderListener {

	final UsbSerialPort port;

	SerialPortListener(UsbSerialPort port) {
		this.port = port;
	}

	@Override
	public final void onRunError(Exception e) {
		port.state = 3;
		port.setLastError(e.toString());
	}

	@Override
	public final void onNewData(byte[] data) {
		if (data.length > 0) {
			synchronized (port.buffer) {
				port.byteIndex = 0;
				while (port.byteIndex < data.length) {
					port.buffer.append((char) (data[port.byteIndex] & 0xff));
					port.byteIndex++;
				}
			}
		}
	}

}
