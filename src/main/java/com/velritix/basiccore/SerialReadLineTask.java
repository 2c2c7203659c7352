package com.velritix.basiccore;

/**
 * BTREADLN n, v: reads one line from the channel into v,
 * then resumes the program.
 */
final class SerialReadLineTask implements Runnable {
	final Run host;

	SerialReadLineTask(Run parent) {
		host = parent;
	}

	@Override
	public final void run() {
		host.btResultVar.setString(Run.btChannels[host.channelIndex].readLine());
		// Resumes only after readLine has returned and v holds the line.
		host.scheduleRun();
	}
}
