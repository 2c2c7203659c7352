package com.velritix.basiccore;

import android.view.KeyEvent;
import android.view.View;

/** BACK on the selection list cancels the choice: the LIST variable gets -1 or an empty text. */
final class ChoiceKeyListener implements View.OnKeyListener {
	final Run host;

	ChoiceKeyListener(Run parent) {
		host = parent;
	}

	@Override
	public final boolean onKey(View view, int keyCode, KeyEvent event) {
		if (keyCode != KeyEvent.KEYCODE_BACK)
			return false;
		// Press and release are both consumed. Only the release chooses, so one BACK cancels once.
		if (event.getAction() == KeyEvent.ACTION_UP)
			ChoiceItemClickListener.choose(host, -1, "");
		return true;
	}
}
