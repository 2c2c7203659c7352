package com.velritix.basiccore;

/**
 * SENDEMAILAUTO's worker: sends Run.emailMessage and sets the status variable (preset to 0 by
 * the statement) to 1 when it was sent, then resumes the program.
 */
final class SendEmailTask implements Runnable {
	final Run host;

	SendEmailTask(Run parent) {
		host = parent;
	}

	@Override
	public final void run() {
		final Variable status = Run.emailResultVar;
		final EmailMessage message = Run.emailMessage;
		// Sending comes before the status check, so a missing status variable still sends; any
		// failure leaves the preset 0.
		if (message != null && message.send() && status != null) {
			status.setNumber(1);
		}
		host.scheduleRun();
	}
}
