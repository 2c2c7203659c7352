/*
 * Variable value holding a text string, tagged with type code 1002.
 */
package com.velritix.basiccore;

public final class StringValue extends VariableType {

	String		text;

	StringValue( boolean isConst, String text ) {
		super( 1002, isConst );
		this.text	= text;
	}

}
