package com.ralvaria.internals;

/**
 * Checked exception for internal driver errors. The code tells the caller what kind of failure
 * happened: 1 is an I/O failure on the channel (an HTTP 401 included), 0 is any other error.
 */
public class InternalException extends Exception
{
    private final int code;

    public InternalException(String message)
    {
        this(message, 0);
    }

    public InternalException(String message, int code)
    {
        super(message);
        this.code = code;
    }

    public InternalException(String message, Throwable cause)
    {
        super(message, cause);
        this.code = 0;
    }

    public InternalException(Throwable cause)
    {
        super(cause);
        this.code = 0;
    }

    /**
     * @return the code given at construction, 0 unless given
     */
    public int getCode()
    {
        return code;
    }
}
