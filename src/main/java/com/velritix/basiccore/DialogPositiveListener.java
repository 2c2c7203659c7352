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
		String text = Run.inputEdit.getText().toString();
		// A number is read as VAL reads it: text that is no number gives 0.
		if (Run.numericInput)
			Run.feedInputNumber(Run.parseDoubleLenient(text));
		else
			Run.feedInput(text);
		// Dialog 1 is the input dialog. Removing it rather than only dismissing it makes the next
		// INPUT build it again.
		host.removeDialog(1);
		// Resumes only after the value is stored.
		host.scheduleRun();
	}
}
