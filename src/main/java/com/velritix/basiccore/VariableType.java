package com.velritix.basiccore;

public class VariableType {

    int typeCode; // numeric, string, object, Type
    boolean constant; // indicates a constant
    
    VariableType(int typeCode, boolean isConstant) {
        this.typeCode = typeCode;
        this.constant = isConstant;
    }

    /** Creates a deep copy of this type and its data. */
    public VariableType copy() {
        // Copies through a temporary Variable. Array data is copied element by element into a new
        // type object.
        return new Variable(this).snapshot();
    }
}
