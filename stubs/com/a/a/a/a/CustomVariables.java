// No-op stand-in for the analytics tracker that the code reaches in this package.
package com.a.a.a.a;

/** A set of custom variables. */
public class CustomVariables {
	public CustomVariables() {
	}
}
