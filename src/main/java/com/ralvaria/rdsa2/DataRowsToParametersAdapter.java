/*
 * Serves in-memory rows as Parameters, returning one Object[] row per read in array order against
 * a fixed schema.
 */
package com.ralvaria.rdsa2;

import java.io.IOException;

public class DataRowsToParametersAdapter extends Parameters {
    private Object[][] _dataRows;
    private int _currentRow = 0;

    public DataRowsToParametersAdapter(ParameterDefinition[] schema, Object[] dataRow) {
        // Wraps the single row in a one-element array, so exactly one read happens before isAtEnd.
        this(schema, new Object[][]{ dataRow });
    }

    public DataRowsToParametersAdapter(ParameterDefinition[] schema, Object[][] dataRows) {
        super(schema);
        _dataRows = dataRows;
    }

    @Override
    public boolean isAtEnd() {
        return _currentRow == _dataRows.length;
    }

    @Override
    protected Object[] readInternal() throws IOException {
        return _dataRows[_currentRow++];
    }
}
