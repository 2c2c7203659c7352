package com.velritix.basiccore;

/**
 * BTREADLN n, v (despite the class name, this reads): reads one line from the channel into v,
 * then resumes the program.
 */
final class SerialWriteTask implements Runnable {
	final Run host;

	SerialWriteTask(Run parent) {
		host = parent;
	}

	@Override
	public final void run() {
		host.btResultVar.setString(Run.btChannels[host.channelIndex].readLine());
		host.scheduleRun();
	}
}
