/*
 * Describes how a value uses a type: its TypeId, whether nulls are allowed and a maximum size,
 * which the two-argument constructor sets to 0.
 */
package com.ralvaria.rdsa2;

public class TypeUsage {

    private TypeId _id;
    private boolean _isNullable;
    private int _maximumSize;

    public TypeUsage(TypeId id, boolean isNullable, int maximumSize) {
        _id = id;
        _isNullable = isNullable;
        _maximumSize = maximumSize;
    }

    public TypeUsage(TypeId id, boolean isNullable) {
        this(id, isNullable, 0);
    }

    public TypeId getId() {
        return _id;
    }

    public boolean isNullable() {
        return _isNullable;
    }

    public int getMaximumSize() {
        return _maximumSize;
    }
}
