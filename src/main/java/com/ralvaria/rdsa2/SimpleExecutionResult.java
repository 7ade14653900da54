/*
 * Wraps an ExecutionResult for single-command executions, reading its first command result and
 * caching it.
 */
package com.ralvaria.rdsa2;

import java.io.IOException;
import java.util.UUID;

public class SimpleExecutionResult implements AutoCloseable {
    private ExecutionResult _executionResult;
    private CommandResult _commandResult;

    SimpleExecutionResult(ExecutionResult executionResult) {
        _executionResult = executionResult;
    }

    public CommandResult getCommandResult() throws IOException {
        // Reads only on the first call; because null marks not-yet-read, a null read is retried on
        // later calls.
        if (_commandResult == null)
            _commandResult = _executionResult.read();

        return _commandResult;
    }

    public UUID getExecutionId() {
        return _executionResult.getExecutionId();
    }

    @Override
    public void close() {
        _executionResult.close();
    }
}
