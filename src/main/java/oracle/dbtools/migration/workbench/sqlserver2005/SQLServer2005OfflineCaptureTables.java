/*
 * Builds the Oracle DDL for the SS2K5_ repository tables from one static array, whose rows hold a
 * table name followed by its column definitions. Table names and create, drop and truncate
 * statements are all returned in the array's order, so entry i of each refers to the same table.
 * Each CREATE adds DB_ID NUMBER(10) as the first column, ahead of the listed columns.
 */
package oracle.dbtools.migration.workbench.sqlserver2005;

/**
 * The SS2K5_ repository tables of an offline SQL Server 2005 or 2008 capture.
 * Each mirrors one catalog view; DB_ID comes first (1 for rows dumped from
 * MASTER, else the database's database_id), then the columns the capture's
 * queries read, in the order the BCP script exports them and the loader maps
 * them.
 */
public class SQLServer2005OfflineCaptureTables {
    /**
     * The type suffixes start with a space because they are appended directly to a column name, as
     * in "NAME VARCHAR2(128)".
     */
    private static final String NAME = " VARCHAR2(128)";
    private static final String ID = " NUMBER(10)";

    // table name, then its columns after DB_ID
    private static final String[][] s_tables = {
        { "SS2K5_DATABASES", "NAME" + NAME, "DATABASE_ID" + ID },
        { "SS2K5_SCHEMAS", "NAME" + NAME, "SCHEMA_ID" + ID },
        { "SS2K5_SCHEMATA", "SCHEMA_NAME" + NAME, "SCHEMA_OWNER" + NAME },
        { "SS2K5_DATABASE_PRINCIPALS", "NAME" + NAME, "PRINCIPAL_ID" + ID, "TYPE CHAR(1)",
            "DEFAULT_SCHEMA_NAME" + NAME, "OWNING_PRINCIPAL_ID" + ID, "SID RAW(85)" },
        { "SS2K5_SERVER_PRINCIPALS", "NAME" + NAME, "SID RAW(85)" },
        { "SS2K5_OBJECTS", "NAME" + NAME, "OBJECT_ID" + ID, "SCHEMA_ID" + ID, "PARENT_OBJECT_ID" + ID,
            "TYPE CHAR(2)", "IS_MS_SHIPPED NUMBER(1)" },
        { "SS2K5_TABLES", "NAME" + NAME, "OBJECT_ID" + ID, "SCHEMA_ID" + ID, "TYPE CHAR(2)" },
        { "SS2K5_COLUMNS", "OBJECT_ID" + ID, "NAME" + NAME, "COLUMN_ID" + ID, "SYSTEM_TYPE_ID NUMBER(3)",
            "USER_TYPE_ID" + ID, "MAX_LENGTH NUMBER(5)", "\"PRECISION\" NUMBER(3)", "\"SCALE\" NUMBER(3)",
            "IS_NULLABLE NUMBER(1)", "DEFAULT_OBJECT_ID" + ID, "RULE_OBJECT_ID" + ID },
        { "SS2K5_TYPES", "NAME" + NAME, "SYSTEM_TYPE_ID NUMBER(3)", "USER_TYPE_ID" + ID },
        { "SS2K5_IDENTITY_COLUMNS", "OBJECT_ID" + ID, "COLUMN_ID" + ID, "SEED_VALUE NUMBER",
            "INCREMENT_VALUE NUMBER", "LAST_VALUE NUMBER" },
        { "SS2K5_DEFAULT_CONSTRAINTS", "OBJECT_ID" + ID, "DEFINITION CLOB" },
        { "SS2K5_INDEXES", "OBJECT_ID" + ID, "INDEX_ID" + ID, "NAME" + NAME, "IS_UNIQUE NUMBER(1)",
            "IS_PRIMARY_KEY NUMBER(1)" },
        { "SS2K5_INDEX_COLUMNS", "OBJECT_ID" + ID, "INDEX_ID" + ID, "INDEX_COLUMN_ID" + ID, "COLUMN_ID" + ID },
        { "SS2K5_FOREIGN_KEYS", "NAME" + NAME, "OBJECT_ID" + ID },
        { "SS2K5_FOREIGN_KEY_COLUMNS", "CONSTRAINT_OBJECT_ID" + ID, "CONSTRAINT_COLUMN_ID" + ID,
            "PARENT_OBJECT_ID" + ID, "PARENT_COLUMN_ID" + ID, "REFERENCED_OBJECT_ID" + ID,
            "REFERENCED_COLUMN_ID" + ID },
        { "SS2K5_CHECK_CONSTRAINTS", "OBJECT_ID" + ID, "PARENT_COLUMN_ID" + ID, "DEFINITION CLOB" },
        { "SS2K5_SQL_MODULES", "OBJECT_ID" + ID, "DEFINITION CLOB" },
        { "SS2K5_SYSPROPERTIES", "MAJOR_ID" + ID, "MINOR_ID" + ID, "VALUE VARCHAR2(4000)" },
        { "SS2K5_TABLE_PRIVILEGES", "GRANTOR" + NAME, "GRANTEE" + NAME, "TABLE_SCHEMA" + NAME,
            "TABLE_NAME" + NAME, "PRIVILEGE_TYPE VARCHAR2(10)", "IS_GRANTABLE VARCHAR2(3)" },
        { "SS2K5_DATABASE_ROLE_MEMBERS", "ROLE_PRINCIPAL_ID" + ID, "MEMBER_PRINCIPAL_ID" + ID },
    };

    /**
     * Returns a new array on each call, so forEachTable can overwrite its entries without touching
     * s_tables.
     */
    public String[] getSourceModelTableList() {
        String[] names = new String[s_tables.length];
        for (int i = 0; i < s_tables.length; i++) {
            names[i] = s_tables[i][0];
        }
        return names;
    }

    public String[] getCreateStatements() {
        String[] statements = new String[s_tables.length];
        for (int i = 0; i < s_tables.length; i++) {
            // Table names are quoted and column names are not, except PRECISION and SCALE, which
            // are quoted in the array itself.
            StringBuilder create = new StringBuilder(" CREATE TABLE \"" + s_tables[i][0] + "\" (\"DB_ID\" NUMBER(10)");
            // c starts at 1 to skip the table name. For SS2K5_SCHEMAS this gives ' CREATE TABLE
            // "SS2K5_SCHEMAS" ("DB_ID" NUMBER(10), NAME VARCHAR2(128), SCHEMA_ID NUMBER(10)) '.
            for (int c = 1; c < s_tables[i].length; c++) {
                create.append(", ").append(s_tables[i][c]);
            }
            statements[i] = create.append(") ").toString();
        }
        return statements;
    }

    public String[] getDropStatements() {
        return forEachTable(" DROP TABLE ");
    }

    public String[] getTruncateStatements() {
        return forEachTable(" TRUNCATE TABLE ");
    }

    /**
     * Prefixes each quoted table name with the statement text; for example " DROP TABLE " gives '
     * DROP TABLE "SS2K5_TYPES" '.
     */
    private String[] forEachTable(String statement) {
        String[] names = getSourceModelTableList();
        for (int i = 0; i < names.length; i++) {
            names[i] = statement + "\"" + names[i] + "\" ";
        }
        return names;
    }
}
