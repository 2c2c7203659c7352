package com.velritix.basiccore;

import android.content.DialogInterface;

final class DialogDismissListener implements android.content.DialogInterface.OnClickListener {
	final Run host;
	
	DialogDismissListener(Run parent) {
		host = parent;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// Removes dialog 2 instead of only dismissing it, so it is built fresh the next time it is
		// shown.
		host.removeDialog(2);
		// A 15 ms vibration confirms the tap, given only while the wake lock flag is set.
		if(Run.vibrator != null) if(Run.wakeLockHeld) Run.vibrator.vibrate(15);
		
		if(Run.buttonVariable != null) {
			if(Run.buttonVariable.isSet()) {
				Run.access$6100(0.0);
			} else if(Run.dialogVariable != null) {
				Run.access$6500(Run.dialogVariable.get(0));
			}
		}
		
		host.showTextScreen();
		// Execution resumes only if the program was still running when the dialog closed.
		if(Run.running) host.runProgram();
	}
}
