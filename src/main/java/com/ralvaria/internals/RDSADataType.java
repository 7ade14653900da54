package com.ralvaria.internals;

import java.sql.Types;
import java.util.UUID;

/** Enum of the RDSA data types that the PI data access components can handle. */
public enum RDSADataType {

  /** RDSA long constant: Null data type (Cti_Null) */
  Cti_Null(0, "NULL", Types.NULL, "null", 0, 0, true),

  /** RDSA long constant: 1 byte signed integer (Cti_I1) */
  Cti_I1(1, "TINYINT", Types.TINYINT, "java.lang.Byte", 1, 4, true),

  /** RDSA long constant: 2 byte signed integer (Cti_I2) */
  Cti_I2(2, "SMALLINT", Types.SMALLINT, "java.lang.Short", 2, 6, true),

  /** RDSA long constant: 4 byte signed integer (Cti_I4) */
  Cti_I4(3, "INTEGER", Types.INTEGER, "java.lang.Integer", 4, 11, true),

  /** RDSA long constant: 8 byte signed integer (Cti_I8) */
  Cti_I8(4, "BIGINT", Types.BIGINT, "java.lang.Long", 8, 20, true),

  /** RDSA long constant: 1 byte unsigned integer (Cti_Ui1) */
  Cti_Ui1(5, "TINYINT", Types.TINYINT, "java.lang.Short", 1, 3, true),

  /** RDSA long constant: 2 byte unsigned integer (Cti_Ui2) */
  Cti_Ui2(6, "INTEGER", Types.INTEGER, "java.lang.Integer", 2, 5, true),

  /** RDSA long constant: 4 byte unsigned integer (Cti_Ui4) */
  Cti_Ui4(7, "BIGINT", Types.BIGINT, "java.lang.Long", 4, 10, true),

  /** RDSA long constant: 8 byte unsigned integer (Cti_Ui8) */
  Cti_Ui8(8, "BIGINT", Types.BIGINT, "java.lang.Long", 8, 20, true),

  /** RDSA long constant: 4 byte floating point (Cti_R4) */
  Cti_R4(9, "FLOAT", Types.FLOAT, "java.lang.Float", 4, 23, true),

  /** RDSA long constant: 8 byte floating point ( Cti_R8 ) */
  Cti_R8(10, "DOUBLE", Types.DOUBLE, "java.lang.Double", 8, 53, true),

  /** RDSA long constant: 1 byte boolean ( Cti_Bool ) */
  Cti_Bool(11, "BOOLEAN", Types.BOOLEAN, "java.lang.Boolean", 1, 5, true),

  /** RDSA long constant: 1 byte ANSI string ( Cti_String ) */
  Cti_String(12, "VARCHAR", Types.VARCHAR, "java.lang.String", 4000, 4000, false),

  /** RDSA long constant: 2 byte wide string ( Cti_WString ) */
  Cti_WString(13, "NVARCHAR", Types.NVARCHAR, "java.lang.String", 8000, 4000, false),

  /** RDSA long constant: file time ( Cti_FileTime ) */
  Cti_FileTime(14, "TIMESTAMP", Types.TIMESTAMP, "java.sql.Timestamp", 16, 23, true),

  /** RDSA long constant: Guid ( Cti_Guid ) */
  Cti_Guid(15, "OTHER", Types.OTHER, "java.util.UUID", 16, 36, true),

  /** RDSA long constant: variant ( Cti_Variant ) */
  Cti_Variant(16, "JAVA_OBJECT", Types.JAVA_OBJECT, "java.lang.Object", 4000, 4000, false),

  /** RDSA long constant: binary ( Cti_Binary ) */
  Cti_Binary(17, "BINARY", Types.BINARY, "[B", 4000, 4000, false),

  /** RDSA long constant: time ( Cti_Time ) */
  Cti_Time(18, "TIME", Types.TIME, "java.sql.Time", 10, 16, true),

  /** RDSA long constant: 1 byte case sensitive ANSI string ( Cti_StringCS ) */
  Cti_StringCS(19, "VARCHAR", Types.VARCHAR, "java.lang.String", 4000, 4000, false),

  /** RDSA long constant: 2 byte case sensitive wide string ( Cti_WStringCS ) */
  Cti_WStringCS(20, "NVARCHAR", Types.NVARCHAR, "java.lang.String", 8000, 4000, false);

  /** RDSA type code. */
  private final byte rdsaTypeCode;

  /** Data type identifier. */
  private final int sqlTypeCode;

  /** Buffer size. */
  private final int bufSize;

  /** Column display size. */
  private final int dispSize;

  /** JDBC type name. */
  private final String jdbcTypeName;

  /** Java class name. */
  private final String javaTypeName;

  /** Indication whether type is fixed size. */
  private final boolean isFixedSize;

  /**
   * Cache of RDSA Type enums for getType...() methods.
   */
  private static final RDSADataType[] allRDSATypes = values();

  /**
   * Arguments come in this order: code, JDBC name, SQL type, Java class name, buffer size, display
   * size, fixed-size flag. The fields are declared in a different order, and every constant above
   * must pass its values in this order. Wide string types use two bytes per character: Cti_WString
   * has an 8000-byte buffer for 4000 display characters.
   */
  private RDSADataType(
      final int rdsaTypeCode,
      final String jdbcTypeName,
      final int sqlTypeCode,
      final String javaTypeName,
      final int bufSize,
      final int dispSize,
      final boolean isFixedSize) {
    // The code is kept as a byte. All codes declared here (0 to 20) fit, but a code above 127
    // would wrap to a negative byte, and lookups by code would then have to pass the wrapped
    // value.
    this.rdsaTypeCode = (byte) rdsaTypeCode;
    this.jdbcTypeName = jdbcTypeName;
    this.sqlTypeCode = sqlTypeCode;
    this.javaTypeName = javaTypeName;
    this.bufSize = bufSize;
    this.dispSize = dispSize;
    this.isFixedSize = isFixedSize;
  }

  /**
   * Gets the RDSA type code.
   *
   * @return the type's RDSA code
   */
  public byte getRdsaTypeCode() {
    return rdsaTypeCode;
  }

  /**
   * Get the JDBC type name for this type of data.
   *
   * <p>For an RDSA type of {@code RDSADataType.Cti_I4}, this will return "INTEGER".
   *
   * @return The JDBC type name for this type of data, as a String
   */
  public String getJdbcTypeName() {
    return jdbcTypeName;
  }

  /**
   * Get the SQL type code for this type of data.
   *
   * <p>This is the code that the JDBC driver returns to the client application. For an RDSA type
   * of {@code RDSADataType.Cti_I4}, this will return {@code Types.INTEGER}, which in turn is the
   * integer 4.
   *
   * @return The SQL type code for this type of data, as an int
   */
  public int getSqlTypeCode() {
    return sqlTypeCode;
  }

  /**
   * Get the Java type name for this type of data.
   *
   * <p>For an RDSA type of {@code RDSADataType.Cti_I4}, this will return "java.lang.Integer".
   *
   * @return The Java type name for this type of data
   */
  public String getJavaTypeName() {
    // Cti_Ui1, Cti_Ui2 and Cti_Ui4 map to the next wider signed Java class (Short, Integer, Long)
    // so their largest values fit, e.g. 255 for Cti_Ui1 and 4294967295 for Cti_Ui4.
    return javaTypeName;
  }

  /**
   * Buffer size, in bytes.
   *
   * @return The size of the buffer for this type of data, as an int
   */
  public int getBufSize() {
    return bufSize;
  }

  /**
   * Get the column display size of this type of data.
   *
   * <p>For an RDSA type of {@code RDSADataType.Cti_I4}, this will return 11.
   *
   * @return The column display size of this type of data, as an int
   */
  public int getDispSize() {
    // Signed integer sizes count the minus sign: Cti_I1 is 4 for "-128", Cti_I4 is 11 for
    // "-2147483648", Cti_I8 is 20 for "-9223372036854775808". Unsigned ones have no sign, e.g.
    // Cti_Ui2 is 5 for "65535". Cti_Guid's 36 is the length of a hyphenated UUID string, and
    // Cti_Bool's 5 is the length of "false".
    return dispSize;
  }

  /**
   * Returns whether the data type is a fixed size.
   *
   * @return true for integers, floats, timestamps, but not for strings.
   */
  public boolean getIsFixedSize() {
    return isFixedSize;
  }

  /**
   * Gets the RDSA enum type corresponding to its RDSA type code.
   *
   * @param rdsaTypeCode as byte
   * @return The RDSA type from the input RDSA type code (byte)
   */
  public static RDSADataType getRdsaTypeFromRdsaTypeCode(byte rdsaTypeCode) {
    // The scan uses the cached array because values() returns a new copy on every call. An unknown
    // code gives Cti_Null, the same result as code 0, so callers cannot tell an unknown code from
    // the null type.
    for (RDSADataType rdsaType : allRDSATypes) {
      if (rdsaType.rdsaTypeCode == rdsaTypeCode) {
        return rdsaType;
      }
    }

    // if typecode is not in the stored RDSA types, return Cti_Null
    return RDSADataType.Cti_Null;
  }

  /**
   * Gets the RDSA type that corresponds to the input SQL type code.
   *
   * @param sqlTypeCode as int
   * @return The RDSA type defined by the input SQL type code (int)
   */
  public static RDSADataType getRdsaTypeFromSqlCode(int sqlTypeCode) {
    // Several constants share a SQL code, and the first one in declaration order wins:
    // Types.TINYINT gives Cti_I1, Types.INTEGER gives Cti_I4, Types.BIGINT gives Cti_I8,
    // Types.VARCHAR gives Cti_String and Types.NVARCHAR gives Cti_WString. Reordering the
    // constants changes these results. An unmatched code gives Cti_Null, the same as Types.NULL.
    for (RDSADataType rdsaType : allRDSATypes) {
      if (rdsaType.sqlTypeCode == sqlTypeCode) {
        return rdsaType;
      }
    }

    // if SQL type code does not correspond to any RDSA type, return Cti_Null
    return RDSADataType.Cti_Null;
  }

  /**
   * Gets the RDSAType that corresponds to the Java type of the input object.
   *
   * @param object given object (anything from Boolean to String to UUID)
   * @return The RDSAType corresponding to the inputted object's Java type
   * @throws InternalException If the object's type is not supported
   */
  public static RDSADataType getRdsaTypeFromObjectType(Object object) throws InternalException {

    // A null value is typed as a wide string, not as Cti_Null, so this method never returns
    // Cti_Null.
    if (object == null) {
      return RDSADataType.Cti_WString;
    }

    // return the corresponding RDSA type for the Java type of the inputted object
    if (object instanceof Byte) {
      return RDSADataType.Cti_I1;
    } else if (object instanceof Short) {
      return RDSADataType.Cti_I2;
    } else if (object instanceof Integer) {
      return RDSADataType.Cti_I4;
    } else if (object instanceof Long) {
      return RDSADataType.Cti_I8;
    } else if (object instanceof Float) {
      return RDSADataType.Cti_R4;
    } else if (object instanceof Double) {
      return RDSADataType.Cti_R8;
    } else if (object instanceof Boolean) {
      return RDSADataType.Cti_Bool;
    } else if (object instanceof UUID) {
      return RDSADataType.Cti_Guid;
    } else if (object instanceof byte[]) {
      return RDSADataType.Cti_Binary;
    } else if (object instanceof java.sql.Time) {
      return RDSADataType.Cti_Time;
    } else if (object instanceof java.util.Date) {
      return RDSADataType.Cti_FileTime;
    } else if (object instanceof String) {
      return RDSADataType.Cti_WString;
    } else {
      throw new InternalException(
          "The provided data type " + object.getClass().getName() + " is not yet supported");
    }
  }
}
