package com.velritix.basiccore;

import android.content.DialogInterface;

/** OK on the compile-success dialog: closes it and the activity. */
final class CompileSuccessListener implements DialogInterface.OnClickListener {
	final Run host;

	CompileSuccessListener(Run parent) {
		host = parent;
	}

	@Override
	public final void onClick(DialogInterface dialog, int id) {
		dialog.dismiss();
		// The dialog is dismissed before finish, so it is not left showing on a closing activity.
		host.finish();
	}
}
