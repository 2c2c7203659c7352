package com.velritix.basiccore;

import android.app.Activity;
import android.hardware.Camera;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;

/** Saves the photo AutomaticCamera took as a JPEG file named filename and closes the camera. */
final class PictureCallback implements Camera.PictureCallback {
	final AutomaticCamera host;

	PictureCallback(AutomaticCamera parent) {
		host = parent;
	}

	@Override
	public final void onPictureTaken(byte[] data, Camera camera) {
		boolean saved = false;
		// With no data nothing is written and the result is canceled.
		if (data != null) {
			FileOutputStream out = null;
			try {
				out = new FileOutputStream(host.filename);
				out.write(data);
				// Closed inside the try, so a failed close counts as not saved. out is cleared so
				// finally does not close it again.
				out.close();
				out = null;
				saved = true;
			} catch (IOException e) {
				Log.e("AutomaticCamera", "onPictureTaken - " + e.toString());
			} finally {
				if (out != null) {
					try {
						out.close();
					} catch (IOException e) {
					}
				}
			}
		}
		// The camera is free for other apps once the photo is in.
		try {
			// Errors from a camera that is already stopped or released are ignored, so the
			// activity still finishes.
			camera.stopPreview();
			camera.release();
		} catch (Exception e) {
		}
		// Cleared so nothing uses the released camera.
		host.camera = null;
		// A photo that couldn't be written cancels, as any other failure of the camera screen.
		if (saved)
			AutomaticCamera.setOkResult(host);
		else
			host.setResult(Activity.RESULT_CANCELED, host.getIntent());
		host.finish();
	}
}
