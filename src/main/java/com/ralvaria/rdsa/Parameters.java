package com.ralvaria.rdsa;

import java.util.Vector;

/**
 * This class contains methods for utilizing bundled parameters.
 */
public class Parameters extends Vector<ParameterSet> {
    private static final long serialVersionUID = 2L;
    
    private int rowCount;
    private int colCount;
    private ParameterSet currentSet;
    /**
     * Set by addSet; the new set is only created on the next addObject, so a trailing addSet adds
     * no row.
     */
    private boolean anotherPSet;
    
    /**
     * Create a new instance of this class.
     */
    public Parameters() {
        this.clear();
    }

    /**
     * Remove all parameters and start again with one empty parameter set.
     */
    public void clear() {
        super.clear();
        colCount = 0;
        // Starts with one empty set, so there is always a current row.
        rowCount = 1;
        currentSet = new ParameterSet();
        this.add(currentSet);
        anotherPSet = false;
    }
    
    public void addSet() {
        anotherPSet = true;
    }

    /**
     * Add the parameter set to a container,
     * which is represented as one record of values.
     * @param index column index (one based).
     * @param value the object to be added as an element of the sets.
     * @return the boolean result.
     */
    public boolean addObject(int index, Object value) {
        if (anotherPSet) {
            // The new set starts as a clone of the previous one, so columns not set again keep
            // their earlier values.
            currentSet = (ParameterSet)currentSet.clone();
            this.add(currentSet);
            rowCount++;
            anotherPSet = false;
        }
        // Index is one based, and gaps are filled with null. For example, addObject(3, x) on an
        // empty set gives [null, null, x] and colCount 3.
        while (currentSet.size() < index-1) {
            currentSet.add(null);
        }
        if (currentSet.size() == index-1) {
            currentSet.add(value);
            // colCount only grows on append, so it is the width of the widest row.
            if (colCount < index)
                colCount = index;
        }
        else
            currentSet.set(index-1, value);
        //
        return true;
    }
    
    public Object[] getCurrent() {
        if (currentSet != null)
            return currentSet.toArray();
        return null;
    }
    
    /**
     * Retrieve the number of rows.
     * @return the number of rows.
     */
    public int getRows(){
        return rowCount;
    }

    /**
     * Retrieve the number of columns.
     * @return the number of columns.
     */
    public int getCols(){
        return colCount;
    }

    /**
     * Gives an array-1 bundle for result parameters.
     * @return an array-1 bundle for result parameters.
     */
    public Object[] getArray1() {
        if (rowCount<=0)
            return null;
        if(colCount<=0)
            return null;
        if (currentSet == null)
            return null;
        //
        Object[] result = new Object[colCount];
        // Only the current, last set is returned.
        currentSet.copyInto(result);
        //
        return result;
    }
    
    /**
     * Gives an array-2 bundle for result parameters.
     * @return an array-2 bundle for result parameters.
     */
    public Object[][] getArray2() {
        if (rowCount<=0)
            return null;
        if(colCount<=0)
            return null;
        //
        ParameterSet[] rows = new ParameterSet[rowCount];
        // Rows shorter than colCount keep null in their trailing columns.
        Object[][] result = new Object[rowCount][colCount];
        //
        // 1. copy the rows
        // 2. for each row, copy the columns
        //
        super.copyInto(rows);
        int actrow = 0;
        for (ParameterSet r : rows) {
            Object[] resultrow = result[actrow];
            r.copyInto(resultrow);
            actrow++;
        }
        //
        return result;
    }
}
