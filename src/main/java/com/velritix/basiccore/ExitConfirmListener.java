package com.velritix.basiccore;

import android.content.DialogInterface;

/** Yes on the exit confirmation: stops the program and closes the activity. */
final class ExitConfirmListener implements DialogInterface.OnClickListener {
	final Run host;

	ExitConfirmListener(Run parent) {
		host = parent;
	}

	@Override
	public final void onClick(DialogInterface dialog, int id) {
		dialog.dismiss();
		host.stopProgram();
		host.finish();
	}
}
