package com.velritix.basiccore;

public final class ArrayVariable extends VariableType {

	int			value;
	CharPairNode chars;

	ArrayVariable() {
		// Type code 1008 marks this type; it is always created as constant.
		super( 1008, true );
		value	= 0;
		chars	= null;
	}

	ArrayVariable( int n ) {
		super( 1008, true );
		value	= n;
		chars	= null;
	}

	/**
	 * Text is "count,pairs": "3,abcd" sets value 3 and chars (a,b),(c,d); false only when the
	 * count is not an integer.
	 */
	public final boolean parse( String text ) {

		try {
			value			= Integer.parseInt( StringUtils.getField( text, 0, ',' ) );
		}
		catch ( final Exception e ) {
			return false;
		}

		final String s		= StringUtils.getField( text, 1, ',' );
		CharPairNode node	= null;
		chars				= null;

		if ( s.length() > 1 ) {
			node	= new CharPairNode();
			chars	= node;
			for ( int i = 0; i + 1 < s.length(); ) {
				// Takes two characters per node; the last character of an odd-length pair string
				// has no partner and is left out.
				node.set( s.charAt( i++ ), s.charAt( i++ ) );
				if ( i + 1 < s.length() ) {
					node	= node.append();
				}
			}
		}

		return true;
	}

	@Override
	public final String toString() {

		String				result	= Integer.toString( value );
		CharPairNode 		node	= null;

		if ( chars != null ) {
			result	+= ",";
			node	= chars;
			while ( node != null ) {
				result += (char)node.lead;
				result += (char)node.trail;
				node = node.next;
			}
		}

		return result;
	}

}
