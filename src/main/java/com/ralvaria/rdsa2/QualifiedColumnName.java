package com.ralvaria.rdsa2;

/**
 * Describes the qualifiedname and base column name in class QualifiedColumnName.
 */
public class QualifiedColumnName {
    /**
     * Both parts are stored as given, with no null check.
     */
    private QualifiedName _qualifiedName;
    private String _columnName;
	
	/**
	 * @param qualifiedName The qualified name of the table the column belongs to.
	 * @param columnName The name of the column.
     **/
    public QualifiedColumnName(QualifiedName qualifiedName, String columnName)
    {
        _qualifiedName = qualifiedName;
        _columnName = columnName;
    }

	/**
	 * @return the qualified name of the table the column belongs to.
     **/
    public QualifiedName getQualifiedName()
    {
        return _qualifiedName;
    }

	/**
	 * @return the name of the column.
     **/
    public String getColumnName()
    {
        return _columnName;
    }
}
