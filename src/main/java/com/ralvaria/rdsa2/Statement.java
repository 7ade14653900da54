/*
 * Pairs a statement's text with an integer category id; both are set once in the constructor and
 * only read afterwards.
 */
package com.ralvaria.rdsa2;

public class Statement {

    private String _statementText;
    private int _categoryId;

    public Statement(String statementText, int categoryId) {
        _statementText = statementText;
        _categoryId = categoryId;
    }

    public String getText() {
        return _statementText;
    }

    public int getCategoryId() {
        return _categoryId;
    }
}
