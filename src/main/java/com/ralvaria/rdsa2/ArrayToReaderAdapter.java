/*
 * Exposes an array as a Reader that returns elements in index order until the position reaches the
 * array length.
 */
package com.ralvaria.rdsa2;

import java.io.IOException;

public class ArrayToReaderAdapter<Type> extends Reader<Type> {
    private Type[] _array;
    private int _currentPosition = 0;

    public ArrayToReaderAdapter(Type[] array) {
        _array = array;
    }

    @Override
    public boolean isAtEnd() {
        return _currentPosition == _array.length;
    }

    @Override
    protected Type readInternal() throws IOException {
        return _array[_currentPosition++];
    }
}
