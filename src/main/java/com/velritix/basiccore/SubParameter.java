package com.velritix.basiccore;

/**
 * Singly linked list of (typeCode, variableId) pairs; a SUB declaration keeps one pair per parameter,
 * its type token and its variable id.
 */
final class SubParameter {
	int typeCode;
	int variableId;
	SubParameter next;

	SubParameter() {
		typeCode = 0;
		variableId = 0;
		next = null;
	}

	/**
	 * Overwrites in place and keeps the link to next, so a node can be refilled without relinking.
	 */
	public final void set(int typeCode, int variableId) {
		this.typeCode = typeCode;
		this.variableId = variableId;
	}

	/**
	 * Links a new empty node after this one and returns it; any previous successor is dropped.
	 */
	public final SubParameter append() {
		next = new SubParameter();
		return next;
	}

	/**
	 * Same as append.
	 */
	public final SubParameter next() {
		return append();
	}
}
