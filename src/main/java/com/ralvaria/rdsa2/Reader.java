package com.ralvaria.rdsa2;

import java.io.IOException;

/**
 * Base class for readers.
 *
 * @param <Type> The type of the elements the Reader reads.
 */
public abstract class Reader<Type> implements IReader<Type> {
    /**
     * The last element read that was itself a reader; it must be exhausted before the next read.
     */
    private IReader<?> _currentInnerReader;
    private boolean _isClosed = false;

    @Override
    public void close() {
        // Closing the outer reader also closes the current inner reader.
        _isClosed = true;
        if (_currentInnerReader != null)
            _currentInnerReader.close();
    }

    @Override
    public boolean isClosed() {
        return _isClosed;
    }

    @Override
    public Type read() throws IOException {
        // Returns null at end instead of throwing.
        if (isAtEnd())
            return null;

        if (_currentInnerReader != null) {
            // A closed inner reader is drained first, so closing a nested result counts as
            // finishing it.
            if (_currentInnerReader.isClosed())
                _currentInnerReader.finish();

            // An open inner reader that is not at end blocks any further reads.
            if (!_currentInnerReader.isAtEnd())
                throw new ReadingNotFinishedException();
        }

        Type element = readInternal();

        // Any element that is a reader becomes the one that must be finished before the next read.
        if (element instanceof IReader)
            _currentInnerReader = (IReader<?>) element;

        return element;
    }
	
	/**
     * Indicate if the reader is at the end of the stream.
	 * 
	 * @return a boolean value indicating if the reader is at the end of the stream, i.e. no more information available to be read.
	 */
    @Override
    public abstract boolean isAtEnd();

    /**
     * Method to read the next object in the stream. Throws IOException if there's a problem reading the next object.
     * @return the next object in the stream.
     * @throws IOException If there's a problem reading the next object.
     */
    protected abstract Type readInternal() throws IOException;
}
