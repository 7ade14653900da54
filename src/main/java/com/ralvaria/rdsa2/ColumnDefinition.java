/*
 * Extends a named, typed parameter definition with column metadata: whether the column is part of
 * the primary key and which base table column it comes from.
 */
package com.ralvaria.rdsa2;

public class ColumnDefinition extends ParameterDefinition
{
    private boolean _isPrimaryKeyPart;
    private QualifiedColumnName _baseColumnName;

    public ColumnDefinition(String name, TypeUsage type, boolean isPrimaryKeyPart, QualifiedColumnName baseColumnName)
    {
        super(name, type);

        _isPrimaryKeyPart = isPrimaryKeyPart;
        _baseColumnName = baseColumnName;
    }

    public boolean isPrimaryKeyPart()
    {
        return _isPrimaryKeyPart;
    }

    public QualifiedColumnName getBaseColumnName()
    {
        return _baseColumnName;
    }
}
