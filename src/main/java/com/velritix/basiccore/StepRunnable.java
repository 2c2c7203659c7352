package com.velritix.basiccore;

/** Posted on the UI handler by scheduleRun: runs the program on from where it stopped. */
final class StepRunnable implements Runnable {
	final Run host;

	StepRunnable(Run parent) {
		host = parent;
	}

	@Override
	public final void run() {
		// Runs on the UI handler's thread, whatever thread called scheduleRun.
		host.runProgram();
	}
}
