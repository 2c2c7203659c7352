package com.velritix.basiccore;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/** SHELL on its own thread: runs pendingText with sh -c, hands back its output, then resumes. */
final class BackgroundCommand implements Runnable {
	final Run host;

	BackgroundCommand(Run parent) {
		host = parent;
	}

	@Override
	public final void run() {
		String output = "";
		String errors = "";
		try {
			// The command starts in the program's current folder, where its file names point.
			File folder = new File(FileManager.normalizePath(Run.basePath + "/" + Run.currentDir));
			// With a null environment the command inherits this process's. If the folder is
			// missing, it starts in the app process's working directory.
			Process process = Runtime.getRuntime().exec(
					new String[] { "sh", "-c", host.pendingText }, null,
					folder.isDirectory() ? folder : null);
			// Nothing is typed into the command: it sees the end of its input at once.
			process.getOutputStream().close();
			// The error text is read on a second thread, so that a command filling one pipe while
			// the other is being read cannot block.
			StreamReader errorReader = new StreamReader(process.getErrorStream());
			errorReader.start();
			// Standard output is read here while errorReader drains stderr in parallel.
			output = StreamReader.readAll(process.getInputStream());
			// Joining before reading text makes the other thread's write to it visible here.
			errorReader.join();
			errors = errorReader.text;
			// The exit status is not read; waitFor only lets the process end before the program
			// resumes.
			process.waitFor();
		} catch (Exception e) {
			// A command that can't be started gives no output and the reason as its error text.
			errors = e.toString();
		} finally {
			// Both return variables are optional: out$ gets stdout, err$ gets stderr, as sent.
			if (host.lastResult != null)
				host.lastResult.setString(output);
			if (host.pendingTarget != null)
				host.pendingTarget.setString(errors);
			// This is in finally, so the program resumes even when the command cannot be started.
			host.scheduleRun();
		}
	}

	/** Reads a stream to its end as UTF-8 text. */
	static final class StreamReader extends Thread {
		final InputStream stream;
		String text = "";

		StreamReader(InputStream in) {
			stream = in;
		}

		@Override
		public final void run() {
			try {
				text = readAll(stream);
			} catch (IOException e) {
				text = e.toString();
			}
		}

		static String readAll(InputStream in) throws IOException {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			try {
				// read returns -1 at the end, and with a non-empty buffer it never returns 0.
				for (int n; (n = in.read(buffer)) > 0;)
					bytes.write(buffer, 0, n);
			} finally {
				in.close();
			}
			// Decoding once at the end keeps a multibyte character whole when it is split across
			// reads.
			return bytes.toString("UTF-8");
		}
	}
}
