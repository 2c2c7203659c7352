package com.velritix.basiccore;

/**
 * Singly linked list of (lead, trail) pairs; a SUB declaration keeps one pair per parameter,
 * its type token and its variable id.
 */
final class CharPairNode {
	int lead;
	int trail;
	CharPairNode next;

	CharPairNode() {
		lead = 0;
		trail = 0;
		next = null;
	}

	public final void set(int lead, int trail) {
		this.lead = lead;
		this.trail = trail;
	}

	/**
	 * Links a new empty node after this one and returns it; any previous successor is dropped.
	 */
	public final CharPairNode append() {
		next = new CharPairNode();
		return next;
	}

	/**
	 * Same as append.
	 */
	public final CharPairNode next() {
		return append();
	}
}
