package com.velritix.basiccore;

/**
 * The rest of stopProgram, off the UI thread: closes the files, databases, sockets, FTP sessions
 * and USB ports the program left open. The tables are taken when the task is made, so a program
 * started again meanwhile keeps its new ones.
 */
final class StopTask implements Runnable {
	final FileManager[] files = Run.files;
	final DatabaseHelper[] channels = Run.sqlDatabases;
	final SocketConnection[] entries = Run.tcpConnections;
	final FtpClient[] ftpSessions = Run.ftpSessions;
	final UsbSerialPort[] usbConnections = Run.usbConnections;

	StopTask(Run parent) {
		// Cleared as soon as the task is made, on the calling thread, not when the closing ends.
		Run.stopping = false;
	}

	@Override
	public final void run() {
		// Closes files, databases, sockets, FTP, then USB; the first exception ends the rest, and
		// nothing is reported.
		try {
			for (int i = 0; files != null && i < files.length; i++)
				files[i].close();
			for (int i = 0; channels != null && i < channels.length; i++)
				channels[i].close();
			for (int i = 0; entries != null && i < entries.length; i++)
				entries[i].disconnect();
			for (int i = 0; ftpSessions != null && i < ftpSessions.length; i++)
				ftpSessions[i].disconnect();
			for (int i = 0; usbConnections != null && i < usbConnections.length; i++)
				usbConnections[i].close();
		} catch (Exception e) {
		}
	}
}
