/*
 * Record pushed by ProgramState.pushFor: loop variable, line, step, limit.
 */
package com.velritix.basiccore;

final class ForEntry {
	final ProgramState owner;
	Variable variable;
	int loopLine;
	double step;
	double limit;
	ForEntry( ProgramState owner ) {
		this.owner	= owner;
	}
}
