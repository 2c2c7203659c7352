package com.velritix.basiccore;

/**
 * Flat double storage for numeric scalars and arrays; the numeric twin of StringArray.
 */
public final class ArrayData extends ArrayBase {
	/**
	 * Holds getLength() doubles after a successful allocate; the wrapping constructor keeps
	 * whatever array it is given.
	 */
	double[] values;

	// As in StringArray, the first argument lands in the scalar flag, not the constant flag.
	ArrayData(boolean scalar, int dimCount, int[] dims) {
		super(1004, false, scalar);
		allocate(dimCount, dims);
	}

	/**
	 * The one-element shape gives even a constant scalar a slot at values[0], which the broadcasts
	 * in copyFrom and multiply read.
	 */
	ArrayData(boolean constant, boolean scalar) {
		super(1004, constant, scalar);
		allocate(1, new int[] { 1 });
	}

	/**
	 * Wraps existing storage without copying it; values must hold the product of dims.
	 */
	ArrayData(int[] dims, double[] values) {
		// The shape is stored as given, without setDimensions, and the array is never marked
		// scalar.
		super(1004, false, false);
		this.dimCount = dims.length;
		this.dims = dims;
		this.values = values;
	}

	public final int size() {
		return getLength();
	}

	public final double get(int index) {
		return values[index];
	}

	/**
	 * Replaces the storage with zeros. Returns false after showing an error when the dimensions
	 * overflow or memory runs out.
	 */
	public final boolean allocate(int dimCount, int[] dims) {
		boolean result = false;
		if (setDimensions(dimCount, dims)) {
			try {
				// A fresh array replaces the old one, so reallocating also clears every element to
				// zero.
				values = new double[getLength()];
			} catch (OutOfMemoryError outOfMemory) {
				Run.showError(R.string.ERR_OUTOFMEMORY);
				return result;
			}
			result = true;
		}
		return result;
	}

	public final boolean copyFrom(ArrayData source) {
		boolean result = false;
		if (source == null) {
			Run.showError(R.string.ERR_ARRAYDIMENSIONS);
		} else {
			// A scalar source is broadcast into every slot and this array keeps its shape; any
			// other source makes this array take its shape first.
			if (source.isScalar) {
				// The loop runs over this array's own length; the source has only slot 0.
				int length = getLength();
				for (int i = 0; i < length; i++)
					values[i] = source.values[0];
			} else {
				if (!sameShape(source)) {
					if (!allocate(source.dimCount, source.getDims())) {
						return result;
					}
				}
				// After the shape check or reallocation, both arrays hold getLength() elements.
				System.arraycopy(source.values, 0, values, 0, getLength());
			}
			result = true;
		}
		return result;
	}

	@Override
	public final ArrayData copy() {
		ArrayData result = new ArrayData(this.isScalar, this.dimCount, getDims());
		// Returns null when the program has halted or the copy failed; the error has already been
		// shown.
		if (!Run.isHalted() && result.copyFrom(this)) {
			return result;
		}
		return null;
	}

	/**
	 * Multiplies element-wise in place. A scalar factor is applied to every element; any other
	 * factor must have the same shape.
	 */
	public final boolean multiply(ArrayData factor) {
		boolean result = false;
		if (factor == null) {
			Run.showError(R.string.ERR_ARRAYDIMENSIONS);
		} else {
			// On a shape mismatch this array is left unchanged and false is returned after the
			// error.
			int length = getLength();
			if (factor.isScalar) {
				for (int i = 0; i < length; i++)
					values[i] *= factor.values[0];
			} else {
				if (!sameShape(factor)) {
					Run.showError(R.string.ERR_ARRAYDIMENSIONS);
					return result;
				}
				for (int i = 0; i < length; i++)
					values[i] *= factor.values[i];
			}
			result = true;
		}
		return result;
	}
}
