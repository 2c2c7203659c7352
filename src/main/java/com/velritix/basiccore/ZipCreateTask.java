package com.velritix.basiccore;

import android.util.Log;

/** ZIP on its own thread: packs the files the string array names into zipArchive, then resumes. */
final class ZipCreateTask implements Runnable {
	final Run host;

	ZipCreateTask(Run parent) {
		host = parent;
	}

	@Override
	public final void run() {
		try {
			// Names are relative to the current folder, like every other file statement; empty
			// elements are skipped.
			StringArray names = host.zipFileNames;
			int count = names.getLength();
			// Sized to the whole array, so skipped empty names leave null slots that ZipLister.zip
			// receives.
			String[] files = new String[count];
			for (int i = 0; i < count; i++) {
				String name = names.get(i);
				if (name.length() > 0)
					files[i] = FileManager.normalizePath(Run.basePath + "/" + Run.currentDir + "/"
							+ name);
			}
			ZipLister.zip(host.zipArchive, files);
		} catch (Exception e) {
			// There is no error to report back here: a failed ZIP leaves no archive behind, which
			// the program can test with ISFILE.
			Log.e("BasicCore", "ZIP " + host.zipArchive + " - " + e.toString());
		} finally {
			// In finally so the program resumes even when the ZIP fails.
			host.scheduleRun();
		}
	}
}
