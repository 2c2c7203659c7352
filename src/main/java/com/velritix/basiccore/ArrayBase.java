/*
 * Holds the shape of an array variable as a dimension count plus one extent per dimension,
 * starting as one dimension of extent 1. Subclasses call setDimensions before sizing their storage
 * from getLength, and sameShape decides whether two arrays can be paired element by element.
 */
package com.velritix.basiccore;

public class ArrayBase extends VariableType {
	boolean isScalar;
	int dimCount;
	int[] dims;

	ArrayBase(int type, boolean constant, boolean scalar) {
		super(type, constant);
		this.isScalar = scalar;
		this.dimCount = 1;

		try {
			this.dims = new int[this.dimCount];
		} catch (OutOfMemoryError outOfMemory) {
			Run.showError(R.string.ERR_OUTOFMEMORY);
			return;
		}
		this.dims[0] = 1;
	}

	/**
	 * Shapes match only when the counts are equal and every extent agrees, so 2x3 and 3x2 differ
	 * even though both hold 6 elements.
	 */
	public final boolean sameShape(ArrayBase other) {
		boolean result = false;
		if (dimCount == other.dimCount) {
			for (int dim = 0; dim < dimCount; ++dim) {
				if (dims[dim] != other.dims[dim]) {
					return result;
				}
			}
			result = true;
		}
		return result;
	}

	/**
	 * dimCount and dims are replaced before the size check, so on a false return dims holds the
	 * new extents up to the failing one and zeros after it. The running product is a long, so
	 * 65536 by 65536 shows up as above Integer.MAX_VALUE instead of wrapping.
	 */
	public final boolean setDimensions(int newDimCount, int[] newDims) {
		boolean result = false;
		dimCount = newDimCount;
		dims = new int[dimCount];

		long totalSize = 1L;

		for (int dim = 0; dim < dimCount; dim++) {
			dims[dim] = newDims[dim];
			totalSize *= newDims[dim];
			// A negative product is rejected the same way as an oversized one, for example a shape
			// of {-1}.
			if (totalSize < 0L || totalSize > Integer.MAX_VALUE) {
				Run.showError(R.string.ERR_OUTOFMEMORY);
				return result;
			}
		}
		result = true;
		return result;
	}

	public final int getDimCount() {
		return dimCount;
	}

	/**
	 * Returns a copy, so callers cannot change this array's shape through the result.
	 */
	public final int[] getDims() {
		int[] result = new int[dims.length];
		for (int i = 0; i < dims.length; i++)
			result[i] = dims[i];
		return result;
	}

	public final int getFirstDim() {
		return dims[0];
	}

	/**
	 * Product of the extents; setDimensions has kept it within int range, and any extent of 0
	 * gives 0.
	 */
	public final int getLength() {
		int result = 1;
		for (int i = 0; i < dimCount; i++)
			result *= dims[i];
		return result;
	}
}
