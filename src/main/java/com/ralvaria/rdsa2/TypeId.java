/*
 * Lists the data type codes with their one-byte ids, 0x00 through 0x14 in declaration order, which
 * the deserializer maps back from a single stream byte.
 */
package com.ralvaria.rdsa2;

public enum TypeId {
    Unknown(0x00),
    I1(0x01),
    I2(0x02),
    I4(0x03),
    I8(0x04),
    Ui1(0x05),
    Ui2(0x06),
    Ui4(0x07),
    Ui8(0x08),
    R4(0x09),
    R8(0x0a),
    Bool(0x0b),
    AnsiString(0x0c),
    String(0x0d),
    DateTime(0x0e),
    Guid(0x0f),
    Variant(0x10),
    Binary(0x11),
    TimeSpan(0x12),
    AnsiStringCs(0x13),
    StringCs(0x14);

    private final byte ID;

    TypeId(int id) {
        ID = (byte)id;
    }

    public byte getId() {
        return ID;
    }

    /**
     * Scans every constant in turn and returns null when no id matches, for example for 0x15 or
     * any negative byte.
     */
    public static TypeId fromByte(byte b) {
        for (TypeId id : values()) {
            if (id.getId() == b) {
                return id;
            }
        }
        return null;
    }
}
