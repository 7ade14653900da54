/*
 * Forward-only, closable reader contract; finish drains all remaining elements.
 */
package com.ralvaria.rdsa2;

import java.io.IOException;

public interface IReader<Type> extends AutoCloseable
{
    public void close();

    public boolean isClosed();

    public boolean isAtEnd();

    public Type read() throws IOException;

    public default void finish() throws IOException
    {
        while (!isAtEnd())
        {
            Object element = read();

            // Closing a nested Reader lets the next read drain it through finish instead of
            // throwing ReadingNotFinishedException.
            if (element instanceof Reader)
                ((Reader)element).close();
        }
    }
}
