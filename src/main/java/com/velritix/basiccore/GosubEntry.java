/*
 * Return point pushed by ProgramState.pushGosub: line and position.
 */
package com.velritix.basiccore;

final class GosubEntry {
	final ProgramState owner;
	int line;
	int position;
	GosubEntry( ProgramState owner ) {
		this.owner	= owner;
	}
}
