/*
 * Pairs a parameter name with its TypeUsage; Parameters schemas and column definitions build on
 * it.
 */
package com.ralvaria.rdsa2;

public class ParameterDefinition {
    private String _name;
    private TypeUsage _type;

    public ParameterDefinition(String name, TypeUsage type) {
        _name = name;
        _type = type;
    }

    public String getName() {
        return _name;
    }

    public TypeUsage getType() {
        return _type;
    }
}
