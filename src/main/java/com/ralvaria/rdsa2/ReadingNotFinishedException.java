/*
 * Unchecked error that Reader.read throws when a nested reader still has unread elements.
 */
package com.ralvaria.rdsa2;

public class ReadingNotFinishedException extends RuntimeException {
    public ReadingNotFinishedException() {
        super("An inner reader has not been finished.");
    }
}
