package com.velritix.basiccore;

/** BTREAD n, v [, max]: reads what has arrived on the channel into v, then resumes the program. */
final class SerialReadTask implements Runnable {
	final Run host;

	SerialReadTask(Run parent) {
		host = parent;
	}

	@Override
	public final void run() {
		host.btResultVar.setString(Run.btChannels[host.channelIndex].read(host.btReadLength));
		// Resumes only once v holds the text read, so the next statement sees it.
		host.scheduleRun();
	}
}
