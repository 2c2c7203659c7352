package com.velritix.basiccore;

import android.content.DialogInterface;

/** Exit on the error dialog, and Yes on the exit confirmation: stops the program and closes the activity. */
final class ExitClickListener implements DialogInterface.OnClickListener {
	final Run host;

	ExitClickListener(Run parent) {
		host = parent;
	}

	@Override
	public final void onClick(DialogInterface dialog, int id) {
		dialog.dismiss();
		// Stopped before finish, so the program does not go on running while the activity closes.
		host.stopProgram();
		host.finish();
	}
}
