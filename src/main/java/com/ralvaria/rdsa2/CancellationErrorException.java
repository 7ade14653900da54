/*
 * Checked exception that IDataSource.cancel declares, carrying only a message.
 */
package com.ralvaria.rdsa2;

public class CancellationErrorException extends Exception
{
    public CancellationErrorException(String message)
    {
        super(message);
    }
}
