/*
 * Asks the host's camera for a picture with only the JPEG callback set, then shows a long toast.
 */
package com.velritix.basiccore;

import android.widget.Toast;

final class CapturePhotoTask implements Runnable {
	final AutomaticCamera host;

	CapturePhotoTask(AutomaticCamera parent) {
		host = parent;
	}

	@Override
	public final void run() {
        host.camera.takePicture(null, null, null, host.pictureCallback);
        Toast.makeText(host.context, host.resources.getString(R.string.taking_photo), Toast.LENGTH_LONG).show();
	}
}
