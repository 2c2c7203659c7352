/*
 * Stores the elements of a string array variable with type code 1005 in one flat array sized from
 * the shape kept by ArrayBase. copyFrom and append either spread a scalar source's first element
 * over every element, or pair elements index by index with a non-scalar source. Unset elements
 * stay null and read back as empty strings.
 */
package com.velritix.basiccore;

public final class StringArray extends ArrayBase {
	String[] strings;

	StringArray(boolean scalar, int dimCount, int[] dims) {
		super(1005, false, scalar);
		allocate(dimCount, dims);
	}

	StringArray(boolean constant, boolean scalar) {
		super(1005, constant, scalar);
		allocate(1, new int[] { 1 });
	}

	public final String get(int index) {
		return strings[index] == null ? "" : strings[index];
	}

	/**
	 * Replaces the storage, so earlier contents are lost and every element starts as null. If the
	 * shape is rejected, the old strings array is kept even though the stored shape has already
	 * changed.
	 */
	public final boolean allocate(int dimCount, int[] dims) {
		boolean result = false;
		if (setDimensions(dimCount, dims)) {
			try {
				strings = new String[getLength()];
			} catch (OutOfMemoryError outOfMemory) {
				Run.showError(R.string.ERR_OUTOFMEMORY);
				return result;
			}
			if (strings == null)
				Run.showError(R.string.ERR_OUTOFMEMORY);
			else
				result = true;
		}
		return result;
	}

	public final boolean copyFrom(StringArray source) {
		boolean result = false;
		if (source == null) {
			Run.showError(R.string.ERR_ARRAYDIMENSIONS);
		} else {
			// A scalar source is broadcast into this array's current shape, which is left
			// unchanged.
			if (source.isScalar) {
				int length = getLength();

				for (int i = 0; i < length; i++) {
					try {
						if (source.strings[0] == null)
							strings[i] = null;
						else
							strings[i] = new String(source.strings[0]);
					} catch (OutOfMemoryError outOfMemory) {
						Run.showError(R.string.ERR_OUTOFMEMORY);
						return result;
					}
				}
			} else {
				// A differently shaped source makes this array take its shape, so 2x3 copied into
				// 3x2 reallocates to 2x3 before the elements are copied.
				if (!sameShape(source)) {
					if (!allocate(source.dimCount, source.getDims())) {
						return result;
					}
				}

				int length = getLength();
				for (int i = 0; i < length; i++) {
					try {
						if (source.strings[i] == null)
							strings[i] = null;
						else {
							strings[i] = new String(source.strings[i]);
						}
					} catch (OutOfMemoryError outOfMemory) {
						Run.showError(R.string.ERR_OUTOFMEMORY);
						return result;
					}
				}
			}
			result = true;
		}
		return result;
	}

	public final StringArray duplicate() {
		// The copy takes this array's scalar flag; its constant flag is left false.
		StringArray result = new StringArray(this.isScalar, this.dimCount, getDims());
		if (!Run.isHalted() && result.copyFrom(this)) {
			return result;
		}
		return null;
	}

	/**
	 * Concatenates in place and treats null on either side as empty, so {null, "a"} plus {"x",
	 * null} gives {"x", "a"}. Unlike copyFrom, a non-scalar source of another shape is an error
	 * rather than a reshape.
	 */
	public final boolean append(StringArray source) {
		boolean result = false;
		if (source == null) {
			Run.showError(R.string.ERR_ARRAYDIMENSIONS);
		} else {
			if (source.isScalar) {
				int length = getLength();

				for (int i = 0; i < length; i++) {
					if (strings[i] == null) {
						strings[i] = "";
					}
					if (source.strings[0] != null) {
						strings[i] += source.strings[0];
					}
				}
			} else {
				if (!sameShape(source)) {
					Run.showError(R.string.ERR_ARRAYDIMENSIONS);
					return result;
				}

				int length = getLength();
				for (int i = 0; i < length; i++) {
					if (strings[i] == null) {
						strings[i] = "";
					}
					if (source.strings[i] != null) {
						strings[i] += source.strings[i];
					}
				}
			}
			result = true;
		}
		return result;
	}
}
