/*
 * Analysis result for a command read without a command-level error, holding one statement analysis
 * result per statement in command order and merging their parameter schemas.
 */
package com.ralvaria.rdsa2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ValidCommandDefinitionAnalysisResult extends CommandDefinitionAnalysisResult {

    private StatementAnalysisResult[] _statementAnalysisResults;

    public ValidCommandDefinitionAnalysisResult(CommandDefinition commandDefinition, StatementAnalysisResult[] statementAnalysisResults) {
        super(commandDefinition);
        _statementAnalysisResults = statementAnalysisResults;
    }

    public StatementAnalysisResult[] getStatementAnalysisResults() {
        return _statementAnalysisResults;
    }

    /**
     * Concatenates each statement's parameters in statement order, so statements with 2 and 1
     * parameters give 3 entries, the first statement's first; an empty statement array gives an
     * empty result, and any statement that is not a ValidStatementAnalysisResult raises
     * InvalidStatementAnalysisResultException.
     */
    public ParameterDefinition[] getParameterSchema() throws InvalidStatementAnalysisResultException {
        List<ParameterDefinition> parameterDefinitions = new ArrayList<ParameterDefinition>();
        for (int i = 0; i < _statementAnalysisResults.length; i++) {
            if (!(_statementAnalysisResults[i] instanceof ValidStatementAnalysisResult)) {
                throw new InvalidStatementAnalysisResultException();
            }
            Collections.addAll(parameterDefinitions, ((ValidStatementAnalysisResult)_statementAnalysisResults[i]).getParameterSchema());
        }
        return parameterDefinitions.toArray(new ParameterDefinition[0]);
    }
}
