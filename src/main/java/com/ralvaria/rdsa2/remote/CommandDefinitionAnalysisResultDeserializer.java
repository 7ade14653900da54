/*
 * Decodes command analysis results from the stream in a fixed field order. Each command starts
 * with an error string; a non-empty one yields an invalid result, otherwise a statement count
 * follows. Each statement is read as length, category id and error string, and a valid one then
 * carries a parameter schema followed by a result schema. Statements take consecutive slices of
 * the command text, and parameter definitions arrive in column form and are checked to carry no
 * column-only data.
 */
package com.ralvaria.rdsa2.remote;

import com.ralvaria.rdsa2.ColumnDefinition;
import com.ralvaria.rdsa2.CommandDefinition;
import com.ralvaria.rdsa2.CommandDefinitionAnalysisResult;
import com.ralvaria.rdsa2.InvalidCommandDefinitionAnalysisResult;
import com.ralvaria.rdsa2.InvalidStatementAnalysisResult;
import com.ralvaria.rdsa2.ParameterDefinition;
import com.ralvaria.rdsa2.QualifiedColumnName;
import com.ralvaria.rdsa2.QualifiedName;
import com.ralvaria.rdsa2.Statement;
import com.ralvaria.rdsa2.StatementAnalysisResult;
import com.ralvaria.rdsa2.TypeId;
import com.ralvaria.rdsa2.TypeUsage;
import com.ralvaria.rdsa2.ValidCommandDefinitionAnalysisResult;
import com.ralvaria.rdsa2.ValidStatementAnalysisResult;

import java.io.IOException;

class CommandDefinitionAnalysisResultDeserializer {

    /**
     * Every read here advances the shared stream position, so the methods must be called in the
     * wire order.
     */
    private DataDeserializer _dataDeserializer;

    public CommandDefinitionAnalysisResultDeserializer(DataDeserializer dataDeserializer) {
        _dataDeserializer = dataDeserializer;
    }

    /**
     * Reads a count prefix that must equal the number of supplied definitions, then one result per
     * definition, pairing them by index.
     */
    public CommandDefinitionAnalysisResult[] readCommandDefinitionAnalysisResults(CommandDefinition[] commandDefinitions) throws IOException {
        int size = _dataDeserializer.readInt();
        if (size != commandDefinitions.length) {
            throw new StreamFormatException("Number of command results doesn't match number of commands.");
        }

        CommandDefinitionAnalysisResult[] result = new CommandDefinitionAnalysisResult[size];
        for (int i = 0; i < size; i++) {
            result[i] = readCommandDefinitionAnalysisResult(commandDefinitions[i]);
        }
        return result;
    }

    public CommandDefinitionAnalysisResult readCommandDefinitionAnalysisResult(CommandDefinition commandDefinition) throws IOException {
        // The error string comes first; when it is non-empty nothing more is read for this
        // command, and when it is empty the statement list follows.
        String error = _dataDeserializer.readString();
        if (error.length() > 0) {
            return new InvalidCommandDefinitionAnalysisResult(commandDefinition, error);
        }
        int statementCount = _dataDeserializer.readInt();
        if (statementCount < 0) {
            throw new StreamFormatException("Number of statements cannot be negative.");
        }
        StatementAnalysisResult[] statementAnalysisResults = new StatementAnalysisResult[statementCount];
        // Tracks where the next statement starts in the command text; for "SELECT 1;SELECT 2" with
        // lengths 9 and 8, the statements start at 0 and 9.
        int offset = 0;
        for (int i = 0; i < statementCount; i++) {
            statementAnalysisResults[i] = readStatementAnalysisResult(commandDefinition.getText(), offset);
            offset += statementAnalysisResults[i].getStatement().getText().length();
        }
        return new ValidCommandDefinitionAnalysisResult(commandDefinition, statementAnalysisResults);
    }

    /**
     * Reads length, category id and error string, cutting the statement text out of the command at
     * offset; a valid statement then reads its parameter schema before its result schema.
     */
    private StatementAnalysisResult readStatementAnalysisResult(String commandText, int offset) throws IOException {
        int statementLength = _dataDeserializer.readInt();
        if (statementLength < 0) {
            throw new StreamFormatException("Statement length cannot be negative.");
        }
        // The slice must end inside the command, so offset 9 with length 9 in a 17-character text
        // is rejected.
        if (statementLength + offset > commandText.length()) {
            throw new StreamFormatException("Statement cannot be longer than the command.");
        }
        String statementText = commandText.substring(offset, offset + statementLength);
        int categoryId = _dataDeserializer.readInt();
        Statement statement = new Statement(statementText, categoryId);

        String error = _dataDeserializer.readString();
        if (error.length() > 0) {
            return new InvalidStatementAnalysisResult(statement, error);
        }
        ParameterDefinition[] parameterSchema = readParameterSchema();
        ColumnDefinition[] resultSchema = readResultSchema();
        return new ValidStatementAnalysisResult(statement, parameterSchema, resultSchema);
    }

    /**
     * Reads an int count, rejecting negatives, then that many parameter definitions; a count of 0
     * gives an empty array.
     */
    private ParameterDefinition[] readParameterSchema() throws IOException {
        int parameterCount = _dataDeserializer.readInt();
        if (parameterCount < 0) {
            throw new StreamFormatException("Parameter count cannot be negative.");
        }
        ParameterDefinition[] schema = new ParameterDefinition[parameterCount];
        for (int i = 0; i < parameterCount; i++) {
            schema[i] = readParameterDefinition();
        }
        return schema;
    }

    /**
     * Same layout as the parameter schema, but the entries stay full column definitions.
     */
    private ColumnDefinition[] readResultSchema() throws IOException {
        int columnCount = _dataDeserializer.readInt();
        if (columnCount < 0) {
            throw new StreamFormatException("Column count cannot be negative.");
        }
        ColumnDefinition[] schema = new ColumnDefinition[columnCount];
        for (int i = 0; i < columnCount; i++) {
            schema[i] = readColumnDefinition();
        }
        return schema;
    }

    /**
     * Parameters share the column wire format, but a parameter must not be a primary key part and
     * all four base names must be empty; only its name and type are kept.
     */
    private ParameterDefinition readParameterDefinition() throws IOException {
        ColumnDefinition columnDefinition = readColumnDefinition();
        if (columnDefinition.isPrimaryKeyPart() ||
                columnDefinition.getBaseColumnName().getColumnName().length() > 0 ||
                columnDefinition.getBaseColumnName().getQualifiedName().getBaseCatalogName().length() > 0 ||
                columnDefinition.getBaseColumnName().getQualifiedName().getBaseSchemaName().length() > 0 ||
                columnDefinition.getBaseColumnName().getQualifiedName().getBaseTableName().length() > 0) {
            throw new StreamFormatException("Invalid values for ParameterDefinition.");
        }
        return new ParameterDefinition(columnDefinition.getName(), columnDefinition.getType());
    }

    /**
     * Field order is name, type byte, nullability, maximum size, primary key flag, then catalog,
     * schema, table and column base names; an unrecognized type byte yields a null TypeId.
     */
    private ColumnDefinition readColumnDefinition() throws IOException {
        String name = _dataDeserializer.readString();
        TypeId typeId = TypeId.fromByte(_dataDeserializer.readByte());
        boolean isNullable = _dataDeserializer.readBool();
        int maximumSize = _dataDeserializer.readInt();
        boolean isPrimaryKeyPart = _dataDeserializer.readBool();
        String baseCatalogName = _dataDeserializer.readString();
        String baseSchemaName = _dataDeserializer.readString();
        String baseTableName = _dataDeserializer.readString();
        String baseColumnName = _dataDeserializer.readString();
        return new ColumnDefinition(
            name,
            new TypeUsage(typeId, isNullable, maximumSize),
            isPrimaryKeyPart,
            new QualifiedColumnName(
                new QualifiedName(baseCatalogName, baseSchemaName, baseTableName),
                baseColumnName));
    }
}
