/*
 * Sends analyze, execute and cancel requests over an IChannel and reads the replies. Each request
 * method gets a fresh request stream from the channel and writes a header and a payload through
 * Serializer. It then hands the stream to executeRequest and reads the reply with
 * DataDeserializer. Every reply starts with the server's protocol version, which must match
 * exactly before anything else is read. Analyze and cancel close the reply stream themselves,
 * while execute passes it to the returned CommandResultReader.
 */
package com.ralvaria.rdsa2.remote;

import com.ralvaria.rdsa2.CancellationErrorException;
import com.ralvaria.rdsa2.CommandDefinition;
import com.ralvaria.rdsa2.CommandDefinitionAnalysisResult;
import com.ralvaria.rdsa2.ExecutionResult;
import com.ralvaria.rdsa2.IDataSource;
import com.ralvaria.rdsa2.IReader;
import com.ralvaria.rdsa2.Parameters;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.UUID;

/**
 * Represents data source accessed through a channel. <br>
 * Not thread-safe.
 */
public class RemoteDataSource implements IDataSource {
    /**
     * Sent in every request header and compared against the first two bytes of every reply.
     */
    private final static byte PROTOCOL_MAJOR_VERSION = 1;
    private final static byte PROTOCOL_MINOR_VERSION = 1;
    public final static int DEFAULT_TIMEOUT = -1;

    private IChannel _channel;
    /**
     * Written into every request header as key=value; text by Serializer.write(Map).
     */
    private Map<String, String> _clientInformation;
    /**
     * Provider type id and provider string go only into analyze and execute payloads; cancel
     * leaves them out.
     */
    private ProviderType _providerType;
    private String _providerString;

    public RemoteDataSource(IChannel channel, Map<String, String> clientInformation, ProviderType providerType, String providerString) throws IOException {
        _channel = channel;
        _clientInformation = clientInformation;
        _providerType = providerType;
        _providerString = providerString;
    }

    @Override
    public CommandDefinitionAnalysisResult[] analyze(CommandDefinition[] commandDefinitions, String defaultCatalog, Map<String, String> options) throws IOException, ProtocolVersionMismatchException {
        OutputStream requestStream = _channel.createRequestStream();

        Serializer serializer = new Serializer(requestStream);
        // The whole request is written before executeRequest receives the stream, and the reply is
        // read from what that call returns.
        writeAnalysisRequest(serializer, commandDefinitions, defaultCatalog, options);

        try (InputStream inputStream = _channel.executeRequest(requestStream)) // we want to close the connection as soon as possible
        {
            DataDeserializer dataDeserializer = new DataDeserializer(inputStream);

            readServerProtocolVersion(dataDeserializer);

            return new CommandDefinitionAnalysisResultDeserializer(dataDeserializer).readCommandDefinitionAnalysisResults(commandDefinitions);
        }
    }

    @Override
    public ExecutionResult execute(CommandDefinition[] commandDefinitions, String defaultCatalog, Map<String, String> options, IReader<Parameters> parameters, UUID executionId) throws IOException, ProtocolVersionMismatchException {
        OutputStream requestStream = _channel.createRequestStream();

        Serializer serializer = new Serializer(requestStream);
        // The caller's executionId becomes the header's request id, and a later cancel call sends
        // back that same value; analyze and cancel use random ids instead.
        writeExecutionRequest(serializer, commandDefinitions, defaultCatalog, options, parameters, executionId);

        // Closeable reader must close the connection, so do not use try-with-resource.
        InputStream inputStream = _channel.executeRequest(requestStream);

        DataDeserializer dataDeserializer = new DataDeserializer(inputStream);

        readServerProtocolVersion(dataDeserializer);

        return new CommandResultReader(inputStream, dataDeserializer, commandDefinitions, executionId);
    }

    @Override
    public void cancel(UUID executionId) throws IOException, ProtocolVersionMismatchException, CancellationErrorException {
        final OutputStream requestStream = _channel.createRequestStream();

        final Serializer serializer = new Serializer(requestStream);
        // The cancel request carries its own random id, so the execution to cancel is named only
        // by the payload written next.
        writeRequestHeader(serializer, RequestType.Cancel.getId(), UUID.randomUUID());
        serializer.write(executionId);

        try (InputStream inputStream = _channel.executeRequest(requestStream)) // we want to close the connection as soon as possible
        {
            final DataDeserializer dataDeserializer = new DataDeserializer(inputStream);

            readServerProtocolVersion(dataDeserializer);

            String error = dataDeserializer.readString();

            // An empty string is the success reply; any other string is the server's error message
            // and is thrown.
            if (error.length() > 0)
                throw new CancellationErrorException(error);
        }
    }

    /**
     * The command count comes before the definitions; this is the same layout as the execute
     * payload except that no parameters are interleaved.
     */
    private void writeAnalysisRequest(Serializer serializer, CommandDefinition[] commandDefinitions, String defaultCatalog, Map<String, String> options) throws IOException {
        writeRequestHeader(serializer, RequestType.Analyze.getId(), UUID.randomUUID());
        serializer.write(_providerType.getId());
        serializer.write(_providerString);
        serializer.write(defaultCatalog);
        serializer.write(options);
        serializer.write(commandDefinitions.length);

        for (int i = 0; i < commandDefinitions.length; i++) {
            serializer.write(commandDefinitions[i]);
        }
    }

    private void writeExecutionRequest(Serializer serializer, CommandDefinition[] commandDefinitions, String defaultCatalog, Map<String, String> options, IReader<Parameters> parameters, UUID requestId) throws IOException {
        writeRequestHeader(serializer, RequestType.Execute.getId(), requestId);
        serializer.write(_providerType.getId());
        serializer.write(_providerString);
        serializer.write(defaultCatalog);
        serializer.write(options);
        serializer.write(commandDefinitions.length);

        // Each definition is followed straight away by one Parameters set from the reader, so the
        // i-th read pairs with the i-th command and the reader must yield one set per command.
        for (int i= 0; i < commandDefinitions.length; i++) {
            serializer.write(commandDefinitions[i]);
            serializer.write(parameters.read());
        }
    }

    /**
     * The request type is the last header field, after the request id; RequestType supplies the
     * byte, for example 3 for Cancel.
     */
    private void writeRequestHeader(Serializer serializer, byte requestType, UUID requestId) throws IOException {
        serializer.write(PROTOCOL_MAJOR_VERSION);
        serializer.write(PROTOCOL_MINOR_VERSION);
        serializer.write(_clientInformation);
        serializer.write(requestId);
        serializer.write(requestType);
    }

    private void readServerProtocolVersion(DataDeserializer dataDeserializer) throws IOException, ProtocolVersionMismatchException {
        byte serverMajorVersion = dataDeserializer.readByte();
        byte serverMinorVersion = dataDeserializer.readByte();

        // Both parts must match, so a reply of 1.2 fails just like 2.1, and the exception carries
        // both the expected and the received versions.
        if (serverMajorVersion != PROTOCOL_MAJOR_VERSION || serverMinorVersion != PROTOCOL_MINOR_VERSION) {
            throw new ProtocolVersionMismatchException(PROTOCOL_MAJOR_VERSION, PROTOCOL_MINOR_VERSION, serverMajorVersion, serverMinorVersion);
        }
    }
}
