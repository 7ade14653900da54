/*
 * Produces one CommandResult per command definition, in definition order, by pairing each
 * definition's analysis result with a command-level error string read from the stream. A command
 * without an error becomes a StatementResultReader that reads on through the same
 * DataDeserializer, so this reader and its results share one stream position. Closing also closes
 * the underlying input stream.
 */
package com.ralvaria.rdsa2.remote;

import com.ralvaria.rdsa2.CommandDefinition;
import com.ralvaria.rdsa2.CommandDefinitionAnalysisResult;
import com.ralvaria.rdsa2.CommandResult;
import com.ralvaria.rdsa2.ExecutionResult;
import com.ralvaria.rdsa2.InvalidCommandResult;
import com.ralvaria.rdsa2.ValidCommandDefinitionAnalysisResult;

import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

class CommandResultReader extends ExecutionResult {

    private InputStream _inputStream;
    private CommandDefinition[] _commandDefinitions;
    private DataDeserializer _dataDeserializer;
    private CommandDefinitionAnalysisResultDeserializer _commandDefinitionAnalysisResultDeserializer;

    /**
     * Index of the next definition to read; it marks the end once it equals the number of
     * definitions.
     */
    private int _currentCommandResultIndex = 0;

    CommandResultReader(InputStream inputStream, DataDeserializer dataDeserializer, CommandDefinition[] commandDefinitions, UUID executionId) {
        super(executionId);
        _inputStream = inputStream;
        _commandDefinitions = commandDefinitions;
        _dataDeserializer = dataDeserializer;
        _commandDefinitionAnalysisResultDeserializer = new CommandDefinitionAnalysisResultDeserializer(dataDeserializer);
    }

    @Override
    protected CommandResult readInternal() throws IOException {
        CommandDefinitionAnalysisResult commandDefinitionAnalysisResult = _commandDefinitionAnalysisResultDeserializer
                .readCommandDefinitionAnalysisResult(_commandDefinitions[_currentCommandResultIndex++]);
        String error = _dataDeserializer.readString();
        if (error.length() > 0) {
            return new InvalidCommandResult(commandDefinitionAnalysisResult, error);
        }
        if (!(commandDefinitionAnalysisResult instanceof ValidCommandDefinitionAnalysisResult)) {
            throw new StreamFormatException("Command result cannot be valid while the appropriate command definition analysis result is invalid.");
        }
        return new StatementResultReader(_dataDeserializer, (ValidCommandDefinitionAnalysisResult)commandDefinitionAnalysisResult);
    }

    @Override
    public boolean isAtEnd() {
        return _currentCommandResultIndex == _commandDefinitions.length;
    }

    @Override
    public void close() {
        super.close();
        // A failure to close the stream is swallowed, so callers of close see no IOException from
        // it.
        try {
            _inputStream.close();
        }
        catch (IOException e) {
            // ignore
        }
    }
}
