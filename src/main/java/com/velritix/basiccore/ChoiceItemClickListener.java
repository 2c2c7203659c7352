package com.velritix.basiccore;

import android.view.View;
import android.widget.AdapterView;

/** A choice in the selection list goes to the LIST variable: its index or its text. */
final class ChoiceItemClickListener implements AdapterView.OnItemClickListener {
	final Run host;

	ChoiceItemClickListener(Run parent) {
		host = parent;
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		choose(host, position, Run.dialogVariable.getStringAt(position));
	}

	/**
	 * Shared with ChoiceKeyListener, which passes -1 and "" for a cancel. The program resumes only
	 * while it is running.
	 */
	static void choose(Run host, int position, String text) {
		host.removeDialog(3);
		// With no LIST variable the choice is dropped, but the text screen still comes back.
		if (Run.buttonVariable != null) {
			if (Run.buttonVariable.isNumeric())
				Run.sendButtonNumber(position);
			else
				Run.sendButtonText(text);
		}
		host.showTextScreen();
		if (Run.running)
			host.runProgram();
	}
}
