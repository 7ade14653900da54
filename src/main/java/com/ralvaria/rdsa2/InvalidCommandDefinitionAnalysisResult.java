/*
 * Analysis result for a command definition that failed analysis, carrying the error text in place
 * of a usable analysis.
 */
package com.ralvaria.rdsa2;

public class InvalidCommandDefinitionAnalysisResult extends CommandDefinitionAnalysisResult
{
    private String _error;

    public InvalidCommandDefinitionAnalysisResult(CommandDefinition commandDefinition, String error)
    {
        super(commandDefinition);

        _error = error;
    }

    public String getError()
    {
        return _error;
    }
}
