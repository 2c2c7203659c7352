package com.velritix.basiccore;

final class PrintTask implements Runnable {
	final Run host;

	PrintTask(Run parent) {
		host = parent;
	}

	@Override
	public final void run() {
    	// Stores the output of the channel at channelIndex in the current variable, then lets the
    	// program continue.
    	host.currentVariable.set(Run.arrayCells[host.channelIndex].getOutput());
		host.scheduleRun();
	}
}
