/*
 * Reads the per-statement results of one valid command as a reader of sets, where each set yields
 * one StatementResult per statement analysis result. On the stream an end flag bit comes before
 * each set. Within a set, each statement starts with an error string: a non-empty string is the
 * error of an invalid result, and an empty one is followed by rows read by DataRowReader.
 * ReaderImpl tracks the current set and its last result, so it reads the next flag only after that
 * whole set has been consumed.
 */
package com.ralvaria.rdsa2.remote;

import com.ralvaria.rdsa2.IReader;
import com.ralvaria.rdsa2.InvalidStatementResult;
import com.ralvaria.rdsa2.Reader;
import com.ralvaria.rdsa2.ReadingNotFinishedException;
import com.ralvaria.rdsa2.StatementAnalysisResult;
import com.ralvaria.rdsa2.StatementResult;
import com.ralvaria.rdsa2.ValidCommandDefinitionAnalysisResult;
import com.ralvaria.rdsa2.ValidCommandResult;
import com.ralvaria.rdsa2.ValidStatementAnalysisResult;

import java.io.IOException;

/**
 * Enumerates over statement results from a ValidCommand.
 */
class StatementResultReader extends ValidCommandResult {
    private ReaderImpl _innerReader;

    private static class ReaderImpl extends Reader<IReader<StatementResult>> {
        private DataDeserializer _dataDeserializer;
        private final StatementAnalysisResult[] _statementAnalysisResults;
        /**
         * A one-element array; when element 0 is set, no further set follows.
         */
        private boolean _nextBits[];
        private IReader<StatementResult> _currentSet;
        private StatementResult _lastResult;

        /**
         * The EOF flag is read here, so constructing the reader already consumes it from the
         * stream. Each later one follows a whole set and is read by the next read.
         */
        public ReaderImpl(DataDeserializer dataDeserializer, StatementAnalysisResult[] statementAnalysisResults) throws IOException {
            _dataDeserializer = dataDeserializer;
            _statementAnalysisResults = statementAnalysisResults;

            readNextBits();
        }

        @Override
        public boolean isAtEnd() {
            // The flag is refreshed only inside read, so after a set is consumed this still
            // reports the earlier flag until read is called again.
            return _nextBits[0];
        }

        @Override
        public IReader<StatementResult> read() throws IOException {
            // The next EOF flag follows all of the last set's data: its statement results and the
            // rows of the last one, which must be read or closed as with any inner reader.
            if (_currentSet != null && (_currentSet.isClosed() || _currentSet.isAtEnd())) {
                _currentSet.finish();
                if (_lastResult instanceof IReader) {
                    IReader<?> rows = (IReader<?>) _lastResult;
                    // An unfinished row reader would leave row bytes ahead of the next flag, so it
                    // fails with ReadingNotFinishedException instead of letting those bytes be
                    // taken as the flag.
                    if (!rows.isClosed() && !rows.isAtEnd())
                        throw new ReadingNotFinishedException();
                    rows.finish();
                }
                _currentSet = null;
                _lastResult = null;
                readNextBits();
            }
            // When the current set is still unfinished, no flag is read above and this goes
            // straight to the base read.
            return super.read();
        }

        @Override
        protected IReader<StatementResult> readInternal() throws IOException {
            // Kept in _currentSet so the outer read can tell when this set has been drained.
            return _currentSet = new Reader<StatementResult>() {
                private int _currentStatementIndex = 0;

                @Override
                public StatementResult read() throws IOException {
                    StatementResult result = super.read();
                    if (result != null)
                        _lastResult = result;
                    return result;
                }

                @Override
                public boolean isAtEnd() {
                    // A command with no statements gives a set that is at end at once.
                    return _currentStatementIndex == _statementAnalysisResults.length;
                }

                @Override
                protected StatementResult readInternal() throws IOException {
                    String error = _dataDeserializer.readString();

                    // For statements [valid, invalid], the stream holds an empty string and rows,
                    // then a non-empty error string, giving a DataRowReader and then an
                    // InvalidStatementResult. The index advances only when a result is produced.
                    if (error.length() > 0)
                        return new InvalidStatementResult(_statementAnalysisResults[_currentStatementIndex++], error);
                    else if (_statementAnalysisResults[_currentStatementIndex] instanceof ValidStatementAnalysisResult)
                        return new DataRowReader(_dataDeserializer, (ValidStatementAnalysisResult)_statementAnalysisResults[_currentStatementIndex++]);
                    else
                        throw new StreamFormatException("Statement result cannot be valid while the appropriate statement analysis result is invalid.");
                }
            };
        }

        private void readNextBits() throws IOException {
            // Read EOF flag.
            _nextBits = _dataDeserializer.readBits(1);
        }
    }

    StatementResultReader(DataDeserializer dataDeserializer, ValidCommandDefinitionAnalysisResult commandDefinitionAnalysisResult) throws IOException {
        super(commandDefinitionAnalysisResult);
        _innerReader = new ReaderImpl(dataDeserializer, commandDefinitionAnalysisResult.getStatementAnalysisResults());
    }

    @Override
    public IReader<StatementResult> read() throws IOException {
        return _innerReader.read();
    }

    @Override
    public void close() {
        _innerReader.close();
    }

    @Override
    public boolean isClosed() {
        return _innerReader.isClosed();
    }

    @Override
    public boolean isAtEnd() {
        return _innerReader.isAtEnd();
    }
}
