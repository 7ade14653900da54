/*
 * Base for the result of one executed command, linking back to the analysis result it was produced
 * from; only this package can subclass it.
 */
package com.ralvaria.rdsa2;

public abstract class CommandResult
{
    private CommandDefinitionAnalysisResult _commandDefinitionAnalysisResult;

    CommandResult(CommandDefinitionAnalysisResult commandDefinitionAnalysisResult)
    {
        _commandDefinitionAnalysisResult = commandDefinitionAnalysisResult;
    }

    public CommandDefinitionAnalysisResult getCommandDefinitionAnalysisResult()
    {
        return _commandDefinitionAnalysisResult;
    }
}
