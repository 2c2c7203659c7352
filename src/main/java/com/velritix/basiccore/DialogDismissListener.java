package com.velritix.basiccore;

import android.content.DialogInterface;

final class DialogDismissListener implements android.content.DialogInterface.OnClickListener {
	final Run host;
	// Which of the dialog's buttons: 0, 1 or 2.
	final int button;
	
	DialogDismissListener(Run parent, int index) {
		host = parent;
		button = index;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// Removes dialog 2 instead of only dismissing it, so it is built fresh the next time it is
		// shown.
		host.removeDialog(2);
		// A 15 ms vibration confirms the tap when vibrate on touch is set.
		if(Run.vibrator != null) if(Run.vibrateOnTouch) Run.vibrator.vibrate(15);
		
		if(Run.buttonVariable != null) {
			if(Run.buttonVariable.isNumeric()) {
				Run.sendButtonNumber(button);
			} else if(Run.dialogVariable != null) {
				Run.sendButtonText(Run.dialogVariable.getStringAt(button));
			}
		}
		
		host.showTextScreen();
		// Execution resumes only if the program was still running when the dialog closed.
		if(Run.running) host.runProgram();
	}
}
