package com.ralvaria.rdsa2;

/**
 * Describes the catalog, schema and table name in class QualifiedName.
 */
public class QualifiedName {
    private String _baseCatalogName;
    private String _baseSchemaName;
    private String _baseTableName;

    /**
     * @param baseCatalogName The name of the catalog containing the table.
     * @param baseSchemaName The name of the schema containing the table.
     * @param baseTableName The name of the table.
     */
    public QualifiedName(String baseCatalogName, String baseSchemaName, String baseTableName) {
        // Stored as given: null or empty parts are not rejected.
        _baseCatalogName = baseCatalogName;
        _baseSchemaName = baseSchemaName;
        _baseTableName = baseTableName;
    }

    /**
     * @return the name of the catalog containing the table.
     */
    public String getBaseCatalogName() {
        return _baseCatalogName;
    }

    /**
     * @return the name of the schema containing the table.
     */
    public String getBaseSchemaName() {
        return _baseSchemaName;
    }

    /**
     * @return the name of the table.
     */
    public String getBaseTableName() {
        return _baseTableName;
    }
}
