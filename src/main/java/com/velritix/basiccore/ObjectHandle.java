package com.velritix.basiccore;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Stack;

/**
 * Object variable tagged with type 1009. objectTypeId tells what the payload is: 1 Cursor,
 * 2 Bitmap, 3-7 matrix decompositions, 8 ArrayList, 9 HashMap, 10 LinkedList queue,
 * 11 SparseArray, 12 Stack.
 */
public final class ObjectHandle extends VariableType {
	int objectTypeId;
	Object object;

	ObjectHandle(int objectTypeId) {
		super(1009, false);
		this.objectTypeId = objectTypeId;
		this.object = null;
	}

	ObjectHandle(int objectTypeId, Object payload) {
		super(1009, false);
		this.objectTypeId = objectTypeId;
		this.object = payload;
	}

	/**
	 * Collections get a new container holding the same elements, so the copy can be changed
	 * without touching the original. Any other payload is shared.
	 */
	@Override
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public final VariableType copy() {
		// Any other payload, such as a Bitmap or Cursor, is shared, so both handles see changes to
		// it.
		Object payload = object;
		try {
			// Subclasses come back as the base type: a LinkedHashMap payload, for example, copies
			// into a plain HashMap.
			if (object instanceof Stack) {
				Stack stack = new Stack();
				// addAll keeps the bottom-to-top order, so the copy pops the same elements in the
				// same order.
				stack.addAll((Stack) object);
				payload = stack;
			} else if (object instanceof ArrayList) {
				payload = new ArrayList((ArrayList) object);
			} else if (object instanceof LinkedList) {
				payload = new LinkedList((LinkedList) object);
			} else if (object instanceof HashMap) {
				payload = new HashMap((HashMap) object);
			} else if (object instanceof SparseArray) {
				// clone copies the key and value arrays; the value objects themselves are shared.
				payload = ((SparseArray) object).clone();
			}
		} catch (OutOfMemoryError outOfMemory) {
			// The copy is returned without a payload; callers treat a null payload as a failure.
			Run.showError(R.string.ERR_OUTOFMEMORY);
			payload = null;
		}
		// The copy keeps objectTypeId even when the payload is null.
		return new ObjectHandle(objectTypeId, payload);
	}
}
