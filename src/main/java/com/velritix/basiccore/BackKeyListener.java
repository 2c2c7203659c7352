package com.velritix.basiccore;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class BackKeyListener implements DialogInterface.OnKeyListener {
	final Run host;

	BackKeyListener(Run parent) {
		host = parent;
	}

	@Override
	public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK) {
    		// Without executableBundle both Back and Menu show dialog 4; with executableBundle, Back asks to
    		// exit while running, or else stops and finishes.
    		if(Run.executableBundle != null) {
    			if(Run.running) host.showExitDialog();
    			else {
    				host.stopProgram();
    				host.finish();
    			}
    		} else host.showDialog(4);
    		// Returning true consumes the key so the dialog isn't closed by default handling.
    		return(true);
		} else if((keyCode == KeyEvent.KEYCODE_MENU) && (Run.executableBundle == null)) {
			host.showDialog(4);
			return(true);
		}
		
		return(false);
	}
}
