package com.velritix.basiccore;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;

/** A BufferedReader that can tell, before the next read, that the last character was consumed. */
final class LineReader extends BufferedReader {

	LineReader(Reader in) {
		super(in);
	}

	public final boolean isAtEnd() {
		try {
			// A mark of 1 is enough: one char is read, and reset puts it back for the next read.
			mark(1);
			int next = read();
			reset();
			return next < 0;
		} catch (IOException e) {
			// A read error counts as the end, so callers stop reading.
			return true;
		}
	}
}
