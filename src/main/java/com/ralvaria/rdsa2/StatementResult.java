package com.ralvaria.rdsa2;

/**
 * Base for per-statement results; the package-private constructor limits subclasses to this
 * package.
 */
public abstract class StatementResult {

    private StatementAnalysisResult _statmentAnalysisResult;

    StatementResult(StatementAnalysisResult statmentAnalysisResult) {
        _statmentAnalysisResult = statmentAnalysisResult;
    }

    public StatementAnalysisResult getStatementAnalysisResult() {
        return _statmentAnalysisResult;
    }
}
