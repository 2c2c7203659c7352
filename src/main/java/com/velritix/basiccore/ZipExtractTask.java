package com.velritix.basiccore;

import android.util.Log;

/** UNZIP on its own thread: unpacks the archive zipArchive into the folder zipFolder, resumes. */
final class ZipExtractTask implements Runnable {
	final Run host;

	ZipExtractTask(Run parent) {
		host = parent;
	}

	@Override
	public final void run() {
		try {
			ZipLister.unzip(host.zipArchive, host.zipFolder);
		} catch (Exception e) {
			// The statement checked that the archive and the folder exist; a damaged archive stops
			// the unpacking where it fails, and the files written so far stay.
			Log.e("BasicCore", "UNZIP " + host.zipArchive + " - " + e.toString());
		} finally {
			// In finally so the program resumes after a failed unpack too; checking the files is
			// left to the program.
			host.scheduleRun();
		}
	}
}
