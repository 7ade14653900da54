/*
 * Defines analysis, execution and cancellation of command batches against a data source, with
 * default methods that wrap a single command into one-element arrays. Batch execute takes a reader
 * of Parameters sets and an execution id, the same id that cancel later names. The single-command
 * execute forms return a SimpleExecutionResult, which reads only the first command result.
 */
package com.ralvaria.rdsa2;

import com.ralvaria.rdsa2.remote.ProtocolVersionMismatchException;

import java.io.IOException;
import java.util.Map;
import java.util.UUID;

public interface IDataSource {

    CommandDefinitionAnalysisResult[] analyze(CommandDefinition[] commandDefinitions, String defaultCatalog, Map<String, String> customParameters) throws IOException, ProtocolVersionMismatchException;

    ExecutionResult execute(CommandDefinition[] commandDefinitions, String defaultCatalog, Map<String, String> customParameters, IReader<Parameters> parameters, UUID executionId) throws IOException, ProtocolVersionMismatchException;

    void cancel(UUID executionId) throws IOException, ProtocolVersionMismatchException, CancellationErrorException;

    public default CommandDefinitionAnalysisResult analyze(
            CommandDefinition commandDefinition,
            String defaultCatalog,
            Map<String, String> customParameters) throws IOException, ProtocolVersionMismatchException {
        // Returns element 0 of the batch result; with one command passed in, that is its analysis.
        return analyze(
                new CommandDefinition[]{ commandDefinition },
                defaultCatalog,
                customParameters)
                [0];
    }

    public default SimpleExecutionResult execute(
            CommandDefinition commandDefinition,
            String defaultCatalog,
            Map<String, String> customParameters,
            Parameters parameters,
            UUID executionId) throws IOException, ProtocolVersionMismatchException {
        // Feeds the single Parameters object through a one-element reader, so the batch call
        // receives exactly one parameter set.
        return new SimpleExecutionResult(execute(
                new CommandDefinition[]{ commandDefinition },
                defaultCatalog,
                customParameters,
                new ArrayToReaderAdapter<Parameters>(new Parameters[]{ parameters }),
                executionId));
    }

    public default SimpleExecutionResult execute(
            CommandDefinition commandDefinition,
            String defaultCatalog,
            Map<String, String> customParameters,
            UUID executionId) throws IOException, ProtocolVersionMismatchException {
        // Passes an empty schema with one empty row, so the call still carries one parameter set
        // that holds no values.
        return execute(
                commandDefinition,
                defaultCatalog,
                customParameters,
                new DataRowsToParametersAdapter(new ParameterDefinition[0], new Object[0]),
                executionId);
    }
}
