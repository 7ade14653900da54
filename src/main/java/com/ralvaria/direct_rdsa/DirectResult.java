/*
 * Walks the rows of one valid statement result, keeps the current row for access by zero-based
 * column index, and on close reads any rows left before closing the underlying reader.
 */
package com.ralvaria.direct_rdsa;

import com.ralvaria.internals.InternalException;
import com.ralvaria.rdsa2.ColumnDefinition;
import com.ralvaria.rdsa2.ValidStatementResult;

import java.io.IOException;
import java.util.TimeZone;

/**
 * Class representing a result in DIRECT mode.
 */
public class DirectResult implements AutoCloseable {
    private ValidStatementResult reader;
    /**
     * Null until the first successful next, so getObject fails before that.
     */
    private Object[] row;
    private ColumnDefinition[] columnsDefinition;

    public DirectResult(ValidStatementResult sr, ColumnDefinition[] columnsInfo,
                        TimeZone timeZone) {
        this.reader = sr;
        this.row = null;
        this.columnsDefinition = columnsInfo;
    }

    public boolean next() throws InternalException {
        try {
            if (this.reader.isAtEnd()) {
                String error = this.reader.getProcessingError();
                // At the end of the rows, an empty processing error or one containing "cancel"
                // ends iteration normally. Any other error is raised.
                if (error.isEmpty() || error.contains("cancel")) {
                    return false;
                } else {
                    throw new InternalException("An error occurred in the result set: " + this.reader.getProcessingError());
                }
            } else {
                // Each call replaces the current row with the next one read.
                this.row = this.reader.read();
                return true;
            }
        } catch (IOException e) {
            throw new InternalException(e);
        }
    }

    public Object getObject(int col)throws InternalException  {
        if (this.row == null) {
            throw new InternalException("No row data available");
        }

        // Index 0 is the first column. An index at or past the row length is rejected.
        if (col >= this.row.length) {
            throw new InternalException("Invalid column index");
        }

        return this.row[col];
    }

    @Override
    public void close() throws InternalException {
        // The rows not read yet are read to the end: until then the network reader of the
        // response waits for room in its buffer and keeps the connection.
        try {
            // The rows are read to the end only if the reader is still open. The finally block
            // closes it even when that read throws.
            if (!this.reader.isClosed())
                this.reader.finish();
        } catch (IOException e) {
            throw new InternalException(e);
        } finally {
            this.reader.close();
        }
    }

    public void setFetchSize(int size) {
    }

    public ColumnDefinition[] getResultSchema(){
        return this.columnsDefinition;
    }
}
