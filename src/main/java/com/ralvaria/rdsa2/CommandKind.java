/*
 * Command categories with power-of-two ids, so several kinds combine into one bit mask.
 */
package com.ralvaria.rdsa2;

public enum CommandKind {
    DataDefinition(1),
    DataManipulation(2),
    DataQuery(4),
    DataControl(8),
    DataTransaction(16),
    Use(32);

    private int _id;

    private CommandKind(int id) {
        _id = id;
    }

    /**
     * Matches single ids only; a combined mask such as 3 returns null.
     */
    public static CommandKind fromInt(int i) {
        for (CommandKind category : CommandKind.values()) {
            if (category._id == i)
                return category;
        }
        return null;
    }

    public int getId() {
        return _id;
    }

    /**
     * ORs the five non-query ids: 1|2|8|16|32 gives 59.
     */
    public static int getAllCommandKindButSelect() {
        return DataDefinition.getId() | DataManipulation.getId() | DataControl.getId() | DataTransaction.getId() | Use.getId();
    }

    public static int getAllCommandKind() {
        return ~0;
    }
}
