/*
 * Abstract result for a command whose analysis was valid, read as a sequence of readers that each
 * yield StatementResult items.
 */
package com.ralvaria.rdsa2;

public abstract class ValidCommandResult extends CommandResult implements IReader<IReader<StatementResult>> {

    protected ValidCommandResult(ValidCommandDefinitionAnalysisResult commandDefinitionAnalysisResult) {
        super(commandDefinitionAnalysisResult);
    }
}
