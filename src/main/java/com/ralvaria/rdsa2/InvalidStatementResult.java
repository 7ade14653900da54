/*
 * Statement result that records an error message against the statement analysis it came from.
 */
package com.ralvaria.rdsa2;

public class InvalidStatementResult extends StatementResult {
    private String _error;

    public InvalidStatementResult(StatementAnalysisResult statementAnalysisResult, String error) {
        super(statementAnalysisResult);

        _error = error;
    }

    public String getError() {
        return _error;
    }
}
