package com.velritix.basiccore;

/**
 * A SUB's value: its start line and parameter list; toString writes the form parse reads.
 */
public final class SubDefinition extends VariableType {

	int			startLine;
	SubParameter params;

	SubDefinition() {
		// Type code 1008 marks this type; it is always created as constant.
		super( 1008, true );
		startLine	= 0;
		params	= null;
	}

	SubDefinition( int n ) {
		super( 1008, true );
		startLine	= n;
		params	= null;
	}

	/**
	 * Text is "line,pairs": "3,abcd" sets startLine 3 and params (a,b),(c,d); false only when the
	 * line is not an integer.
	 */
	public final boolean parse( String text ) {

		try {
			startLine			= Integer.parseInt( StringUtils.getField( text, 0, ',' ) );
		}
		catch ( final Exception e ) {
			return false;
		}

		final String s		= StringUtils.getField( text, 1, ',' );
		SubParameter node	= null;
		// Reset only after the line parsed, so a failed parse keeps both old fields.
		params				= null;

		if ( s.length() > 1 ) {
			node	= new SubParameter();
			params	= node;
			for ( int i = 0; i + 1 < s.length(); ) {
				// Takes two characters per node; the last character of an odd-length pair string
				// has no partner and is left out.
				node.set( s.charAt( i++ ), s.charAt( i++ ) );
				// Appends only when another full pair follows, so no empty node trails the list.
				if ( i + 1 < s.length() ) {
					node	= node.append();
				}
			}
		}

		return true;
	}

	@Override
	public final String toString() {

		String				result	= Integer.toString( startLine );
		SubParameter 		node	= null;

		if ( params != null ) {
			result	+= ",";
			node	= params;
			while ( node != null ) {
				result += (char)node.typeCode;
				result += (char)node.variableId;
				node = node.next;
			}
		}

		return result;
	}

}
