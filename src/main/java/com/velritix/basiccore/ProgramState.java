/*
 * Holds the variable slots plus the FOR and GOSUB stacks. Slot numbers start at 1000, so slot 1000
 * maps to array index 0; numbers out of range read as null and writes to them are dropped. A state
 * built with a parent shares the parent's slot array, so writes through either are seen by both,
 * but it gets its own empty stacks. reset drops the array and both stacks.
 */
package com.velritix.basiccore;

import java.util.Stack;

public final class ProgramState {

	private VariableType[]	slots		= null;
	private int				slotCount;
	Stack					forStack;
	Stack					gosubStack;

	ProgramState( ProgramState parent, int varCount ) {

		// slotCount comes from varCount even with a parent; an index past the shared array's
		// length is absorbed by the catch in getSlot and setSlot.
		this.slotCount	= varCount;

		try {

			if ( parent == null ) {
				slots		= new VariableType[ slotCount ];
			}
			else {
				slots		= parent.slots;
			}
			forStack		= new Stack();
			gosubStack		= new Stack();

		}
		catch ( final OutOfMemoryError e ) {
			// On allocation failure the error is shown and the fields stay null, so getSlot
			// returns null.
			Run.showError( R.string.ERR_OUTOFMEMORY );
		}

	}

	public final VariableType getSlot( int slot ) {
		VariableType result = null;
		if ( slots != null ) {
			// With slotCount 5, slots 1000 to 1004 are valid; 999 and 1005 give null.
			if ( slot >= 1000 && slot < ( slotCount + 1000 ) ) {
				try {
					result	= slots[ slot - 1000 ];
				}
				catch ( final Exception e ) {
				}
			}
		}
		return result;
	}

	public final void reset() {
		slots		= null;
		forStack	= null;
		gosubStack	= null;
	}

	public final void setSlot( int slot, VariableType value ) {
		if ( slot >= 1000 && slot < ( slotCount + 1000 ) ) {
			try {
				if ( slots != null ) {
					slots[ slot - 1000 ] = value;
				}
			}
			catch ( final Exception e ) {
			}
		}
	}

	/**
	 * Returns false instead of throwing if the push fails, for example after reset.
	 */
	public final boolean pushGosub( int line, int position ) {
		boolean rc = false;
		try {
			final GosubEntry e	= new GosubEntry( this );
			e.line				= line;
			e.position			= position;
			gosubStack.push( e );
			rc = true;
		}
		catch ( final Exception ex ) {
		}
		return rc;
	}

	public final boolean pushFor( Variable variable, int loopLine, double step, double limit ) {
		boolean rc = false;
		try {
			final ForEntry e	= new ForEntry( this );
			e.variable			= variable;
			e.loopLine			= loopLine;
			e.step				= step;
			e.limit				= limit;
			forStack.push( e );
			rc = true;
		}
		catch ( final Exception ex ) {
		}
		return rc;
	}

	/**
	 * Throws on an empty stack; check isForStackEmpty first.
	 */
	public final void popFor() {
		forStack.pop();
	}

	public final boolean isForStackEmpty() {
		return forStack.size() <= 0;
	}

	public final boolean isGosubStackEmpty() {
		return gosubStack.size() <= 0;
	}

}
