/*
 * Reader of per-command results that also carries the id of the execution producing them.
 */
package com.ralvaria.rdsa2;

import java.util.UUID;

public abstract class ExecutionResult extends Reader<CommandResult>
{
    private UUID _executionId;

    protected ExecutionResult(UUID executionId)
    {
        _executionId = executionId;
    }

    public UUID getExecutionId()
    {
        return _executionId;
    }
}
