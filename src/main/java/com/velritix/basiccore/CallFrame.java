package com.velritix.basiccore;

import java.util.HashMap;

/**
 * One active SUB call, pushed by Program.setSub and popped by Program.popGosub. The caller's
 * ProgramState is kept on Program.frames; this entry keeps the rest of the caller's scope.
 */
final class CallFrame {
	// Line index popGosub hands back; -5 makes the running loop return (a SUB called as a function).
	final int returnLine;
	// Result type RETURN must produce: 1002, 1003, 1006, 1007 or 1009; 0 when called as a statement.
	final int returnType;
	// Caller's local variables and DO loops, restored when the SUB returns.
	final HashMap<Integer, VariableType> savedLocals;
	/**
	 * Each SUB call starts a new DoStack. This one is put back by popGosub so the caller's open DO
	 * loops go on.
	 */
	final Program.DoStack savedLoops;

	/**
	 * Keeps the references as given. The caller's map and DoStack are not copied.
	 */
	CallFrame(int returnLine, int returnType, HashMap<Integer, VariableType> savedLocals,
			Program.DoStack savedLoops) {
		this.returnLine = returnLine;
		this.returnType = returnType;
		this.savedLocals = savedLocals;
		this.savedLoops = savedLoops;
	}
}
