package com.ralvaria.rdsa2;

/**
 * Exception which is thrown if a statement analysis result is invalid.
 */
public class InvalidStatementAnalysisResultException extends Exception
{
    /**
     * Only this package can throw it, and the message is fixed.
     */
    InvalidStatementAnalysisResultException()
	{
        super("Statement analysis result is not valid.");
    }
}
