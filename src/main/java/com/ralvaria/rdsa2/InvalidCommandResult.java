/*
 * Command result that reports an error message instead of output for its analyzed command.
 */
package com.ralvaria.rdsa2;

public class InvalidCommandResult extends CommandResult
{
    private String _error;

    public InvalidCommandResult(CommandDefinitionAnalysisResult commandDefinitionAnalysisResult, String error)
    {
        super(commandDefinitionAnalysisResult);

        _error = error;
    }

    public String getError()
    {
        return _error;
    }
}
