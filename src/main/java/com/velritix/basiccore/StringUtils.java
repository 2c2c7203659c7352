/*
 * Treats a string as a record of fields split by one delimiter character, indexed from 0, and
 * counts, finds, reads, inserts and removes those fields. getField and removeField use countFields
 * to reject positions out of range, and insertField pads with delimiters when the record is too
 * short. An empty string has zero fields; a string with k delimiters has k + 1, empty fields
 * included.
 */
package com.velritix.basiccore;

public final class StringUtils {

	public static int countFields( String s, char delimeter ) {

		int		result	= 0;
		int		n		= s.length();

		if ( s.length() > 0 ) {
			if ( n < 0 ) {
				result	= 0;
			}
			else {
				if ( n > s.length() ) {
					n	= s.length();
				}
				for ( int i = 0; i < n; ) {
					i	= s.indexOf( delimeter, i );
					if ( i < 0 ) {
						break;
					}
					if ( i < n ) {
						++i;
						++result;
					}
				}
			}
			// One more field than delimiters: "a,,b" has two delimiters and gives 3.
			++result;
		}

		return result;
	}

	public static int fieldIndexOf( String s, String subString, char delimeter ) {

		int result	= 0;
		// Counting delimiters before the first match gives the index of the field where it starts:
		// "cd" in "ab,cd,ef" gives 1, and no match gives -1.
		int index	= s.indexOf( subString );

		if ( index < 0 ) {
			result = -1;
		}
		else {
			for ( int i = 0; i < index; ++i ) {
				if ( s.charAt( i ) == delimeter ) {
					++result;
				}
			}
		}

		return result;
	}

	public static String getField( String s, int n, char delimeter ) {

		String result = "";

		if ( n < 0 || n > countFields( s, delimeter ) ) {
			result = "";
		}
		else {

			int start = 0;
			for ( int i = 0; i < n; ++i ) {
				start = s.indexOf( delimeter, start );
				if ( start < 0 ) {
					return result;
				}
				++start;
			}

			if ( start >= 0 && start < s.length() ) {
				int end;
				// With no later delimiter the field runs to the end: field 2 of "a,b,c" starts at
				// 4 and returns "c".
				end = s.indexOf( delimeter, start );
				if ( end < start ) {
					end	= s.length();
				}
				result	= s.substring( start, end );
			}

		}

		return result;
	}

	public static String insertField( String s, String value, int pos, char delimeter ) {

		String result;

		if ( pos <= 0 ) {
			if ( s.length() <= 0 ) {
				result	= value;
			}
			else {
				result	= value + delimeter + s;
			}
		}
		else {

			int position	= 0;
			String record	= s;

			for ( int i = 0; i < pos; ++i ) {

				// find the next field
				position = record.indexOf( delimeter, position );

				// if there are not enough fields, append more delimeters
				if ( position < 0 ) {
					// Pads the record: inserting "x" at 3 into "a" grows it to "a,,," and then
					// appends, giving "a,,,x".
					record		+= delimeter;
					position	= record.length();
				}
				else {
					++position;
				}
			}

			// if there are fields after the new one, add a delimeter
			if ( position < record.length() ) {
				value += delimeter;
			}

			if ( position >= record.length() ) {
				result = record + value;
			}
			else if ( position > 0 ) {
				result = record.substring( 0, position ) + value + record.substring( position );
			}
			else {
				result = value + record;
			}

		}

		return result;
	}

	public static String removeField( String s, int pos, char delimeter ) {

		String result;

		final int n = countFields( s, delimeter );

		if ( pos == 0 && n < 2 ) {
			result = "";
		}
		else if ( pos < 0 || pos >= n ) {
			result = s;
		}
		else {

			int start	= 0;

			// find the starting position
			for ( int i = 0; i < pos; ++i ) {

				// find the next delimeter
				final int index = s.indexOf( delimeter, start );

				// move next character
				if ( index >= 0 ) {
					start = index + 1;
				}
			}

			// For the last field, cutting at start - 1 drops its leading delimiter: removing field
			// 1 of "a,b" gives "a".
			if ( pos == ( n - 1 ) ) {
				// it's the last field, delete the last delimeter
				result = s.substring( 0, start - 1 );
			}
			else {
				// it's not the last field, delete the first occurence after the start
				int end = s.indexOf( delimeter, start );
				// Skips past the field's trailing delimiter: removing field 1 of "a,b,c" joins
				// "a," and "c" into "a,c".
				end++;
				result = s.substring( 0, start ) + s.substring( end );
			}

		}

		return result;
	}

}
