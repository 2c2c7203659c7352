package com.velritix.basiccore;

/**
 * One program line: its BASIC line number and its tokenized text.
 */
final class CodeLine {
	long lineNumber;
	String text;

	/**
	 * Empty line: number 0 and no text until it is filled.
	 */
	CodeLine() {
		lineNumber = 0L;
		text = null;
	}
}
