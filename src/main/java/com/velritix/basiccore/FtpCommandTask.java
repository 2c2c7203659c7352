/*
 * Sends ftpPath and ftpNewPath through the session at ftpIndex, puts the reply lines in arrayVar's
 * string array, then resumes the program.
 */
package com.velritix.basiccore;

final class FtpCommandTask implements Runnable {
	final Run host;

	FtpCommandTask(Run parent) {
		host = parent;
	}

	@Override
	public final void run() {
		final String list[] = Run.ftpSessions[host.ftpIndex].sendCommand(host.ftpPath, host.ftpNewPath);
		// A null or empty reply still sizes the array to one element.
		if(list == null) {
			((StringArray) host.arrayVar.type).copyFrom(new StringArray(false, 1, new int[] { 1 }));
		} else if(list.length <= 0) {
			((StringArray) host.arrayVar.type).copyFrom(new StringArray(false, 1, new int[] { 1 }));
		} else {
			// The strings replace the array's storage directly, giving one element per reply
			// line.
			((StringArray) host.arrayVar.type).copyFrom(new StringArray(false, 1, new int[] { list.length }));
			((StringArray) host.arrayVar.type).strings = list;
		}
		
		host.scheduleRun();
	}
}
