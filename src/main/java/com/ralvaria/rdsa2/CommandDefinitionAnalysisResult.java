/*
 * Base for results of analyzing one CommandDefinition; the package-private constructor keeps
 * subclasses inside this package.
 */
package com.ralvaria.rdsa2;

public abstract class CommandDefinitionAnalysisResult
{
    private CommandDefinition _commandDefinition;

    CommandDefinitionAnalysisResult(CommandDefinition commandDefinition)
    {
        _commandDefinition = commandDefinition;
    }

    public CommandDefinition getCommandDefinition()
    {
        return _commandDefinition;
    }
}
