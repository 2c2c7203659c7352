package com.velritix.basiccore;

import android.content.DialogInterface;

/** No on the exit confirmation: the program keeps running. */
final class ExitCancelListener implements DialogInterface.OnClickListener {
	final Run host;

	ExitCancelListener(Run parent) {
		host = parent;
	}

	@Override
	public final void onClick(DialogInterface dialog, int id) {
		// Only the dialog closes; program state is untouched, so the run continues.
		dialog.dismiss();
	}
}
