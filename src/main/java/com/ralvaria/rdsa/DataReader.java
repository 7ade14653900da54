package com.ralvaria.rdsa;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.sql.SQLException;
import java.util.UUID;

import sun.misc.Cleaner;
import sun.nio.ch.DirectBuffer;

/**
 * The DataReader object reads the data stream from the wrapper.
 * Rows are fetched in blocks of fetchSize rows into a direct buffer,
 * which starts with a byte order marker. Each row starts with a long
 * (negative when no more rows follow), then for every column of the
 * schema a type byte (0 means NULL) followed by the value.
 * {@code currentRow} is the deserialization container for the fields of
 * the current row, accessible using {@code getObject(int col)}.
 */
public class DataReader {

    /**
     * Native reader handle; 0 after destroy(), after which reading a new block throws
     * IllegalStateException.
     */
    private long obj;

    private ByteBuffer buffer;

    /**
     * Read big-endian, the marker equals 0xFEFF only when the native side wrote big-endian; any
     * other value switches the buffer to little-endian.
     */
    private static final short CorrectOrderInfo = (short) 0xFEFF;

    /**
     * Index of the next row in the current block; reaching currentFetchSize makes next() fetch a
     * new block.
     */
    private int curpos;

    private Object[] currentRow;
    /**
     * One reusable Object[] per row position of a block; currentRow points into it, so a row array
     * is overwritten when the block is refilled.
     */
    private Object[][] multiRow;

    private int currentFetchSize;
    /**
     * Requested fetch size; it only becomes currentFetchSize when the buffer is reallocated, so a
     * change applies from the next block on.
     */
    private int nextFetchSize;

    /**
     * Schema info returned from the wrapper.
     */
    private SchemaInfo[] schemaInfo = null;

    private int singleRowCapacity;
    private int fetchSizeRowCapacity;

    private native SchemaInfo[] GetSchemaInfo(long obj) throws RdsaException;

    /**
     * Native call to read multiple rows into the provided buffer.
     */
    private native void ReadMultipleRowsNative(long obj, ByteBuffer buffer, int size,
            Object[][] mRow) throws RdsaException;

    private native void Destroy(long obj) throws RdsaException;

    private DataReader() {
    }

    /**
     * Constructor for a DataReader object for the DAS wrapper.
     * @param _obj object of the DataReader of DAS wrapper.
     * @param fetchsize number of fetched rows,
     *        must be positive.
     * @throws RdsaException when the schema info cannot be retrieved.
     */
    public DataReader(long _obj, int fetchsize) throws RdsaException {
        obj = _obj;
        nextFetchSize = fetchsize;
        currentFetchSize = fetchsize;
        fetchSizeRowCapacity = 0;
        singleRowCapacity = 0;
        curpos = 0;
        currentRow = multiRow = null;
        // schemaInfo must be set before computeSingleRowCapacity, which skips the computation
        // while it is null. A handle of 0 makes getSchemaInfo throw here.
        schemaInfo = getSchemaInfo();
        computeSingleRowCapacity();
    }

    /**
     * Only stored; it takes effect when the next block is read.
     */
    public void setFetchSize(int size) throws SQLException {
        nextFetchSize = size;
    }

    /**
     * Schema info of the result set is returned by this method.
     * @return the schema with metadata information.
     * @throws IllegalStateException when object destroyed.
     */
    public synchronized SchemaInfo[] getSchemaInfo() throws RdsaException {
        if (obj == 0) {
            throw new IllegalStateException("DataReader object missing");
        }
        // After the last row schemaInfo is cleared, so later calls query the native side again on
        // every call.
        if (schemaInfo == null) {
            return GetSchemaInfo(obj);
        }
        return schemaInfo;
    }

    /**
     * To read next row from the stream that DataReader is pointing to.
     * If this is the first time Next is called, reader will point to the
     * first row of the result set.
     * This method should be used inside a loop which helps to process each
     * row of data from the result set.
     * @return whether there is any record, and set current row accordingly.
     * @throws RdsaException when the native read fails.
     */
    public synchronized boolean next() throws RdsaException {
        // After the end the buffer is freed and schemaInfo cleared: there are no more rows.
        if (schemaInfo == null) {
            return false;
        }
        // A full block has been consumed; resetting to 0 makes readMultipleRows fetch the next
        // one.
        if (curpos==currentFetchSize) {
            curpos = 0;
        }
        readMultipleRows();
        return setCurrentRow();
    }

    /**
     * To preload multiple rows from wrapper.
     * @throws IllegalStateException when object destroyed.
     */
    public synchronized void readMultipleRows() throws RdsaException {
        // Only a block boundary triggers a native read; calls in the middle of a block do nothing.
        if (curpos == 0) {
            if (obj == 0) {
                throw new IllegalStateException("DataReader object missing");
            }
            // Same fetch size, so the buffer is reused. clear() keeps the byte order chosen for
            // the first block, so later markers still read as 0xFEFF.
            if (multiRow != null && currentFetchSize == nextFetchSize) {
                buffer.clear();
            } else {
                if (buffer != null) {
                    // Frees the old direct memory right away instead of waiting for garbage
                    // collection, before a buffer of the new size is allocated.
                    sun.misc.Cleaner cleaner = ((DirectBuffer) buffer).cleaner();
                    if (cleaner != null) {
                        cleaner.clean();
                    }
                }
                // Must run before allocation: it sets fetchSizeRowCapacity and multiRow for the
                // new fetch size.
                computeBufferCapacityAndCreateDeserializedDataContainer();
                buffer = ByteBuffer.allocateDirect(fetchSizeRowCapacity);
            }
            ReadMultipleRowsNative(obj, buffer, fetchSizeRowCapacity, multiRow);
            // Position is 0 after clear() or allocation, so this reads the marker at the start of
            // the block.
            short orderInfo = buffer.getShort();
            if (orderInfo != CorrectOrderInfo) {
                buffer.order(ByteOrder.LITTLE_ENDIAN);
            }
        }
    }

    /**
     * To fill the current row with data from the buffer.
     */
    private synchronized boolean setCurrentRow() {
        currentRow = null;
        // Every row starts with a long; a negative value marks the end of the result set, and no
        // column data follows it.
        long rowSize = buffer.getLong();
        if (rowSize < 0) {
            // done...
            schemaInfo = null;
            multiRow = null;
            sun.misc.Cleaner cleaner = ((DirectBuffer) buffer).cleaner();
            if (cleaner != null) {
                cleaner.clean();
            }
            return false;
        }
        currentRow = multiRow[curpos];
        //
        int totalCol = schemaInfo.length;
        for (int col=0; col<totalCol; col++) {
            byte columnType = buffer.get();
            if (columnType==0)
                // A 0 means NULL value, caller must handle it....
                currentRow[col] = null;
            else
                switch(columnType){
                        case 1: {
                            currentRow[col] = buffer.get();
                            break;
                        }
                        // One byte widened without sign, so 0xFF becomes the short 255.
                        case 5:
                        case 17: {
                            currentRow[col] = (short)(buffer.get() & 0xFF);
                            break;
                        }
                        case 2: {
                            currentRow[col] = buffer.getShort();
                            break;
                        }
                        case 6: {
                            // Unsigned 16-bit value as an Integer, so 0xFFFF becomes 65535.
                            currentRow[col] = buffer.getShort() & 0xFFFF;
                            break;
                        }
                        case 3: {
                            currentRow[col] = buffer.getInt();
                            break;
                        }
                        case 7: {
                            // Unsigned 32-bit value as a Long, so 0xFFFFFFFF becomes 4294967295.
                            currentRow[col] = buffer.getInt() & 0xFFFFFFFFL;
                            break;
                        }
                        case 4: {
                            currentRow[col] = buffer.getLong();
                            break;
                        }
                        case 8: {
                            currentRow[col] = buffer.getLong();
                            break;
                        }
                        case 9: {
                            currentRow[col] = buffer.getFloat();
                            break;
                        }
                        case 10: {
                            currentRow[col] = buffer.getDouble();
                            break;
                        }
                        case 11: {
                            currentRow[col] = (buffer.get()!=0);
                            break;
                        }
                        case 12:
                        case 19: {
                            // The byte length is a signed short, so at most 32767 bytes; a
                            // negative length makes the array allocation throw.
                            short stringSize = buffer.getShort();
                            byte[] stringByte = new byte[stringSize];
                            buffer.get(stringByte, 0, stringSize);
                            currentRow[col] = new String(stringByte, Charset.forName("UTF-8"));
                            break;
                        }
                        case 13:
                        case 20: {
                            // Same length prefix, counted in bytes and decoded as UTF-16LE, so 2
                            // bytes per code unit.
                            short wStringSize = buffer.getShort();
                            byte[] wStringByte = new byte[wStringSize]; 
                            buffer.get(wStringByte, 0, wStringSize);
                            currentRow[col] = new String(wStringByte, Charset.forName("UTF-16LE"));
                            break;
                        }
                        case 14: {
                            long lFileTimeData = buffer.getLong();
                            currentRow[col] = new RDSADate(lFileTimeData);
                            break;
                        }
                        case 18: {
                            long lTimeData = buffer.getLong();
                            currentRow[col] = new RDSATime(lTimeData);
                            break;
                        }
                        case 15: {
                            long hi = buffer.getLong();
                            long lo = buffer.getLong();
                            currentRow[col] = new UUID(hi, lo);
                            break;
                        }
                        default: {
                            // should never get here...
                        }
                }
        }
        // Advanced only after a row was read, so curpos equals the number of rows consumed in this
        // block.
        curpos++;
        return true;
    }
    /**
     * The value of a column of the current row is returned by this method.
     * @param col column index which value to be retrieved.
     * @return the value of the column in the current row.
     * @throws IndexOutOfBoundsException when the column index is out of range.
     */
    public synchronized Object getObject(int col) {
        // currentRow is null before the first next() and after next() returned false, so call this
        // only while next() last returned true.
        if (col<0 || col >= currentRow.length)
            throw new IndexOutOfBoundsException("Col= "+col+" maximum index = "+(currentRow.length -1));
        return currentRow[col];
    }
    /**
     * The ByteBuffer used for reading the bulk data from the data source is
     * returned by this method.
     * @return the current ByteBuffer.
     */
    public synchronized ByteBuffer getBuffer() {
        // The buffer shares the reader's position; reading from it moves the row cursor.
        return buffer;
    }
    /**
     * The current row (at the position of a cursor) is returned by this method.
     * @return the row at the position of the cursor.
     */
     public synchronized Object[] getRow(){
        // Returns the container array itself, which the next block may overwrite.
        return this.currentRow;
    }
    /**
     * Destroys the native DataReader object.
     */
    public synchronized void destroy() throws RdsaException {
        // Runs at most once; later calls and finalize do nothing.
        if (obj != 0) {
            Destroy(obj);
            obj = 0;
        }
    }
    /**
     * When gc is called, destroy() method is called.
     */
    protected void finalize() {
        try {
            destroy();
        } catch (RdsaException wx) {
            // ignore
        }
    }
    
    /**
     * Upper bound for one row: for each column the type's bufSize plus 1 type byte, plus 2 for a
     * string length, plus 8 for the row's leading long. For example, columns whose bufSize are 4
     * and 100 (a string) give 5 + 103 + 8 = 116 bytes.
     */
    private void computeSingleRowCapacity() {
        if (schemaInfo != null) {
            singleRowCapacity = 0;
            for(int i=0; i< schemaInfo.length; i++) {
                int typeMaxSize = RDSADataType.get(schemaInfo[i].getType()).bufSize();
                singleRowCapacity += typeMaxSize + 1;
                if (schemaInfo[i].getType() == 12
                        || schemaInfo[i].getType() == 13
                        || schemaInfo[i].getType() == 19
                        || schemaInfo[i].getType() == 20 ) {
                    // store size of the string as int16
                    singleRowCapacity += 2;
                }
            }
            // Multiplied by the fetch size later, so each row of the block reserves these 8 bytes.
            singleRowCapacity += 8;// for the closing row
        }
    }

    private void computeBufferCapacityAndCreateDeserializedDataContainer() {
        if (schemaInfo != null) {
            // The only place where the requested fetch size becomes active.
            currentFetchSize = nextFetchSize;
            fetchSizeRowCapacity = singleRowCapacity;
            fetchSizeRowCapacity *= currentFetchSize;
            // Adds 2 bytes for the order marker; 116 bytes per row at fetch size 100 give 11602
            // bytes.
            fetchSizeRowCapacity +=2;
            multiRow = new Object[currentFetchSize][schemaInfo.length];
        }
    }
}
