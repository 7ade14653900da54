package com.ralvaria.rdsa2.remote;

/**
 * Represents a problem encountered while trying to read data in incorrect format from a stream.
 */
public class StreamFormatException extends RuntimeException {
    /**
     * It is unchecked, so it can pass through methods that declare only IOException.
     */
    StreamFormatException(String message) {
        super(message);
    }
    StreamFormatException(Exception innerException) {
        super(innerException);
    }
}
