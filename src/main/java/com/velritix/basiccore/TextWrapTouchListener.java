package com.velritix.basiccore;

import android.view.MotionEvent;
import android.view.View;

/** Hands touches on the wrapped text screen to the program's touch handling. */
final class TextWrapTouchListener implements View.OnTouchListener {
	final Run host;

	TextWrapTouchListener(Run parent) {
		host = parent;
	}

	@Override
	public final boolean onTouch(View view, MotionEvent event) {
		// Returning false here means this view gets no further events of the gesture.
		return host.handleTouch(event);
	}
}
