/*
 * Abstract base for a statement's result that links back to its analysis result; the
 * package-private constructor means only classes in this package can subclass it.
 */
package com.ralvaria.rdsa2;

public abstract class StatementResult {

    private StatementAnalysisResult _statementAnalysisResult;

    StatementResult(StatementAnalysisResult statementAnalysisResult) {
        _statementAnalysisResult = statementAnalysisResult;
    }

    public StatementAnalysisResult getStatementAnalysisResult() {
        return _statementAnalysisResult;
    }
}
