/*
 * Reader of parameter rows, each an Object[], paired with the ParameterDefinition schema for those
 * rows.
 */
package com.ralvaria.rdsa2;

public abstract class Parameters extends Reader<Object[]> {
    private ParameterDefinition[] _schema;

    protected Parameters(ParameterDefinition[] schema) {
        _schema = schema;
    }

    public ParameterDefinition[] getSchema() {
        return _schema;
    }
}
