package com.ralvaria.rdsa;

/**
 * Checked exception of the authentication classes; carries only a message.
 */
public class RdsaException extends Exception
{
    public RdsaException(String message)
    {
        super(message);
    }
}
