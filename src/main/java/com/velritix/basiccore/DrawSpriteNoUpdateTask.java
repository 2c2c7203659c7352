package com.velritix.basiccore;

final class DrawSpriteNoUpdateTask implements Runnable {
	final Run host;

	DrawSpriteNoUpdateTask(Run parent) {
		host = parent;
	}

	@Override
	public final void run() {
		// Draws with the current parameters but never calls scheduleRun, so the program doesn't
		// resume here.
		Run.entries[host.currentIndex].connect(host.currentName, host.currentDimension, host.currentChar, host.currentFlags, host.currentCount);
	}
}
