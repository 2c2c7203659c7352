package com.velritix.basiccore;

import android.content.DialogInterface;

/** OK on the input dialog: the typed text goes to the INPUT variable and the program goes on. */
final class DialogPositiveListener implements DialogInterface.OnClickListener {
	final Run host;

	DialogPositiveListener(Run parent) {
		host = parent;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		Run.feedInput(Run.inputEdit.getText().toString());
		host.removeDialog(1);
		host.scheduleRun();
	}
}
