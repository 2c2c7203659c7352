package com.velritix.basiccore;

/**
 * Worker for BTREADUTF; the program resumes only after the message is stored.
 */
final class SerialReadUtfTask implements Runnable {
	final Run host;

	SerialReadUtfTask(Run parent) {
		host = parent;
	}

	@Override
	public final void run() {
    	// BTREADUTF: stores one writeUTF message from the Bluetooth channel at channelIndex in the
    	// current variable, then lets the program continue.
    	host.btResultVar.setString(Run.btChannels[host.channelIndex].readUtf());
		host.scheduleRun();
	}
}
