package com.velritix.basiccore;

import android.view.MotionEvent;
import android.view.View;

/** Hands touches on the graphics screen to the program's touch handling. */
final class GraphicsTouchListener implements View.OnTouchListener {
	final Run host;

	GraphicsTouchListener(Run parent) {
		host = parent;
	}

	@Override
	public final boolean onTouch(View view, MotionEvent event) {
		// The result decides whether this view keeps getting the rest of a gesture after the first
		// touch.
		return host.handleTouch(event);
	}
}
