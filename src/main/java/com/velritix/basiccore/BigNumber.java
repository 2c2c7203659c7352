package com.velritix.basiccore;

/** Arbitrary precision arithmetic on numbers held as strings of digits (the BIG… functions). */
final class BigNumber {

	static void reset() {
	}
}
