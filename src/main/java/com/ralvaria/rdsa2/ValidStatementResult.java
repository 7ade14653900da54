/*
 * Abstract result of a validly analyzed statement, read as Object[] items, that also reports a
 * processing error and warnings, both of which may need I/O.
 */
package com.ralvaria.rdsa2;

import java.io.IOException;

public abstract class ValidStatementResult extends StatementResult implements IReader<Object[]> {

    protected ValidStatementResult(ValidStatementAnalysisResult statementAnalysisResult) {
        super(statementAnalysisResult);
    }

    public abstract String getProcessingError() throws IOException;
    public abstract String[] getWarnings() throws IOException;
}
