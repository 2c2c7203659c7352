package com.velritix.basiccore;

import android.content.DialogInterface;

/** Edit on the error dialog: opens the program in the editor at the failing line and closes. */
final class EditClickListener implements DialogInterface.OnClickListener {
	final Run host;

	EditClickListener(Run parent) {
		host = parent;
	}

	@Override
	public final void onClick(DialogInterface dialog, int id) {
		dialog.dismiss();
		// errorLine is the line the error dialog reported; the editor starts there.
		host.openInEditor(Run.programPath, Run.errorLine);
		host.finish();
	}
}
