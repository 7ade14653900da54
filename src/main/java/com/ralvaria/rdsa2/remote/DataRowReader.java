/*
 * Turns a result stream into rows, then reads the processing error and warnings that follow the
 * last row. Before each row comes a group of bits. Its first bit says whether the rows have ended,
 * and the other bits give one null flag per column. RowReaderImpl reads each bit group right after
 * the row before it, so end-of-rows is known early. The outer class then reads the ending fields
 * as soon as the end is seen, and it does this only once. Those fields can be read only after the
 * rows have ended.
 */
package com.ralvaria.rdsa2.remote;

import com.ralvaria.rdsa2.Reader;
import com.ralvaria.rdsa2.ReadingNotFinishedException;
import com.ralvaria.rdsa2.ValidStatementAnalysisResult;
import com.ralvaria.rdsa2.ValidStatementResult;

import java.io.IOException;

class DataRowReader extends ValidStatementResult {

	/**
	 * Building RowReaderImpl already reads the first bit group from the stream, so isAtEnd is
	 * correct right after construction, before any row is read.
	 */
	public DataRowReader(DataDeserializer dataDeserializer, ValidStatementAnalysisResult statementAnalysisResult) throws IOException {
		super(statementAnalysisResult);
		_dataDeserializer = dataDeserializer;
		_innerRowReader = new RowReaderImpl(statementAnalysisResult, dataDeserializer);
		if (_innerRowReader.isAtEnd()) {
			readEndingFields(); // No rows in the stream, so the ending fields follow right away.
		}
	}

	@Override
	public Object[] read() throws IOException {
		// The inner read has also read the next row's bit group, so a true isAtEnd here means this
		// was the last row.
		Object[] row = _innerRowReader.read();
		if (_innerRowReader.isAtEnd()) {
			readEndingFields();
		}
		return row;
	}

	@Override
	public void close() {
		_innerRowReader.close();
	}

	@Override
	public boolean isClosed() {
		return _innerRowReader.isClosed();
	}

	@Override
	public boolean isAtEnd() {
		return _innerRowReader.isAtEnd();
	}

	@Override
	public String getProcessingError() throws IOException {
		// Throws ReadingNotFinishedException while rows remain, so a caller must read every row
		// before asking for the error or the warnings.
		readEndingFields();
		return _processingError;
	}

	@Override
	public String[] getWarnings() throws IOException {
		readEndingFields();
		return _warnings;
	}

	private static class RowReaderImpl extends Reader<Object[]> {
		public RowReaderImpl(ValidStatementAnalysisResult statementAnalysisResult, DataDeserializer dataDeserializer) throws IOException {
			_statementAnalysisResult = statementAnalysisResult;
			_dataDeserializer = dataDeserializer;
			_variantDeserializer = new VariantHelper(dataDeserializer);
			// Holds one flag per schema column for the next row, where true means null; the array
			// is reused and overwritten by every readBits call.
			_nextNullBits = new boolean[statementAnalysisResult.getResultSchema().length];
			readBits();
		}

		@Override
		public boolean isAtEnd() {
			return _isAtEnd;
		}

		@Override
		protected Object[] readInternal() throws IOException {
			// Values are read in schema order, and each column's type id picks the deserializer
			// call; a column whose null bit is set reads no bytes and stays null.
			Object[] row = new Object[_statementAnalysisResult.getResultSchema().length];
			for (int i = 0; i < row.length; i++) {
				if (!_nextNullBits[i]) {
					// The value is not null.
					switch (_statementAnalysisResult.getResultSchema()[i].getType().getId()) {
						case AnsiString:
						case AnsiStringCs:
							row[i] = _dataDeserializer.readAString();
							break;
						case String:
						case StringCs:
							row[i] = _dataDeserializer.readString();
							break;
						case Binary:
							row[i] = _dataDeserializer.readBinary();
							break;
						case Bool:
							row[i] = _dataDeserializer.readBool();
							break;
						case Guid:
							row[i] = _dataDeserializer.readUuid();
							break;

						case I1:
							row[i] = _dataDeserializer.readByte();
							break;
						case Ui1:
							row[i] = _dataDeserializer.readUnsignedByte();
							break;
						case I2:
							row[i] = _dataDeserializer.readShort();
							break;
						case Ui2:
							row[i] = _dataDeserializer.readUnsignedShort();
							break;
						case I4:
							row[i] = _dataDeserializer.readInt();
							break;
						case Ui4:
							row[i] = _dataDeserializer.readUnsignedInt();
							break;
						case I8:
							row[i] = _dataDeserializer.readLong();
							break;
						case Ui8:
							row[i] = _dataDeserializer.readUnsignedLong();
							break;

						case DateTime:
							row[i] = _dataDeserializer.readDateTime();
							break;
						case TimeSpan:
							row[i] = _dataDeserializer.readTimeSpan();
							break;

						case R4:
							row[i] = _dataDeserializer.readFloat();
							break;
						case R8:
							row[i] = _dataDeserializer.readDouble();
							break;

						case Variant:
							row[i] = _variantDeserializer.read();
							break;

						default:
							// A type id with no case here would leave the stream position unknown,
							// so reading stops with a format error.
							throw new StreamFormatException("Invalid data type.");
					}
				} // else row[i] stays null
			}
			// The next row's bit group is read now, which is what moves isAtEnd forward.
			readBits();
			return row;
		}

		private void readBits() throws IOException {
			// The first bit marks the end of the rows; the following bits are the null bits of the next row.
			boolean[] first = _dataDeserializer.readBits(8);
			if (first[0]) {
				_isAtEnd = true;
			} else {
				boolean[] remaining;
				// For a 10-column schema, 10 - 7 = 3 more bits are read after the first 8.
				if (_statementAnalysisResult.getResultSchema().length > 7) {
					remaining = _dataDeserializer.readBits(_statementAnalysisResult.getResultSchema().length - 7);
				} else { // The schema's length is between 0 and 7.
					remaining = new boolean[0];
				}
				// With 10 columns, first[1..7] fills null flags 0 to 6 and remaining fills flags 7
				// to 9; with 3 columns, min(3, 7) = 3 flags are copied and the other four bits of
				// the first group are ignored.
				System.arraycopy(first, 1, _nextNullBits, 0, Math.min(_nextNullBits.length, first.length - 1));
				System.arraycopy(remaining, 0, _nextNullBits, Math.min(_nextNullBits.length, first.length - 1), remaining.length);
			}
		}

		private boolean _isAtEnd;
		private ValidStatementAnalysisResult _statementAnalysisResult;
		private final boolean[] _nextNullBits;
		private DataDeserializer _dataDeserializer;
		private VariantHelper _variantDeserializer;
	}

	private void readEndingFields() throws IOException {
		if (!isAtEnd()) {
			throw new ReadingNotFinishedException();
		}
		// Once it has run, _warnings is non-null, even when the count is zero, so later calls read
		// no more of the stream.
		if (_warnings == null && _processingError == null) {
			// The ending fields are, in order: an error string, an int warning count, and that
			// many warning strings.
			_processingError = _dataDeserializer.readString();
			int warningCount = _dataDeserializer.readInt();
			if (warningCount < 0) {
				throw new StreamFormatException("Warning count cannot be negative.");
			}
			_warnings = new String[warningCount];
			for (int i = 0; i < warningCount; i++) {
				_warnings[i] = _dataDeserializer.readString();
			}
		}
	}

	private RowReaderImpl _innerRowReader;
	private DataDeserializer _dataDeserializer;
	private String _processingError;
	private String[] _warnings;
}
