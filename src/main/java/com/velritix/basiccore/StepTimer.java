package com.velritix.basiccore;

import android.os.CountDownTimer;

/** The pause between two time slices of the program, or a WAIT: when it runs out the program goes on. */
final class StepTimer extends CountDownTimer {
	final Run host;

	StepTimer(Run parent, long ms) {
		// Interval equals the total, so only onFinish matters; onTick does nothing.
		super(ms, ms);
		host = parent;
	}

	@Override
	public final void onTick(long remaining) {
	}

	@Override
	public final void onFinish() {
		// Cleared before runProgram, which may start the next timer.
		Run.stepTimer = null;
		// The pause is spent: a later wait for the user starts no timer of its own.
		Run.stepDelay = 0;
		// A timed wait for a key or a touch has ended: later keys and touches don't answer it.
		Run.awaitingKey = Run.touchWaiting = Run.touchEventWaiting = false;
		Run.keyVariable = null;
		host.runProgram();
	}
}
