/*
 * Statement analysis result that only carries an error message for its statement.
 */
package com.ralvaria.rdsa2;

public class InvalidStatementAnalysisResult extends StatementAnalysisResult {
    private String _error;

    public InvalidStatementAnalysisResult(Statement statement, String error) {
        super(statement);

        _error = error;
    }

    public String getError() {
        return _error;
    }
}
