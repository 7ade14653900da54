/*
 * Holds one command for an IDataSource: its text, its language, a timeout and, optionally,
 * expected statement category ids.
 */
package com.ralvaria.rdsa2;

public class CommandDefinition
{
    /**
     * Language identifiers that callers can pass as the language argument.
     */
    public static final String LANGUAGE_SQL = "SQL";
    public static final String LANGUAGE_PI_OLEDB_SQL = "PI OLEDB SQL";

    private String _text;
    private String _language;
    private int _timeout;
    /**
     * Stays null when the three-argument constructor is used, and getExpectedStatementCategoryIds
     * then returns null.
     */
    private int[] _expectedStatementCategoryIds;

    public CommandDefinition(String text, String language, int timeout)
    {
        _text = text;
        _language = language;
        _timeout = timeout;
    }

    public CommandDefinition(String text, String language, int timeout, int[] expectedStatementCategoryIds)
    {
        _text = text;
        _language = language;
        _timeout = timeout;
        _expectedStatementCategoryIds = expectedStatementCategoryIds;
    }

    public String getText()
    {
        return _text;
    }

    public String getLanguage()
    {
        return _language;
    }

    public int getTimeout()
    {
        return _timeout;
    }

    public int[] getExpectedStatementCategoryIds()
    {
        return _expectedStatementCategoryIds;
    }
}
