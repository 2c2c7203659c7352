package com.velritix.basiccore;

import android.media.MediaPlayer;

/** End of the sound on an audio channel: the channel keeps its player, ready to play again. */
final class AudioCompletionListener implements MediaPlayer.OnCompletionListener {
	final Run host;

	/**
	 * Registered on a channel's MediaPlayer; onCompletion receives the player whose sound ended.
	 */
	AudioCompletionListener(Run parent) {
		host = parent;
	}

	@Override
	public final void onCompletion(MediaPlayer player) {
		// Nothing to do: PLAYAUDIO doesn't make the program wait, and the finished player stays
		// in Run.mediaPlayers, so GETAUDIOPOSITION reads the end, RESUMEAUDIO plays it again from
		// the start, and STOPAUDIO or the end of the program releases it.
	}
}
