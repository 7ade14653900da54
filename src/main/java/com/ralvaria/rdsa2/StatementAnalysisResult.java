/*
 * Abstract base for a statement's analysis outcome that keeps the Statement it describes;
 * subclasses add the details.
 */
package com.ralvaria.rdsa2;

public abstract class StatementAnalysisResult {

    private Statement _statement;

    StatementAnalysisResult(Statement statement) {
        _statement = statement;
    }

    public Statement getStatement() {
        return _statement;
    }
}
