package com.velritix.basiccore;

import android.view.MotionEvent;
import android.view.View;

/** Hands touches on the playing video to the program's touch handling. */
final class VideoTouchListener implements View.OnTouchListener {
	final Run host;

	VideoTouchListener(Run parent) {
		host = parent;
	}

	@Override
	public final boolean onTouch(View view, MotionEvent event) {
		return host.handleTouch(event);
	}
}
