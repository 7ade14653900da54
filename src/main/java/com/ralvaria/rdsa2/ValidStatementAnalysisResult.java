/*
 * Analysis outcome for a statement without an error, carrying its parameter schema and its result
 * column schema; ValidCommandDefinitionAnalysisResult joins the parameter schemas across
 * statements.
 */
package com.ralvaria.rdsa2;

public class ValidStatementAnalysisResult extends StatementAnalysisResult {

    private ParameterDefinition[] _parameterSchema;
    private ColumnDefinition[] _resultSchema;

    public ValidStatementAnalysisResult(Statement statement, ParameterDefinition[] parameterSchema, ColumnDefinition[] resultSchema) {
        super(statement);
        _parameterSchema = parameterSchema;
        _resultSchema = resultSchema;
    }

    public ParameterDefinition[] getParameterSchema() {
        return _parameterSchema;
    }

    public ColumnDefinition[] getResultSchema() {
        return _resultSchema;
    }
}
