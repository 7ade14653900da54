/*
 * Sends one command text to a connection's data source and turns the answer into readers, update
 * counts and statement categories. Every setter replaces the CommandDefinition with a new one that
 * carries over the settings it does not change. executeQuery sends that definition with the
 * connection's current catalog and options, stores the analysis of a valid answer, and turns
 * network failures into exceptions. getDataReader, getUpdateCount and getStatementCategoryId read
 * that stored analysis, so they must follow a successful executeQuery for the current text. cancel
 * reads the running execution's id without the lock, so another thread can stop a running
 * execution.
 */
package com.ralvaria.direct_rdsa;

import com.ralvaria.internals.InternalException;
import com.ralvaria.internals.Options;
import com.ralvaria.internals.RDSADataType;
import com.ralvaria.rdsa2.CancellationErrorException;
import com.ralvaria.rdsa2.ColumnDefinition;
import com.ralvaria.rdsa2.CommandDefinition;
import com.ralvaria.rdsa2.CommandKind;
import com.ralvaria.rdsa2.CommandResult;
import com.ralvaria.rdsa2.IDataSource;
import com.ralvaria.rdsa2.IReader;
import com.ralvaria.rdsa2.InvalidCommandResult;
import com.ralvaria.rdsa2.InvalidStatementAnalysisResult;
import com.ralvaria.rdsa2.InvalidStatementResult;
import com.ralvaria.rdsa2.ParameterDefinition;
import com.ralvaria.rdsa2.Parameters;
import com.ralvaria.rdsa2.SimpleExecutionResult;
import com.ralvaria.rdsa2.StatementAnalysisResult;
import com.ralvaria.rdsa2.StatementResult;
import com.ralvaria.rdsa2.TypeId;
import com.ralvaria.rdsa2.TypeUsage;
import com.ralvaria.rdsa2.ValidCommandDefinitionAnalysisResult;
import com.ralvaria.rdsa2.ValidCommandResult;
import com.ralvaria.rdsa2.ValidStatementAnalysisResult;
import com.ralvaria.rdsa2.ValidStatementResult;
import com.ralvaria.rdsa2.remote.ProtocolVersionMismatchException;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.TimeZone;
import java.util.UUID;

import javax.net.ssl.SSLException;

/**
 * Class representing a command executed in DIRECT mode against the data source of a DirectConnection.
 */
public class DirectCommand {
    private final DirectConnection connection;
    private final IDataSource dataSource;
    /**
     * Never changed in place: each setter builds a new CommandDefinition and copies text, timeout
     * and expected categories from the previous one where it does not set them itself.
     */
    private CommandDefinition command;
    /**
     * Volatile because cancel reads it without holding the lock that executeQuery keeps for the
     * whole execution; null means nothing is running.
     */
    private volatile UUID _currentExecutionId;
    private final TimeZone timeZone;
    private final Options options;
    private final String language;
    /**
     * Analysis from the last valid execution; null until executeQuery succeeds, and reset by
     * setCommandText so the schema and category of an older text are not reported for a new one.
     */
    private ValidCommandDefinitionAnalysisResult validCommandDefinitionAnalysisResult;

    /**
     * Options, data source, time zone and timeout are copied from the connection once, while the
     * catalog is read from the connection on every executeQuery.
     */
    public DirectCommand(DirectConnection con, String commandLanguage) {
        this.connection = con;
        this.options = con.getOptions();
        this.dataSource = con.getDataSource();
        int timeout = con.getCommandTimeout();
        this.timeZone = con.getTimeZoneID();

        this.language = commandLanguage;
        // A non-positive connection timeout, such as -5, becomes 0. The text starts as null, so
        // executeQuery refuses to run until setCommandText is called.
        this.command = new CommandDefinition(null, language,
                timeout > 0 ? timeout : 0, // 0 is the default.
                new int[]{CommandKind.getAllCommandKind()});

        this.validCommandDefinitionAnalysisResult = null;
    }

    /**
     * Sets the wanted command text.
     * @param query The query to be executed.
     */
    public synchronized void setCommandText(String query) {
        this.command = new CommandDefinition(query, this.language,
                this.command.getTimeout(),
                this.command.getExpectedStatementCategoryIds());

        // With the analysis cleared, getResultSchema and getStatementCategoryId throw until the
        // next successful executeQuery.
        this.validCommandDefinitionAnalysisResult = null;
    }

    /**
     * Sets the wanted command timeout.
     * @param timeout The timeout of the query.
     */
    public synchronized void setCommandTimeout(int timeout) {
        // The value is stored as given, with no clamping to 0 as in the constructor. The stored
        // analysis is kept.
        this.command = new CommandDefinition(this.command.getText(),
                this.language,
                timeout,
                this.command.getExpectedStatementCategoryIds());
    }

    /**
     * Returns the command timeout.
     */
    public synchronized int getCommandTimeout() {
        return this.command.getTimeout();
    }

    /**
     * Sets the expected statement category.
     * @param expectedStatementCategoryId The expected statement category.
     */
    public synchronized void setExpectedStatementCategory(int expectedStatementCategoryId) {
        // The whole category list is replaced by a one-element array holding only this id.
        this.command = new CommandDefinition(this.command.getText(),
                this.language,
                this.command.getTimeout(),
                new int[]{expectedStatementCategoryId});
    }

    /**
     * Executes the query described by this object to the data source.
     * @return The ValidCommandResult of the execution; an InternalException is thrown if the command is invalid.
     */
    public synchronized ValidCommandResult executeQuery(Parameters parameters) throws InternalException, ConnectException {
        // Without text there is nothing to send, so the call fails before any id is created or
        // request is made.
        if (this.command.getText() == null){
            throw new InternalException("No Command set yet.");
        }

        SimpleExecutionResult executionResult = null;
        try {
            // Stored before the call so that cancel(), which is not synchronized, can target this
            // execution from another thread while this method holds the lock. It is cleared once
            // execute returns or fails.
            this._currentExecutionId = UUID.randomUUID();
            // A null Parameters selects the execute overload without parameters.
            if (parameters != null) {
                executionResult = this.dataSource.execute(this.command, this.connection.getCatalog(), this.options, parameters, this._currentExecutionId);
            } else {
                executionResult = this.dataSource.execute(this.command, this.connection.getCatalog(), this.options, this._currentExecutionId);
            }

            this._currentExecutionId = null;

            CommandResult commandResult = executionResult.getCommandResult();
            // A valid answer keeps its analysis for getDataReader and getResultSchema. An invalid
            // one turns the server's error text into an InternalException, and the finally block
            // still runs.
            if (commandResult instanceof ValidCommandResult) {
                this.validCommandDefinitionAnalysisResult = (ValidCommandDefinitionAnalysisResult) commandResult.getCommandDefinitionAnalysisResult();
            } else {
                String errorMsg = ((InvalidCommandResult) commandResult).getError();
                throw new InternalException(errorMsg);
            }

            return (ValidCommandResult) commandResult;

        } catch (ProtocolVersionMismatchException e)
        {
            // The catches run from most to least specific. ConnectException extends
            // SocketException, and it, SSLException and UnknownHostException all extend
            // IOException, so placing any of them after a wider catch would make it unreachable
            // and stop compilation.
            throw new InternalException("Protocol Version Mismatch " + e.getMessage());
        } catch (SSLException sx) {
            // SSL exceptions such as not supported cryptographic algorithm
            throw new InternalException("SSL error " + sx.getMessage());
        } catch (UnknownHostException e)
        {
            throw new InternalException("Unknown PI SQL DAS: " + e.getMessage());
        } catch (ConnectException connectionEx) {
            // Rethrown as a ConnectException rather than wrapped, so callers that declare
            // ConnectException can tell a refused connection from other errors. The message adds
            // advice about the service and port.
            throw new ConnectException("Please make sure the PI SQL DAS service is running, " +
                    "and you have supplied the correct port number. " + connectionEx.getMessage());
        } catch (SocketException e) {
            throw new InternalException(e.getMessage());
        } catch(IOException e)
        {
            throw new InternalException(e.getMessage(), 1);
        }
        finally
        {
            // Runs on success and on every exception, so the id is null again even when execute
            // throws, and the execution result is closed.
            this._currentExecutionId = null;
            if (executionResult != null)
            {
                executionResult.close();
            }
        }
    }

    /**
     * Returns the corresponding DataReader for this query result.
     */
    public synchronized DirectResult getDataReader(ValidCommandResult validCommandResult) throws InternalException {
        // Only the first statement result of the command is read. Its columns come from the
        // analysis of the first statement.
        try {
            ColumnDefinition[] columnsDefinition = getResultSchema();
            IReader<com.ralvaria.rdsa2.StatementResult> srReader = validCommandResult.read();
            com.ralvaria.rdsa2.StatementResult sResult = srReader.read();
            if (sResult instanceof InvalidStatementResult) {
                throw new InternalException(((InvalidStatementResult)sResult).getError());
            }

            // For a USE statement, the catalog named in the single returned row becomes the
            // connection's catalog for later executions. Reading it consumes that row, so the
            // returned DirectResult starts after it.
            if (getStatementCategoryId() == CommandKind.Use.getId()) {
                this.connection.setCatalog(getChangedCatalog((com.ralvaria.rdsa2.ValidStatementResult)sResult));
            }
            return new DirectResult((ValidStatementResult) sResult, columnsDefinition, this.timeZone);

        } catch (IOException ioException) {
            throw new InternalException("Error: " + ioException.getMessage());
        }
    }

    /**
     * Get the number of updated (affected) rows, read from the first column of the first row.
     * @param validCommandResult A well formed ValidCommandResult
     */
    public synchronized int getUpdateCount(ValidCommandResult validCommandResult) throws InternalException {
        // The first column of the first row must be a Long that fits in an int. For example, 42L
        // gives 42, while 3000000000L exceeds 2147483647, so Math.toIntExact throws and the error
        // is reported.
        int updateCount = 0;
        // Closing the reader at the end of the block also reads any rows still unread.
        try(DirectResult dataReader = getDataReader(validCommandResult))
        {
            if (dataReader.next()) {
                Object rowsAffected = dataReader.getObject(0);
                if (rowsAffected instanceof Long) {
                    try {
                        updateCount = Math.toIntExact((Long) rowsAffected);
                    } catch(ArithmeticException aEx)
                    {
                        throw new InternalException("The number of rows affected (" + rowsAffected + ") cannot be contained in an Integer.");
                    }
                } else {
                    throw new InternalException("The number of rows affected (" + rowsAffected + ") is of an invalid type (" + rowsAffected.getClass().getName() + ").");
                }
            } else {
                // After a USE, getDataReader has already read the catalog row, so none is left and
                // 0 is returned instead of an error.
                if (getStatementCategoryId() == CommandKind.Use.getId()) {
                    // "USE <catalog>" case
                    return updateCount;
                }
                throw new InternalException("Execution without response");
            }
        }
        return updateCount;
    }

    public void setFetchSize(int size) {
    }

    /**
     * Returns the corresponding ColumnDefinition array.
     */
    private ColumnDefinition[] getResultSchema() throws InternalException {
        // Valid only after a successful executeQuery with the current text.
        if (this.validCommandDefinitionAnalysisResult == null) {
            throw new InternalException("No Command definition.");
        }

        StatementAnalysisResult[] results = this.validCommandDefinitionAnalysisResult.getStatementAnalysisResults();
        if (results.length >= 1) {
            // Only the first statement's analysis is consulted. If that analysis is invalid, its
            // error text is raised.
            StatementAnalysisResult saResult = results[0];
            if (saResult instanceof ValidStatementAnalysisResult) {
                return ((ValidStatementAnalysisResult)saResult).getResultSchema();
            } else {
                String errorMsg = ((InvalidStatementAnalysisResult)saResult).getError();
                throw new InternalException(errorMsg);
            }
        } else {
            throw new InternalException("No Schema Definition (empty StatementAnalysisResults)  ?");
        }
    }

    /**
     * Builds one definition per value, in list order, named by position: three values give p1, p2
     * and p3. An empty list gives an empty array.
     */
    public synchronized ParameterDefinition[] getParameterDefinition(ArrayList<Object> parametersData) throws InternalException {
        ParameterDefinition[] parameterDefinition = new ParameterDefinition[parametersData.size()];
        int index=0;
        for (Object parameterData : parametersData)
        {
            String parameterName = "p" + (index+1);
            // The type comes from the runtime class of each value. Fixed-size types get a size of
            // Integer.MAX_VALUE and the others get 0.
            RDSADataType rdsaType = RDSADataType.getRdsaTypeFromObjectType(parameterData);
            TypeId typeId = TypeId.fromByte(rdsaType.getRdsaTypeCode());
            parameterDefinition[index] = new ParameterDefinition(parameterName,
                    new TypeUsage(typeId, true,
                            rdsaType.getIsFixedSize()? Integer.MAX_VALUE: 0));
            index++;
        }

        return parameterDefinition;
    }

    /**
     * Cancel the current execution.
     */
    public void cancel() throws InternalException {
        // The volatile field is copied once into a local, so a clear by executeQuery between the
        // null check and the call cannot hand null to the data source.
        UUID executionId = this._currentExecutionId;
        // No execution is running, so the call returns without contacting the server.
        if (executionId == null) {
            return;
        }

        try
        {
            this.dataSource.cancel(executionId);
        } catch (ProtocolVersionMismatchException e) {
            throw new InternalException("Protocol Version Mismatch " + e.getMessage(), e);
        } catch (IOException e) {
            throw new InternalException("Error: " + e.getMessage(), e);
        } catch (CancellationErrorException e) {
            throw new InternalException("Operation could not be cancelled. " + e.getMessage(), e);
        }
    }

    /**
     * Returns the category id of the query
     */
    public int getStatementCategoryId() throws InternalException {
        // Reads the category of the first analysed statement only. It needs the analysis stored by
        // a successful executeQuery.
        if (this.validCommandDefinitionAnalysisResult == null) {
            throw new InternalException("No Command definition.");
        }
        return this.validCommandDefinitionAnalysisResult.getStatementAnalysisResults()[0].getStatement().getCategoryId();
    }

    /**
     * Returns the catalog we are changing to if we are executing a 'USE <catalog>' statement.
     */
    private String getChangedCatalog(com.ralvaria.rdsa2.ValidStatementResult sResult) throws InternalException {
        try
        {
            // The row must have exactly one column, and that column must be a String, for it to be
            // taken as a catalog name.
            Object[] row = sResult.read();
            if (row.length != 1 || !(row[0] instanceof String)) {
                throw new InternalException("Use Statement problem");
            }
            return (String)row[0];
        } catch (IOException e)
        {
            throw new InternalException(e);
        }
    }
}
