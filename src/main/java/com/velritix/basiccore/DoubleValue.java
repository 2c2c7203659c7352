/*
 * Wraps one double as a variable with type code 1003; copy returns a new instance with the same
 * number and constant flag.
 */
package com.velritix.basiccore;

public final class DoubleValue extends VariableType {
	double value;

	DoubleValue(boolean constant, double number) {
		super(1003, constant);
		this.value = number;
	}

	@Override
	public final VariableType copy() {
		return new DoubleValue(this.constant, this.value);
	}
}
