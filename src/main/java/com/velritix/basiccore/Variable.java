/*
 * Wraps a VariableType value. Scalar strings, numbers and object handles are read and written
 * directly. Arrays are accessed through a per-variable index cursor that setDimIndex moves and
 * computeFlatIndex turns into a position in flat storage. A slice turns the variable into a window
 * over a larger array, mapping view dimensions onto full ones through offsets and indexMap.
 * assign, resize and snapshot copy data by walking the cursors over every dimension in
 * assignRecursive. Type and bounds errors go to Run.showError, and the setters refuse values when
 * the type is marked constant.
 */
package com.velritix.basiccore;

import java.util.ArrayList;

public final class Variable {

	VariableType type; // type the variable is dim'd as
	int[] indices; // contains current indices into array (if applicable)
	int typeCode; // cache of type.typeCode: 1002 string, 1003 number, 1004 number array,
					// 1005 string array, 1008 custom type, 1009 object, 1010 object array
	boolean constant; // marks the variable as a constant

	// --- Slice state (only active when slice==true) ---
	boolean slice; // this Variable is a window into a larger array
	int[] offsets; // per-full-dim window start
	int[] sizes; // per-full-dim window extent
	int sliceLength; // number of view dimensions
	int[] indexMap; // indexMap[viewDim]=fullDim, maps view dims to full dims
	int[] sliceDims; // cached dimensions vector for view dims

	/**
	 * Returns the extent of a view dimension, from sliceDims for a slice and from the array's dims
	 * otherwise; an out-of-range dim reports an error and yields 0 if showError returns.
	 */
	public final int getDimSize(int dim) {
		if (!hasData) {
			return 0;
		}
		if (dim < 0 || dim >= getDimCount()) {
			Run.showError(R.string.ERR_ILLEGALARRAYINDEX);
		} else {
			return slice ? sliceDims[dim] : ((ArrayBase) type).dims[dim];
		}
		return 0;
	}

	/**
	 * Clears everything, including slice state, so a reused Variable keeps no old cursor or
	 * window.
	 */
	public final void reset() {
		this.type = null;
		this.indices = null;
		this.typeCode = 0;
		this.hasData = false;
		this.constant = false;
		resetSlice();
	}

	/**
	 * Writes the scalar, or the array element under the cursor; other type codes are ignored
	 * without an error.
	 */
	public final void setNumber(double d) {
		if (isReadOnly()) {
			Run.showError(R.string.ERR_CONSTANTVARIABLE);
		} else {
			switch (typeCode) {
			case 1003: {
				((DoubleValue) type).value = d;
			}
				break;
			case 1004: {
				((ArrayData) type).values[computeFlatIndex()] = d;
			}
				break;
			}
		}
	}

	/**
	 * Writes by flat storage index, bypassing the cursor and any slice window; types other than
	 * string arrays are ignored.
	 */
	public final void setStringAt(int idx, String s) {
		if (isReadOnly()) {
			Run.showError(R.string.ERR_CONSTANTVARIABLE);
		} else if (typeCode == 1005) {
			((StringArray) type).strings[idx] = s;
		}
	}

	/**
	 * reset runs first so the constant and slice state of a previous type is dropped. hasData is
	 * set before indices is sized, because getDimCount returns 0 while it is false; only the three
	 * array codes get a cursor, starting at all zeros.
	 */
	public final void setType(VariableType t) {
		reset();
		this.type = t;
		if (type != null) {
			typeCode = type.typeCode;
			switch (typeCode) {
			case 1004:
			case 1005:
			case 1010:
				this.hasData = true;
				break;
			default:
				hasData = false;
				break;
			}
			if (hasData) {
				this.indices = new int[getDimCount()];
			} else {
				this.indices = null;
			}
		}
	}

	/**
	 * Sets the handle's object or the element under the cursor; other codes are ignored.
	 */
	public final void setObject(Object o) {
		if (isReadOnly()) {
			Run.showError(R.string.ERR_CONSTANTVARIABLE);
		} else {
			switch (typeCode) {
			case 1009: {
				((ObjectHandle) type).object = o;
			}
				break;
			case 1010: {
				((ObjectArray) type).objects[computeFlatIndex()] = o;
			}
				break;
			}
		}
	}

	// =============================================================================================
	// Constructors
	// =============================================================================================

	Variable(VariableType t) {
		setType(t);
	}

	Variable() {
		reset();
	}

	// =============================================================================================
	// SetString
	// =============================================================================================

	/*
	 * Sets the value of a string variable, or the current element of a string array
	 */

	public final void setString(String s) {
		if (isReadOnly()) {
			Run.showError(R.string.ERR_CONSTANTVARIABLE);
		} else {
			switch (typeCode) {
			case 1002: {
				((StringValue) type).text = s;
			}
				break;
			case 1005: {
				((StringArray) type).strings[computeFlatIndex()] = s;
			}
				break;
			}
		}
	}

	// =============================================================================================
	// SetNumbers
	// =============================================================================================

	private void assignDoubles(int fullDim, ArrayList<Double> source) {
		// Fills in nested order with the last dimension varying fastest, consuming values from the
		// front of source and stopping when it runs out; e.g. for dims 2x2 and [a,b,c,d] it writes
		// (0,0)=a, (0,1)=b, (1,0)=c, (1,1)=d. Used values are removed from the caller's list.
		int lastDim = getDimCount() - 1;
		int dimSize = getDimSize(fullDim);
		for (int i = 0; i < dimSize && source.size() > 0; i++) {
			setDimIndex(fullDim, i);
			if (fullDim < lastDim) {
				assignDoubles(fullDim + 1, source);
			} else {
				setNumber(source.get(0).doubleValue());
				source.remove(0);
			}
		}
	}

	/**
	 * assignAll uses the cursor fill, which respects slices. Otherwise values go straight into
	 * flat storage from index 0, up to the smaller of capacity and list size, which is
	 * first-dimension-fastest order (index 1 of a 2x2 is (1,0)), so the two modes place values
	 * differently. Nothing is written for a slice, whose capacity is 0.
	 */
	public final void setNumbers(ArrayList<Double> source, boolean assignAll) {
		if (assignAll) {
			assignDoubles(0, source);
		} else {
			int len = getCapacity();
			for (int i = 0, limit = Math.min(len, source.size()); i < limit; i++) {
				double d = source.get(i);
				if (isReadOnly()) {
					Run.showError(R.string.ERR_CONSTANTVARIABLE);
				} else if (typeCode == 1004) {
					((ArrayData) type).values[i] = d;
				}
			}
		}
	}

	// =============================================================================================
	// SetDimIndex
	// =============================================================================================

	/*
	 * Assigns a new index to an array variable's current indexed location. Locations for all dimensions except
	 * 'dim' are left unchanged.
	 */

	public final boolean setDimIndex(int dim, int pos) {
		// pos is checked against the view size. For a slice it is shifted by the window offset and
		// stored at the mapped full dimension; e.g. indexMap[0]=1 and offsets[1]=2 turn pos 1 into
		// indices[1]=3. A scalar slice accepts only pos 0. Returns false for non-arrays and after
		// any error.
		if (!hasData) {
			return false;
		} else if (dim < 0 || dim >= getDimCount()) {
			Run.showError(R.string.ERR_ILLEGALARRAYINDEX);
		} else if (pos < 0 || pos >= getDimSize(dim)) {
			Run.showError(R.string.ERR_ILLEGALARRAYINDEX);
		} else if (slice) {
			if (isScalarSlice() && (pos > 0)) {
				Run.showError(R.string.ERR_ILLEGALARRAYINDEX);
			} else {
				indices[indexMap[dim]] = offsets[indexMap[dim]] + pos;
				return true;
			}
		} else {
			indices[dim] = pos;
			return true;
		}
		return false;
	}

	// =============================================================================================
	// Type
	// =============================================================================================

	/*
	 * Returns the variable type. The returned type is a reference to the actual type so modifying it is unsafe.
	 */

	public final VariableType getType() {
		return type;
	}

	// =============================================================================================
	// Length
	// =============================================================================================

	/*
	 * If a variable is an array returns the number of dimensions. If the array is a slice, the number of view dimensions
	 * is returned. If scalar, returns 0.
	 */

	public final int getDimCount() {
		// A scalar slice reports one dimension so callers can still index it at position 0.
		if (!hasData) {
			return 0;
		} else if (isScalarSlice()) {
			return 1;
		} else {
			return slice ? sliceLength : ((ArrayBase) type).dimCount;
		}
	}

	// =============================================================================================
	// resize
	// =============================================================================================

	/*
	 * Resizes the current array variable to the dims specified, preserving + copying any existing data. New locations
	 * (or locations where data can't be copied) keep the initial values of the new array.
	 */

	public final boolean resize(int newDim, int[] newSizes) {
		// Returns true at once when the shape already matches. Otherwise it builds a fresh array
		// of the new shape and copies the overlap, taking the smaller extent per dimension, so 2x3
		// to 3x2 keeps the 2x2 corner. It then adopts the new dims and storage in place and resets
		// the cursor to zeros. Non-array types return false.
		if (!hasData) {
			return false;
		}
		boolean unchanged = (getDimCount() == newDim);
		if (unchanged) {
			for (int i = 0; i < newDim; i++) {
				if (getDimSize(i) != newSizes[i]) {
					unchanged = false;
					break;
				}
			}
		}
		if (unchanged) {
			return true;
		}
		Variable newVar;
		switch (typeCode) {
		case 1004:
			newVar = new Variable(new ArrayData(false, newDim, newSizes));
			break;
		case 1005:
			newVar = new Variable(new StringArray(false, newDim, newSizes));
			break;
		case 1010:
			newVar = new Variable(new ObjectArray(false, getObjectTypeId(), newDim, newSizes));
			break;
		default:
			return false;
		}
		// On a failed copy the original dims and storage are left untouched.
		if (!newVar.assignRecursive(newDim - 1, this)) {
			return false;
		}
		((ArrayBase) type).setDimensions(newVar.getDimCount(), newVar.getDims());
		indices = new int[newDim];
		switch (typeCode) {
		case 1004:
			((ArrayData) type).values = ((ArrayData) newVar.type).values;
			break;
		case 1010:
			((ObjectArray) type).objects = ((ObjectArray) newVar.type).objects;
			break;
		case 1005:
			((StringArray) type).strings = ((StringArray) newVar.type).strings;
			break;
		default:
			return false;
		}
		return true;
	}

	// =============================================================================================
	// Assign
	// =============================================================================================

	private boolean assignRecursive(int dim, Variable src) {
		// Copies src into this variable from dimension dim down to 0, moving this cursor and,
		// unless src is dynamic or a scalar slice, the src cursor in step. Dimensions beyond what
		// both sides share are skipped. A dynamic or scalar-slice src keeps its cursor still, so
		// its current element fills every target cell. The while loop only skips dimensions: the
		// first usable one recurses and returns true, and false comes back when none is left or a
		// nested copy fails.
		while (dim >= 0) {
			int dimSize;
			if (src.isDynamic()) {
				if (dim > getDimCount() - 1) {
					dim--;
					continue;
				}
				dimSize = getDimSize(dim);
			} else {
				if (dim > (Math.min(getDimCount(), src.getDimCount()) - 1)) {
					dim--;
					continue;
				}
				dimSize = Math.min(getDimSize(dim), src.getDimSize(dim));
			}
			for (int i = 0; i < dimSize; i++) {
				setDimIndex(dim, i);
				if (!src.isDynamic() && !src.isScalarSlice()) {
					src.setDimIndex(dim, i);
				}
				if (dim > 0) {
					if (assignRecursive(dim - 1, src) == false) {
						return false;
					}
				} else {
					switch (typeCode) {
					case 1004: {
						setNumber(src.getNumber());
					}
						break;
					case 1005: {
						setString(src.getString());
					}
						break;
					case 1010: {
						setObject(src.getObject());
					}
						break;
					}
				}
			}
			return true;
		}
		return false;
	}

	/**
	 * Checks the type code, then the object type id. Scalars copy the value. Two whole arrays copy
	 * through copyFrom, which decides any size rules. When either side is a slice, the shapes must
	 * match exactly unless src is dynamic, and the copy walks the cursors.
	 */
	public final boolean assign(Variable src) {
		if (typeCode != src.type.typeCode) {
			if (hasData) {
				Run.showError(R.string.ERR_TYPEMISMATCHARRAYTYPES);
			} else {
				Run.showError(R.string.ERR_TYPEMISMATCH);
			}
			return false;
		} else if (isObject() && (getObjectTypeId() != src.getObjectTypeId())) {
			Run.showError(R.string.ERR_TYPEMISMATCHOBJECTTYPES);
			return false;
		} else if (!hasData) {
			switch (typeCode) {
			case 1003: {
				setNumber(src.getNumber());
				return true;
			}
			case 1002: {
				setString(src.getString());
				return true;
			}
			case 1009: {
				setObject(src.getObject());
				return true;
			}
			}
		}
		if (!slice && !src.slice) {
			switch (typeCode) {
			case 1004:
				return ((ArrayData) type).copyFrom((ArrayData) src.type);
			case 1005:
				return ((StringArray) type).copyFrom((StringArray) src.type);
			case 1010:
				return ((ObjectArray) type).copyFrom((ObjectArray) src.type);
			}
			return false;
		}
		if (!src.isDynamic()) {
			boolean valid = getDimCount() == src.getDimCount();
			if (valid) {
				for (int i = 0; i < getDimCount(); i++) {
					if (getDimSize(i) != src.getDimSize(i)) {
						valid = false;
						break;
					}
				}
			}
			if (!valid) {
				Run.showError(R.string.ERR_ARRAYDIMENSIONS);
				return false;
			}
		}
		return assignRecursive(getDimCount() - 1, src);
	}

	/**
	 * Reads by flat index like setStringAt; types other than string arrays give an empty string.
	 */
	public final String getStringAt(int index) {
		return (typeCode == 1005) ? ((StringArray) type).get(index) : "";
	}

	// =============================================================================================
	// ResetSlice
	// =============================================================================================

	public final void resetSlice() {
		slice = false;
		offsets = null;
		sizes = null;
		sliceLength = 0;
		indexMap = null;
		sliceDims = null;
	}

	// =============================================================================================
	// SetStrings
	// =============================================================================================

	private void assignStrings(int fullDim, ArrayList<String> source) {
		// Same fill order and list consumption as assignDoubles.
		int max = getDimCount() - 1;
		int dimSize = getDimSize(fullDim);
		for (int i = 0; i < dimSize && source.size() > 0; i++) {
			setDimIndex(fullDim, i);
			if (fullDim < max) {
				assignStrings(fullDim + 1, source);
			} else {
				setString(source.get(0));
				source.remove(0);
			}
		}
	}

	/**
	 * The direct mode writes through setStringAt, which also reports constants.
	 */
	public final void setStrings(ArrayList<String> source, boolean assignAll) {
		if (assignAll) {
			assignStrings(0, source);
		} else {
			int len = getCapacity();
			for (int i = 0, limit = Math.min(len, source.size()); i < limit; i++) {
				setStringAt(i, source.get(i));
			}
		}
	}

	// =============================================================================================
	// SetObjects
	// =============================================================================================

	private void assignObjects(int fullDim, ArrayList<Object> source) {
		int max = getDimCount() - 1;
		int dimSize = getDimSize(fullDim);
		for (int i = 0; i < dimSize && source.size() > 0; i++) {
			setDimIndex(fullDim, i);
			if (fullDim < max) {
				assignObjects(fullDim + 1, source);
			} else {
				setObject(source.get(0));
				source.remove(0);
			}
		}
	}

	public final void setObjects(ArrayList<Object> source, boolean assignAll) {
		if (assignAll) {
			assignObjects(0, source);
		} else {
			int len = getCapacity();
			for (int i = 0, limit = Math.min(len, source.size()); i < limit; i++) {
				Object o = source.get(i);
				if (isReadOnly()) {
					Run.showError(R.string.ERR_CONSTANTVARIABLE);
				} else if (typeCode == 1010) {
					((ObjectArray) type).objects[i] = o;
				}
			}
		}
	}

	// =============================================================================================
	// Type queries
	// =============================================================================================

	public final boolean isConstant() {
		// Reads the variable's own flag; the setters check isReadOnly, which looks at the type's
		// flag instead.
		return constant;
	}

	public final boolean isReadOnly() {
		return type != null && type.constant;
	}

	public final boolean isDynamic() {
		// True only for a non-slice array whose ArrayBase isScalar flag is set; assign and
		// assignRecursive then skip the shape checks and hold the src cursor still.
		return type == null ? false : !hasData ? false : slice ? false : ((ArrayBase) type).isScalar;
	}

	public final boolean isScalarSlice() {
		return slice && sliceLength == 0;
	}

	public final boolean isNumeric() {
		return type == null ? false
				: typeCode == 1003 || typeCode == 1004;
	}

	public final boolean isString() {
		return type == null ? false : typeCode == 1002 || typeCode == 1005;
	}

	public final boolean isObject() {
		return type == null ? false : typeCode == 1009 || typeCode == 1010;
	}

	public final boolean isCustomType() {
		return type == null ? false : typeCode == 1008;
	}

	// =============================================================================================
	// Capacity / Dims
	// =============================================================================================

	private int getCapacity() {
		// Total flat length of a whole array; 0 for scalars and slices, so the direct set modes
		// write nothing into a slice.
		return (!hasData || slice) ? 0 : ((ArrayBase) type).getLength();
	}

	/**
	 * Flattens the full-array cursor with the first dimension varying fastest: for dims [3,4] and
	 * indices [2,1] it gives 2*1 + 1*3 = 5. It always uses the full dims, which is why setDimIndex
	 * stores slice positions already shifted into full coordinates.
	 */
	private int computeFlatIndex() {
		if (!hasData) {
			return 0;
		}
		ArrayBase arr = (ArrayBase) type;
		int flatIndex = 0, dimProduct = 1;
		for (int i = 0; i < arr.dimCount; i++) {
			flatIndex += indices[i] * dimProduct;
			dimProduct *= arr.dims[i];
		}
		return flatIndex;
	}

	public final int[] getDims() {
		// A slice returns its cached view dims, not the full array's.
		return !hasData ? null : slice ? sliceDims : ((ArrayBase) type).getDims();
	}

	// =============================================================================================
	// GetTypeCode
	// =============================================================================================

	public final int getTypeCode() {
		// Reads the type itself rather than the cached typeCode field.
		return type.typeCode;
	}

	// =============================================================================================
	// Get value methods
	// =============================================================================================

	public final double getNumber() {
		// Non-numeric types give 0.0; arrays read the element under the cursor.
		double ret = 0.0;
		switch (typeCode) {
		case 1003: {
			ret = ((DoubleValue) type).value;
		}
			break;
		case 1004: {
			ret = ((ArrayData) type).values[computeFlatIndex()];
		}
			break;
		}
		return ret;
	}

	public final String getString() {
		// Non-string types give an empty string.
		String ret = "";
		switch (typeCode) {
		case 1002: {
			ret = ((StringValue) type).text;
		}
			break;
		case 1005: {
			ret = ((StringArray) type).get(computeFlatIndex());
		}
			break;
		}
		return ret;
	}

	public final Object getObject() {
		Object ret = null;
		switch (typeCode) {
		case 1009: {
			ret = ((ObjectHandle) type).object;
		}
			break;
		case 1010: {
			ret = ((ObjectArray) type).objects[computeFlatIndex()];
		}
			break;
		}
		return ret;
	}

	public final int getObjectTypeId() {
		// Non-object types give 0.
		int ret = 0;
		switch (typeCode) {
		case 1009: {
			ret = ((ObjectHandle) type).objectTypeId;
		}
			break;
		case 1010: {
			ret = ((ObjectArray) type).objectTypeId;
		}
			break;
		}
		return ret;
	}

	// =============================================================================================
	// GetData
	// =============================================================================================

	public final VariableType snapshot() {
		// Scalars copy their current value. Arrays get a new array shaped like this variable's
		// view, so a slice yields an array the size of its window, filled through assignRecursive.
		// Custom types and an unset type return null.
		Variable src = this;
		Variable data;
		switch (src.typeCode) {
		case 1003:
			return new DoubleValue(false, src.getNumber());
		case 1002:
			return new StringValue(false, src.getString());
		case 1004:
			data = new Variable(new ArrayData(src.isDynamic(), src.getDimCount(), src.getDims()));
			break;
		case 1005:
			data = new Variable(new StringArray(src.isDynamic(), src.getDimCount(), src.getDims()));
			break;
		case 1009:
			return new ObjectHandle(src.getObjectTypeId(), src.getObject());
		case 1010:
			data = new Variable(
					new ObjectArray(src.isDynamic(), src.getObjectTypeId(), src.getDimCount(), src.getDims()));
			break;
		default:
			return null;
		}
		if (!data.assignRecursive(src.getDimCount() - 1, src)) {
			return null;
		}
		return data.type;
	}

	// =============================================================================================
	// FORMAT ERRORS
	// =============================================================================================

	static String formatError(int count, int messageId) {
		// Replaces the (*) marker in the resource text with the count in parentheses; e.g. count 3
		// gives (3).
		return Run.getResourceString(messageId).replace("(*)", "(" + count + ")");
	}

	static String formatSubarrayError(int expected, int actual) {
		// (*) takes the expected count and (@) the actual one.
		return Run.getResourceString(R.string.ERR_SUBARRAY_HASNBRDIMS).replace("(*)", "(" + expected + ")")
				.replace("(@)", "(" + actual + ")");
	}

	/**
	 * Set only by setType and reset; most array accessors return early while it is false.
	 */
	boolean hasData; // true if the variable holds array data
}
