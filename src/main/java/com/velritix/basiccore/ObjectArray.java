package com.velritix.basiccore;

/**
 * Flat object storage for object arrays, tagged with type 1010. Every element holds a payload
 * of the same objectTypeId.
 */
public final class ObjectArray extends ArrayBase {
	Object[] objects;
	/**
	 * The same type id applies to every element.
	 */
	int objectTypeId;

	// As in StringArray, the first argument lands in the scalar flag, not the constant flag.
	ObjectArray(boolean scalar, int objectTypeId, int dimCount, int[] dims) {
		super(1010, false, scalar);
		this.objectTypeId = objectTypeId;
		allocate(dimCount, dims);
	}

	/**
	 * A one-element scalar array, used to pass a single object where an array is expected.
	 */
	ObjectArray(int objectTypeId) {
		super(1010, false, true);
		this.objectTypeId = objectTypeId;
		// One slot, null until it is set.
		allocate(1, new int[] { 1 });
	}

	/**
	 * Replaces the storage with null slots. Returns false after showing an error when the
	 * dimensions overflow or memory runs out.
	 */
	public final boolean allocate(int dimCount, int[] dims) {
		boolean result = false;
		if (setDimensions(dimCount, dims)) {
			try {
				// One null slot per element of the new dimensions; the old contents are dropped.
				objects = new Object[getLength()];
			} catch (OutOfMemoryError outOfMemory) {
				Run.showError(R.string.ERR_OUTOFMEMORY);
				return result;
			}
			result = true;
		}
		return result;
	}

	/**
	 * Elements are copied by reference; the payloads themselves are shared.
	 */
	public final boolean copyFrom(ObjectArray source) {
		boolean result = false;
		if (source == null) {
			Run.showError(R.string.ERR_ARRAYDIMENSIONS);
		} else {
			// Same rules as StringArray.copyFrom: a scalar source is broadcast, any other source
			// gives this array its shape.
			if (source.isScalar) {
				int length = getLength();
				for (int i = 0; i < length; i++)
					objects[i] = source.objects[0];
			} else {
				// Same shape keeps the storage. Otherwise it is reallocated; on failure the error
				// is shown and false is returned.
				if (!sameShape(source)) {
					if (!allocate(source.dimCount, source.getDims())) {
						return result;
					}
				}
				System.arraycopy(source.objects, 0, objects, 0, getLength());
			}
			result = true;
		}
		return result;
	}

	@Override
	public final ObjectArray copy() {
		// Built in this array's shape, so copyFrom copies straight in without reallocating.
		ObjectArray result = new ObjectArray(this.isScalar, this.objectTypeId, this.dimCount, getDims());
		// Returns null when the program has halted or the copy failed; the error has already been
		// shown.
		if (!Run.isHalted() && result.copyFrom(this)) {
			return result;
		}
		return null;
	}
}
