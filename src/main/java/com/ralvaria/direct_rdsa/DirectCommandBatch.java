package com.ralvaria.direct_rdsa;

import com.ralvaria.internals.InternalException;

import java.util.Vector;

/**
 * Holds the queries added for Statement::executeBatch().
 */
public class DirectCommandBatch {
    /**
     * Vector synchronizes each add and clear call.
     */
    Vector<String> queries = new Vector<String>();

    /**
     * Clear the batch (empty the command list).
     */
    public void clear(){
        queries.clear();
    }

    /**
     * Add a command to the batch.
     * @param query Command as String
     */
    public void add(String query){
        queries.add(query);
    }

    /**
     * Returns a single success value of 1; the queued queries are not executed.
     * @return Values as int[]
     * @throws InternalException Thrown if anything went wrong
     */
    public int[] executeBatch() throws InternalException {
        // Always returns one element, whatever the number of queued queries, including none.
        return new int[]{1};
    }
}
