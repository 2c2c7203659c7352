package com.velritix.basiccore;

import android.media.MediaPlayer;
import android.view.View;

/** At the end of PLAYVIDEO's video, leaves the video screen for the text screen. */
final class VideoCompletionListener implements MediaPlayer.OnCompletionListener {
	final Run host;

	VideoCompletionListener(Run parent) {
		host = parent;
	}

	@Override
	public final void onCompletion(MediaPlayer player) {
		// Only while the video panel is still showing: the program may have switched to graphics
		// or another screen since, and that screen stays. PLAYVIDEO doesn't make the program wait
		// (it goes on at once), so there is nothing to resume here.
		View video = host.findViewById(R.id.llVideo);
		// Null when the layout has no video panel; if it isn't visible, another screen has taken
		// over and stays.
		if (video != null && video.getVisibility() == View.VISIBLE)
			host.showTextScreen();
	}
}
