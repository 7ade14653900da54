-- Stand-in for the DAS: seed data, run by DasStandIn when it starts.
-- H2 runs in MODE=MSSQLServer with IGNORE_CATALOGS=TRUE, so [Catalog].[Schema].[Table] names
-- resolve on the schema and table alone: schema names must differ across catalogs.

-- The [System] catalog: the model that the driver's DatabaseMetaData queries read.
CREATE SCHEMA [Model];
CREATE SCHEMA [Diagnostics];

CREATE TABLE [System].[Model].[Catalog] (Name NVARCHAR(128) PRIMARY KEY, Comment NVARCHAR(256));
CREATE TABLE [System].[Model].[Schema] (Id INT PRIMARY KEY, Name NVARCHAR(128) NOT NULL, [Catalog] NVARCHAR(128) NOT NULL);
CREATE TABLE [System].[Model].[Table] (Id INT PRIMARY KEY, Name NVARCHAR(128) NOT NULL, SchemaId INT NOT NULL);
CREATE TABLE [System].[Model].[View] (Id INT PRIMARY KEY, Name NVARCHAR(128) NOT NULL, SchemaId INT NOT NULL);
-- ObjectId is the Id of a Table, a View or a TableValuedFunctionOverload (its result columns).
CREATE TABLE [System].[Model].[Column] (Id INT PRIMARY KEY, ObjectId INT NOT NULL, Name NVARCHAR(128) NOT NULL,
    Type NVARCHAR(32) NOT NULL, IsNullable BOOLEAN NOT NULL, Ordinal INT NOT NULL);
CREATE TABLE [System].[Model].[CandidateKey] (Name NVARCHAR(128) PRIMARY KEY, ObjectId INT NOT NULL, IsPrimary BOOLEAN NOT NULL);
CREATE TABLE [System].[Model].[KeyColumn] (Key NVARCHAR(128) NOT NULL, ColumnId INT NOT NULL, Ordinal INT NOT NULL);
CREATE TABLE [System].[Model].[DataType] (Name NVARCHAR(32) PRIMARY KEY, Size INT NOT NULL, IsUnsigned BOOLEAN NOT NULL);
CREATE TABLE [System].[Model].[TableValuedFunction] (Id INT PRIMARY KEY, Name NVARCHAR(128) NOT NULL, SchemaId INT NOT NULL);
CREATE TABLE [System].[Model].[TableValuedFunctionOverload] (Id INT PRIMARY KEY, FunctionId INT NOT NULL, Ordinal INT NOT NULL,
    Comment NVARCHAR(256));
CREATE TABLE [System].[Model].[TableValuedFunctionOverloadParameter] (Id INT PRIMARY KEY, OverloadId INT NOT NULL,
    Name NVARCHAR(128) NOT NULL, Type NVARCHAR(32) NOT NULL, IsNullable BOOLEAN NOT NULL, Ordinal INT NOT NULL);

-- Read with SELECT *: the driver takes column 1 as the friendly version and column 2 as the version.
CREATE TABLE [System].[Diagnostics].[Version] (Item NVARCHAR(64) PRIMARY KEY, FriendlyVersion NVARCHAR(64), Version NVARCHAR(64));
INSERT INTO [System].[Diagnostics].[Version] VALUES ('Query Processor', 'Stand-in 1.0', '1.0.0.0');

-- The provider-version tables of InternalDatabaseMetaData.QUERY_PIOLEDB and QUERY_PIOLEDBENT
-- ("catalog..table" is the default schema); their rows are added at the end of this file.
CREATE TABLE piproductversion (item NVARCHAR(64) PRIMARY KEY, version NVARCHAR(64));
CREATE SCHEMA connection;
CREATE TABLE [system].[connection].[productversion] (item NVARCHAR(64) PRIMARY KEY, version NVARCHAR(64));

-- One row for every name of InternalDatabaseMetaData.dataTypeIdWhenClause; Size 0 is variable.
INSERT INTO [System].[Model].[DataType] VALUES
    ('Int8', 1, FALSE), ('Int16', 2, FALSE), ('Int32', 4, FALSE), ('Int64', 8, FALSE),
    ('UInt8', 1, TRUE), ('UInt16', 2, TRUE), ('UInt32', 4, TRUE), ('UInt64', 8, TRUE),
    ('Single', 4, FALSE), ('Double', 8, FALSE), ('Boolean', 1, FALSE),
    ('AnsiString', 0, FALSE), ('String', 0, FALSE), ('DateTime', 8, FALSE), ('Guid', 16, FALSE),
    ('Variant', 0, FALSE), ('Binary', 0, FALSE), ('Time', 8, FALSE),
    ('AnsiStringCs', 0, FALSE), ('StringCs', 0, FALSE);

-- Catalogs: System, the default catalogs of DirectConnection.getDefaultCatalog, and Sample.
INSERT INTO [System].[Model].[Catalog] VALUES
    ('System', 'The model and diagnostics of this server'),
    ('piarchive', 'Default catalog of the pisql and pioledb URLs (empty here)'),
    ('configuration', 'Default catalog of the pi and pioledbent URLs (empty here)'),
    ('PISystem', 'Default catalog of the piintegrator URL (empty here)'),
    ('Sample', 'A small sample plant');
INSERT INTO [System].[Model].[Schema] VALUES (1, 'Model', 'System'), (2, 'Diagnostics', 'System'), (3, 'Plant', 'Sample');
-- Plant stands in a second catalog too, with no tables modelled there (H2 ignores the catalog, so
-- [configuration].[Plant].[Unit] reads the same table): a schema found in two catalogs.
INSERT INTO [System].[Model].[Schema] VALUES (4, 'Plant', 'configuration');

-- The Sample catalog: data of every mapped type, and some nulls.
CREATE SCHEMA [Plant];
CREATE TABLE [Sample].[Plant].[Unit] (
    Id INT PRIMARY KEY,
    Name NVARCHAR(64) NOT NULL,
    Code CHAR(4),
    Active BOOLEAN NOT NULL,
    Commissioned DATE
);
INSERT INTO [Sample].[Plant].[Unit] VALUES
    (1, 'Boiler 1', 'B001', TRUE, DATE '2015-03-01'),
    (2, 'Boiler 2', 'B002', TRUE, DATE '2017-09-15'),
    (3, 'Cooling tower', NULL, FALSE, NULL);

CREATE TABLE [Sample].[Plant].[Reading] (
    Id BIGINT PRIMARY KEY,
    UnitId INT NOT NULL,
    Tag NVARCHAR(64) NOT NULL,
    Status TINYINT,
    Quality SMALLINT,
    Value DOUBLE,
    RawValue REAL,
    Good BOOLEAN,
    Taken TIMESTAMP NOT NULL,
    Duration TIME,
    Batch UUID,
    Payload VARBINARY(16),
    Price DECIMAL(10, 2),
    TakenOn DATE,
    Samples INTEGER ARRAY
);
INSERT INTO [Sample].[Plant].[Reading] VALUES
    (1, 1, 'B001.Temperature', 1, 192, 451.25, 451.25, TRUE, TIMESTAMP '2024-01-15 08:00:00', TIME '00:15:00',
        '7f3c9a52-1d4e-4b8a-9c61-2f5e8d0b7a13', X'DEADBEEF', 12.50, DATE '2024-01-15', ARRAY (VALUES 1, 2, 3)),
    (2, 1, 'B001.Pressure', 1, 192, 12.5, 12.5, TRUE, TIMESTAMP '2024-01-15 08:00:00.250', TIME '00:15:00',
        '7f3c9a52-1d4e-4b8a-9c61-2f5e8d0b7a13', X'00', 7.25, DATE '2024-01-15', ARRAY (VALUES 4)),
    (3, 2, 'B002.Temperature', 3, 0, NULL, NULL, FALSE, TIMESTAMP '2024-01-15 08:05:00', NULL,
        NULL, NULL, NULL, NULL, NULL),
    (4, 3, 'CT.Flow', -1, 64, -3.5E10, -3.5, NULL, TIMESTAMP '1999-12-31 23:59:59', TIME '23:59:59',
        'a0eebc99-9c0b-4ef8-bb6d-6bb9bd380a11', X'', 0.01, DATE '1999-12-31', ARRAY (SELECT 0 WHERE FALSE));

CREATE VIEW [Sample].[Plant].[ActiveUnit] AS SELECT Id, Name, Code FROM [Sample].[Plant].[Unit] WHERE Active;

-- The model of the Sample catalog.
INSERT INTO [System].[Model].[Table] VALUES (10, 'Unit', 3), (11, 'Reading', 3);
INSERT INTO [System].[Model].[View] VALUES (20, 'ActiveUnit', 3);
INSERT INTO [System].[Model].[TableValuedFunction] VALUES (30, 'UnitReadings', 3);
INSERT INTO [System].[Model].[TableValuedFunctionOverload] VALUES (31, 30, 1, 'The readings of one unit');
INSERT INTO [System].[Model].[TableValuedFunctionOverloadParameter] VALUES (32, 31, 'UnitId', 'Int32', FALSE, 1);
INSERT INTO [System].[Model].[Column] VALUES
    (100, 10, 'Id', 'Int32', FALSE, 1), (101, 10, 'Name', 'String', FALSE, 2), (102, 10, 'Code', 'AnsiString', TRUE, 3),
    (103, 10, 'Active', 'Boolean', FALSE, 4), (104, 10, 'Commissioned', 'Variant', TRUE, 5),
    (110, 11, 'Id', 'Int64', FALSE, 1), (111, 11, 'UnitId', 'Int32', FALSE, 2), (112, 11, 'Tag', 'String', FALSE, 3),
    (113, 11, 'Status', 'Int8', TRUE, 4), (114, 11, 'Quality', 'Int16', TRUE, 5), (115, 11, 'Value', 'Double', TRUE, 6),
    (116, 11, 'RawValue', 'Single', TRUE, 7), (117, 11, 'Good', 'Boolean', TRUE, 8), (118, 11, 'Taken', 'DateTime', FALSE, 9),
    (119, 11, 'Duration', 'Time', TRUE, 10), (120, 11, 'Batch', 'Guid', TRUE, 11), (121, 11, 'Payload', 'Binary', TRUE, 12),
    (122, 11, 'Price', 'Variant', TRUE, 13), (123, 11, 'TakenOn', 'Variant', TRUE, 14), (124, 11, 'Samples', 'Variant', TRUE, 15),
    (200, 20, 'Id', 'Int32', FALSE, 1), (201, 20, 'Name', 'String', FALSE, 2), (202, 20, 'Code', 'AnsiString', TRUE, 3),
    (310, 31, 'Tag', 'String', FALSE, 1), (311, 31, 'Value', 'Double', TRUE, 2), (312, 31, 'Taken', 'DateTime', FALSE, 3);
INSERT INTO [System].[Model].[CandidateKey] VALUES ('PK_Unit', 10, TRUE), ('PK_Reading', 11, TRUE);
INSERT INTO [System].[Model].[KeyColumn] VALUES ('PK_Unit', 100, 1), ('PK_Reading', 110, 1);

-- The versions of the two OLE DB providers, under the item names that
-- InternalDatabaseMetaData.QUERY_PIOLEDB and QUERY_PIOLEDBENT ask for (read by
-- DatabaseMetaData.getDatabaseProductVersion).
INSERT INTO piproductversion VALUES ('PIOLEDB', '3.4.1.12');
INSERT INTO [system].[connection].[productversion] VALUES ('PI OLEDB Enterprise', '2.5.0.7');

-- A slow query for the query timeout and cancel jobs: SELECT SLEEP_MS(1) FROM SYSTEM_RANGE(1, 100000)
-- sleeps a millisecond a row, and H2 checks for a timeout or a cancel every 128 rows.
CREATE ALIAS SLEEP_MS FOR 'java.lang.Thread.sleep(long)';
