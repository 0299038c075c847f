/*
 * Supplies the Oracle SQL that creates, empties and removes a fixed set of seventeen tables whose
 * names all begin with SS2K_. Four methods return parallel string arrays: table names, CREATE
 * TABLE statements, DROP TABLE statements and TRUNCATE TABLE statements. All four list the tables
 * in the same order, so index i in any array refers to the same table. The class holds no state
 * and each call builds a fresh array, so a caller may reorder or edit what it gets back without
 * affecting later calls. Nothing here runs SQL; executing the statements, and in what order, is
 * left to the caller.
 */
package oracle.dbtools.migration.workbench.sqlserver2000;

/**
 * The class has no fields and only Java's default constructor, so an instance carries no state and
 * every method returns the same content on each call. When a table is added, removed or renamed,
 * all four methods must change at the same position, because entries line up only by index and no
 * code here checks that the arrays still match in length or order.
 */
public class SQLServer2000OfflineCaptureTables {
    /**
     * Returns the seventeen table names in upper case without quotes. Oracle folds unquoted
     * identifiers to upper case, so these names match the double-quoted upper-case names used in
     * the DDL of the other three methods, and either form refers to the same table.
     */
    public String[] getSourceModelTableList() {
        // This order, from SS2K_SYSLOGINS first to SS2K_SYSPROPERTIES last, is the one every other
        // method repeats; for example index 6 is SS2K_SYSCOLUMNS here and also in the create, drop
        // and truncate arrays.
        return new String[] {
            "SS2K_SYSLOGINS",
            "SS2K_SYSDATABASES",
            "SS2K_SYSUSERS",
            "SS2K_SYSPERMISSIONS",
            "SS2K_SYSPROTECTS",
            "SS2K_SYSOBJECTS",
            "SS2K_SYSCOLUMNS",
            "SS2K_SYSTYPES",
            "SS2K_SYSINDEXES",
            "SS2K_SYSINDEXKEYS",
            "SS2K_SYSREFERENCES",
            "SS2K_SYSCONSTRAINTS",
            "SS2K_SYSCOMMENTS",
            "SS2K_SYSFILES",
            "SS2K_SYSMEMBERS",
            "SS2K_SYSFOREIGNKEYS",
            "SS2K_SYSPROPERTIES"        
        };
    }
    /**
     * Returns one Oracle CREATE TABLE statement per table, each string a single statement with no
     * trailing semicolon. Every table begins with a nullable DB_ID column, NUMBER(5) in all of
     * them except SS2K_SYSPROPERTIES, where it is NUMBER(10). No primary, unique or foreign keys
     * are declared, so only NOT NULL markers, types and sizes are checked when rows are inserted,
     * and duplicate rows are accepted. Oracle allows one LONG or LONG RAW column per table;
     * SS2K_SYSUSERS.ROLES and SS2K_SYSCOMMENTS.TEXT are each the only one in their table, so a
     * second such column in either table would make its CREATE fail.
     */
    public String[] getCreateStatements() {
        // Column sizes bound what an insert can store: NUMBER(p,0) holds integers of at most p
        // digits, so DB_ID NUMBER(5) accepts 99999 but rejects 100000, and a NUMBER(3,0) column
        // such as SS2K_SYSCOLUMNS.XTYPE tops out at 999. NOT NULL columns must be given on every
        // insert; a SS2K_SYSDATABASES row without CRDATE fails. Column names are double-quoted,
        // which fixes them in upper case and lets NUMBER, UID and SIZE, which are Oracle reserved
        // words, serve as column names. SS2K_SYSREFERENCES offers sixteen FKEY and sixteen RKEY
        // columns, so at most sixteen key pairs fit in one row.
        return new String[] {
            " CREATE TABLE SS2K_SYSLOGINS "
            + "(\"DB_ID\" number(5),  "
            + " \"SID\" RAW(255),  "
            + " \"STATUS\" NUMBER(5, 0) ,  "
            + " \"CREATEDATE\" DATE,  "
            + " \"UPDATEDATE\" DATE,  "
            + " \"ACCDATE\" DATE ,  "
            + " \"TOTCPU\" NUMBER(10, 0) ,  "
            + " \"TOTIO\" NUMBER(10, 0) ,  "
            + " \"SPACELIMIT\" NUMBER(10, 0) ,  "
            + " \"TIMELIMIT\" NUMBER(10, 0) ,  "
            + " \"RESULTLIMIT\" NUMBER(10, 0) ,  "
            + " \"NAME\" VARCHAR2(256) ,  "
            + " \"DBNAME\" VARCHAR2(256) ,  "
            + " \"PASSWORD\" VARCHAR2(256),  "
            + " \"LANGUAGE\" VARCHAR2(256),  "
            + " \"DENYLOGIN\" NUMBER(10, 0),  "
            + " \"HASACCESS\" NUMBER(10, 0),  "
            + " \"ISNTNAME\" NUMBER(10, 0),  "
            + " \"ISNTGROUP\" NUMBER(10, 0),  "
            + " \"ISNTUSER\" NUMBER(10, 0),  "
            + " \"SYSADMIN\" NUMBER(10, 0),  "
            + " \"SECURITYADMIN\" NUMBER(10, 0),  "
            + " \"SERVERADMIN\" NUMBER(10, 0),  "
            + " \"SETUPADMIN\" NUMBER(10, 0),  "
            + " \"PROCESSADMIN\" NUMBER(10, 0),  "
            + " \"DISKADMIN\" NUMBER(10, 0),  "
            + " \"DBCREATOR\" NUMBER(10, 0),  "
            + " \"BULKADMIN\" NUMBER(10, 0),  "
            + " \"LOGINNAME\" VARCHAR2(256),  "
            + " \"LOGIN_ID\" NUMBER(5, 0)) ",
            " CREATE TABLE \"SS2K_SYSDATABASES\""
            + "(   "
            + "\"DB_ID\" NUMBER(5),   "
            + "\"NAME\" VARCHAR2(256) NOT NULL,   "
            + "\"DBID\" NUMBER(10,0) NOT NULL,   "
            + "\"SID\" RAW(255) ,   "
            + "\"MODE\" NUMBER(10,0) NOT NULL,   "
            + "\"STATUS\" NUMBER(10,0) NOT NULL,   "
            + "\"STATUS2\" NUMBER(10,0) NOT NULL,   "
            + "\"CRDATE\" DATE NOT NULL,   "
            + "\"RESERVED\" DATE NOT NULL,   "
            + "\"CATEGORY\" NUMBER(10) NOT NULL,   "
            + "\"CMPTLEVEL\" NUMBER(3,0) NOT NULL,   "
            + "\"FILENAME\" VARCHAR2(1000) NOT NULL,   "
            + "\"VERSION\" NUMBER(10,0)) ",
            " CREATE TABLE \"SS2K_SYSUSERS\" "
            + "(   \"DB_ID\" number(5),   "
            + "\"UID\" NUMBER(5, 0) NOT NULL  ,   "
            + "\"STATUS\" NUMBER(10,0) NOT NULL,   "
            + "\"NAME\" VARCHAR2(256) NOT NULL,   "
            + "\"SID\" RAW(255) ,   "
            + "\"ROLES\" LONG RAW NOT NULL,   "
            + "\"CREATEDATE\" DATE NOT NULL,   "
            + "\"UPDATEDATE\" DATE NOT NULL,   "
            + "\"ALTUID\" NUMBER(5, 0) NOT NULL  ,   "
            + "\"PASSWORD\" RAW(260) ,   "
            + "\"GID\" NUMBER(5, 0)  ,   "
            + "\"ENVIRON\"  VARCHAR2(256),   "
            + "\"HASDBACCESS\" NUMBER(10,0)  ,   "
            + "\"ISLOGIN\" NUMBER(10,0)  ,   "
            + "\"ISNTNAME\" NUMBER(10,0) ,   "
            + "\"ISNTGROUP\" NUMBER(10,0) ,   "
            + "\"ISNTUSER\" NUMBER(10,0) ,   "
            + "\"ISSQLUSER\" NUMBER(10,0) ,   "
            + "\"ISALIASED\" NUMBER(10,0) ,   "
            + "\"ISSQLROLE\" NUMBER(10,0) ,   "
            + "\"ISAPPROLE\" NUMBER(10,0) ) ",
            " CREATE TABLE \"SS2K_SYSPERMISSIONS\" "
            + "(   \"DB_ID\" number(5),   "
            + "\"ID\" NUMBER(10,0) NOT NULL ,   "
            + "\"GRANTEE\" NUMBER(5,0) NOT NULL ,   "
            + "\"GRANTOR\" NUMBER(5,0) NOT NULL ,   "
            + "\"ACTADD\" NUMBER(5,0) NOT NULL ,   "
            + "\"ACTMOD\" NUMBER(5,0) NOT NULL ,   "
            + "\"SELADD\" RAW (2000) ,   "
            + "\"SELMOD\" RAW (2000) ,   "
            + "\"UPDADD\" RAW (2000) ,   "
            + "\"UPDMOD\" RAW (2000) ,   "
            + "\"REFADD\" RAW (2000) ,   "
            + "\"REFMOD\" RAW (2000))",
            " CREATE TABLE \"SS2K_SYSPROTECTS\" "
            + "(   \"DB_ID\" number(5),   "
            + "\"ID\" NUMBER(10,0) NOT NULL,   "
            + "\"UID\" NUMBER(5,0) NOT NULL,   "
            + "\"ACTION\" NUMBER(3,0) NOT NULL,   "
            + "\"PROTECTTYPE\" NUMBER(3,0) NOT NULL,   "
            + "\"COLUMNS\" RAW(2000) ,   "
            + "\"GRANTOR\" NUMBER(5,0) NOT NULL)",            
            " CREATE TABLE \"SS2K_SYSOBJECTS\" "
            + "( \"DB_ID\" number(5),   "
            + "\"NAME\" VARCHAR2(256) NOT NULL  ,   "
            + "\"ID\" NUMBER(10, 0) NOT NULL ,   "
            + "\"XTYPE\" CHAR(2) NOT NULL ,   "
            + "\"UID\" NUMBER(5, 0) NOT NULL ,   "
            + "\"INFO\" NUMBER(5, 0) NOT NULL ,   "
            + "\"STATUS\" NUMBER(10, 0) NOT NULL ,   "
            + "\"BASE_SCHEMA_VER\" NUMBER(10, 0) NOT NULL ,   "
            + "\"REPLINFO\" NUMBER(10, 0) NOT NULL ,   "
            + "\"PARENT_OBJ\" NUMBER(10, 0) NOT NULL ,   "
            + "\"CRDATE\" DATE NOT NULL ,    "
            + "\"FTCATID\" NUMBER(5,0) NOT NULL ,   "
            + "\"SCHEMA_VER\" NUMBER(10, 0) NOT NULL ,   "
            + "\"STATS_SCHEMA_VER\" NUMBER(10, 0) NOT NULL ,   "
            + "\"TYPE\" CHAR(2) ,   "
            + "\"USERSTAT\" NUMBER(5, 0) ,   "
            + "\"SYSSTAT\" NUMBER(5, 0)  ,   "
            + "\"INDEXDEL\"  NUMBER(5, 0) ,   "
            + "\"REFDATE\" DATE  ,   "
            + "\"VERSION\" NUMBER(10, 0) ,   "
            + "\"DELTRIG\" NUMBER(10, 0) ,   "
            + "\"INSTRIG\" NUMBER(10, 0) ,   "
            + "\"UPDTRIG\" NUMBER(10, 0) ,   "
            + "\"SELTRIG\" NUMBER(10, 0) ,   "
            + "\"CATEGORY\" NUMBER(10, 0) ,  "
            + "\"CACHE\" NUMBER(5, 0) ) ",
            " CREATE TABLE \"SS2K_SYSCOLUMNS\"  "
            + "(\"DB_ID\" number(5) ,   "
            + "\"NAME\" VARCHAR2(256),   "
            + "\"ID\" NUMBER(10, 0) NOT NULL ,   "
            + "\"XTYPE\" NUMBER(3,0) NOT NULL ,   "
            + "\"TYPESTAT\" NUMBER(3,0) NOT NULL ,   "
            + "\"XUSERTYPE\" NUMBER(5,0) NOT NULL ,   "
            + "\"LENGTH\" NUMBER(5, 0) NOT NULL ,   "
            + "\"XPREC\" NUMBER(3, 0) NOT NULL ,   "
            + "\"XSCALE\" NUMBER(3, 0) NOT NULL ,   "
            + "\"COLID\" NUMBER(5, 0) NOT NULL ,   "
            + "\"XOFFSET\" NUMBER(5, 0) NOT NULL ,   "
            + "\"BITPOS\" NUMBER(3, 0) NOT NULL ,   "
            + "\"RESERVED\" NUMBER(3, 0) NOT NULL ,   "
            + "\"COLSTAT\" NUMBER(5, 0) NOT NULL ,   "
            + "\"CDEFAULT\" NUMBER(10, 0) NOT NULL ,   "
            + "\"DOMAIN\" NUMBER(10, 0) NOT NULL ,   "
            + "\"NUMBER\" NUMBER(5, 0) NOT NULL ,   "
            + "\"COLORDER\" NUMBER(5, 0) NOT NULL ,   "
            + "\"OFFSET\" NUMBER(5, 0) NOT NULL ,   "
            + "\"COLLATIONID\" NUMBER(10, 0) ,   "
            + "\"LANGUAGE\" NUMBER(10, 0) NOT NULL ,   "
            + "\"STATUS\" NUMBER(3, 0) ,   "
            + "\"TYPE\" NUMBER(3, 0) ,   "
            + "\"USERTYPE\" NUMBER(5, 0) ,   "
            + "\"PRINTFMT\" VARCHAR2(256) ,   "
            + "\"PREC\" NUMBER(5, 0) ,   "
            + "\"SCALE\" NUMBER(10, 0) ,   "
            + "\"ISCOMPUTED\" NUMBER(10, 0) ,   "
            + "\"ISOUTPARAM\" NUMBER(10, 0) ,   "
            + "\"ISNULLABLE\" NUMBER(10, 0) ,   "
            + "\"COLLATION\" VARCHAR2(128) ,   "
            + "\"TDSCOLLATION\" RAW(255) )",
            " CREATE TABLE \"SS2K_SYSTYPES\" "
            + "(  \"DB_ID\" number(5) ,   "
            + "\"NAME\" VARCHAR2(256) NOT NULL ,   "
            + "\"XTYPE\" NUMBER(3,0) NOT NULL ,   "
            + "\"STATUS\" NUMBER(3,0) NOT NULL ,   "
            + "\"XUSERTYPE\" NUMBER(5,0) NOT NULL ,   "
            + "\"LENGTH\" NUMBER(5,0) NOT NULL ,   "
            + "\"XPREC\" NUMBER(3,0) NOT NULL ,   "
            + "\"XSCALE\" NUMBER(3,0) NOT NULL ,   "
            + "\"TDEFAULT\" NUMBER(10,0) NOT NULL ,   "
            + "\"DOMAIN\" NUMBER(10,0) NOT NULL ,   "
            + "\"UID\" NUMBER(5, 0) NOT NULL  ,   "
            + "\"RESERVED\" NUMBER(5, 0) NOT NULL  ,   "
            + "\"COLLATIONID\" NUMBER(10, 0) ,   "
            + "\"USERTYPE\" NUMBER(5, 0) ,   "
            + "\"VARIABLE\" NUMBER(1) ,   "
            + "\"ALLOWNULLS\" NUMBER(1) ,   "
            + "\"TYPE\"  NUMBER(3, 0) ,   "
            + "\"PRINTFMT\" VARCHAR2(256) ,   "
            + "\"PREC\" NUMBER(5, 0) ,   "
            + "\"SCALE\" NUMBER(3, 0),   "
            + "\"COLLATION\" VARCHAR2(128)) ",
			" CREATE TABLE \"SS2K_SYSINDEXES\""
            + " (   \"DB_ID\" number(5) ,   "
            + "\"ID\" NUMBER(10, 0) NOT NULL ,   "
            + "\"STATUS\" NUMBER(10, 0) NOT NULL ,   "
            + "\"FIRST\" RAW(255) NOT NULL ,   "
            + "\"INDID\" NUMBER(5, 0) NOT NULL ,   "
            + "\"ROOT\" RAW(255) NOT NULL ,   "
            + "\"MINLEN\" NUMBER(5, 0) NOT NULL ,   "
            + "\"KEYCNT\" NUMBER(5, 0) NOT NULL ,   "
            + " \"GROUPID\" NUMBER(5, 0) NOT NULL ,    "
            + "\"DPAGES\" NUMBER(10, 0) NOT NULL ,   "
            + "\"RESERVED\" NUMBER(10, 0) NOT NULL ,   "
            + "\"USED\" NUMBER(10, 0) NOT NULL ,   "
            + "\"ROWCNT\" NUMBER(10, 0) NOT NULL ,   "
            + "\"ROWMODCTR\" NUMBER(10, 0) NOT NULL ,   "
            + "\"RESERVED3\" NUMBER(3, 0) NOT NULL ,    "
            + "\"RESERVED4\" NUMBER(3, 0) NOT NULL ,    "
            + "\"XMAXLEN\" NUMBER(5, 0) NOT NULL ,   "
            + "\"MAXIROW\" NUMBER(5, 0) NOT NULL ,   "
            + "\"ORIGFILLFACTOR\" NUMBER(3, 0) NOT NULL ,    "
            + "\"STATVERSION\" NUMBER(3, 0) NOT NULL ,    "
            + "\"RESERVED2\" NUMBER(10, 0) NOT NULL ,    "
            + "\"FIRSTIAM\" RAW(255) NOT NULL ,   "
            + "\"IMPID\" NUMBER(5, 0) NOT NULL ,   "
            + "\"LOCKFLAGS\" NUMBER(5, 0) NOT NULL ,   "
            + "\"PGMODCTR\" NUMBER(10, 0) NOT NULL ,    "
            + "\"KEYS\" RAW(2000) ,   "
            + "\"NAME\" VARCHAR2(256) NOT NULL ,   "
            + "\"STATBLOB\" BLOB ,   "
            + "\"MAXLEN\" NUMBER(5, 0) NOT NULL ,   "
            + "\"ROWS\" NUMBER(10, 0))",                                    
			" CREATE TABLE \"SS2K_SYSINDEXKEYS\" "
            + "(   \"DB_ID\" number(5),   "
            + "\"ID\" NUMBER(10, 0) NOT NULL ,    "
            + "\"INDID\" NUMBER(5, 0) NOT NULL ,    "
            + "\"COLID\" NUMBER(5, 0) NOT NULL ,    "
            + "\"KEYNO\" NUMBER(5, 0) NOT NULL )",     
			" CREATE TABLE \"SS2K_SYSREFERENCES\" "
            + "(  \"DB_ID\" number(5),   "
            + "\"CONSTID\" NUMBER(10, 0) NOT  NULL ,   "
            + "\"FKEYID\" NUMBER(10, 0) NOT NULL ,   "
            + "\"RKEYID\" NUMBER(10, 0) NOT NULL ,   "
            + "\"RKEYINDID\" NUMBER(5, 0) NOT NULL ,   "
            + "\"KEYCNT\" NUMBER(5, 0) NOT NULL ,   "
            + "\"FORKEYS\" RAW(255) NOT NULL ,   "
            + "\"REFKEYS\" RAW(255) NOT NULL ,   "
            + "\"FKEYDBID\" NUMBER(5,0) ,   "
            + "\"RKEYDBID\" NUMBER(5,0) ,   "
            + "\"FKEY1\" NUMBER(5, 0) ,   "
            + "\"FKEY2\" NUMBER(5, 0) ,   "
            + "\"FKEY3\" NUMBER(5, 0) ,   "
            + "\"FKEY4\" NUMBER(5, 0) ,   "
            + "\"FKEY5\" NUMBER(5, 0) ,   "
            + "\"FKEY6\" NUMBER(5, 0) ,   "
            + "\"FKEY7\" NUMBER(5, 0) ,   "
            + "\"FKEY8\" NUMBER(5, 0) ,   "
            + "\"FKEY9\" NUMBER(5, 0) ,   "
            + "\"FKEY10\" NUMBER(5, 0) ,   "
            + "\"FKEY11\" NUMBER(5, 0) ,   "
            + "\"FKEY12\" NUMBER(5, 0) ,   "
            + "\"FKEY13\" NUMBER(5, 0) ,   "
            + "\"FKEY14\" NUMBER(5, 0) ,   "
            + "\"FKEY15\" NUMBER(5, 0) ,   "
            + "\"FKEY16\" NUMBER(5, 0) ,   "
            + "\"RKEY1\" NUMBER(5, 0) ,   "
            + "\"RKEY2\" NUMBER(5, 0) ,   "
            + "\"RKEY3\" NUMBER(5, 0) ,   "
            + "\"RKEY4\" NUMBER(5, 0) ,   "
            + "\"RKEY5\" NUMBER(5, 0) ,   "
            + "\"RKEY6\" NUMBER(5, 0) ,   "
            + "\"RKEY7\" NUMBER(5, 0) ,   "
            + "\"RKEY8\" NUMBER(5, 0) ,   "
            + "\"RKEY9\" NUMBER(5, 0) ,   "
            + "\"RKEY10\" NUMBER(5, 0) ,   "
            + "\"RKEY11\" NUMBER(5, 0) ,   "
            + "\"RKEY12\" NUMBER(5, 0) ,   "
            + "\"RKEY13\" NUMBER(5, 0) ,   "
            + "\"RKEY14\" NUMBER(5, 0) ,   "
            + "\"RKEY15\" NUMBER(5, 0) ,   "
            + "\"RKEY16\" NUMBER(5, 0))",    
			" CREATE TABLE \"SS2K_SYSCONSTRAINTS\" "
            + "(   \"DB_ID\" number(5),   "
            + "\"CONSTID\" NUMBER(10, 0) NOT NULL ,   "
            + "\"ID\" NUMBER(10, 0) NOT NULL ,   "
            + "\"COLID\" NUMBER(3, 0) NOT NULL ,   "        
            + "\"SPARE1\" NUMBER(3, 0) NOT NULL ,   "
            + "\"STATUS\" NUMBER(10, 0) NOT NULL ,   "
            + "\"ACTIONS\" NUMBER(10, 0) NOT NULL ,   "
            + "\"ERROR\" NUMBER(10, 0) NOT NULL ) ",       
			" CREATE TABLE \"SS2K_SYSCOMMENTS\" "
			+ "(   \"DB_ID\" number(5),   "
			+ "\"ID\" NUMBER(10, 0) NOT NULL ,   "
			+ "\"NUMBER\" NUMBER(5, 0) NOT NULL ,   "
			+ "\"COLID\" NUMBER(5, 0) NOT NULL ,   "
			+ "\"STATUS\" NUMBER(5, 0) NOT NULL ,   "
			+ "\"TEXTTYPE\" NUMBER(5, 0) ,   "
			+ "\"LANGUAGE\" NUMBER(5, 0) ,   "
			+ "\"ENCRYPTED\" NUMBER(1) ,   "
			+ "\"COMPRESSED\" NUMBER(1) ,   "
			+ "\"TEXT\" LONG  ) ",        
			" CREATE TABLE \"SS2K_SYSFILES\" "
            + "(   \"DB_ID\" number(5),   "
            + "\"FILEID\" NUMBER(5,0) NOT NULL ,   "
            + "\"GROUPID\" NUMBER(5,0) NOT NULL ,   "
            + "\"SIZE\" NUMBER(10,0) NOT NULL ,   "
            + "\"MAXSIZE\" NUMBER(10,0) NOT NULL ,   "
            + "\"GROWTH\" NUMBER(10,0) NOT NULL ,   "
            + "\"STATUS\" NUMBER(10,0) NOT NULL ,   "
            + "\"PERF\" NUMBER(10,0) NOT NULL ,   "
            + "\"NAME\" VARCHAR2(500) NOT NULL ,   "
            + "\"FILENAME\" VARCHAR2(1000) NOT NULL )",
            " CREATE TABLE \"SS2K_SYSMEMBERS\" "
            + "(   \"DB_ID\" number(5),   "
            + "\"MEMBERUID\" NUMBER(5,0) NOT NULL ,   "
            + "\"GROUPUID\" NUMBER(5,0) NOT NULL) ",
			" CREATE TABLE \"SS2K_SYSFOREIGNKEYS\" "
            + "(   \"DB_ID\" number(5),   "
            + "\"CONSTID\" NUMBER(10,0) NOT NULL ,   "
            + "\"FKEYID\" NUMBER(10,0) NOT NULL ,   "
            + "\"RKEYID\" NUMBER(10,0) NOT NULL ,   "
            + "\"FKEY\" NUMBER(5,0) NOT NULL ,   "
            + "\"RKEY\" NUMBER(5,0) NOT NULL ,   "
            + "\"KEYNO\" NUMBER(5,0) NOT NULL )",
			" CREATE TABLE \"SS2K_SYSPROPERTIES\" "
            + "(   \"DB_ID\" number(10),   "
            + "\"ID\" NUMBER(10,0) NOT NULL ,   "
            + "\"SMALLID\" NUMBER(10,0) NOT NULL ,   "
            + "\"TYPE\" NUMBER(5,0) NOT NULL,   "
            + "\"NAME\" VARCHAR2(500) NOT NULL ,   "
            + "\"VALUE\" VARCHAR2(1000) NOT NULL )",
        };
    }

    /**
     * Returns one DROP TABLE statement per table, in the same order as the names and CREATE
     * statements. Because the DDL declares no foreign keys between these tables, the drops can run
     * in any order. Each DROP raises an error if its table does not exist, so a caller dropping
     * tables that were only partly created must tolerate errors for the missing ones. A dropped
     * table loses both rows and structure, so getCreateStatements must run again before any
     * further insert.
     */
    public String[] getDropStatements() {
        // Names are double-quoted and upper case, matching the identifiers the CREATE statements
        // produce, including SS2K_SYSLOGINS, whose CREATE leaves the table name unquoted but which
        // Oracle stores in upper case anyway. A quoted name in any other case would refer to a
        // different table that was never created.
        return new String[] {
            " DROP TABLE \"SS2K_SYSLOGINS\" ",
            " DROP TABLE \"SS2K_SYSDATABASES\" ",
            " DROP TABLE \"SS2K_SYSUSERS\" ",
            " DROP TABLE \"SS2K_SYSPERMISSIONS\" ",
            " DROP TABLE \"SS2K_SYSPROTECTS\" ",
            " DROP TABLE \"SS2K_SYSOBJECTS\" ",
            " DROP TABLE \"SS2K_SYSCOLUMNS\" ",
            " DROP TABLE \"SS2K_SYSTYPES\" ",
            " DROP TABLE \"SS2K_SYSINDEXES\" ",
            " DROP TABLE \"SS2K_SYSINDEXKEYS\" ",
            " DROP TABLE \"SS2K_SYSREFERENCES\" ",
            " DROP TABLE \"SS2K_SYSCONSTRAINTS\" ",
            " DROP TABLE \"SS2K_SYSCOMMENTS\" ",
            " DROP TABLE \"SS2K_SYSFILES\" ",
            " DROP TABLE \"SS2K_SYSMEMBERS\" ",
            " DROP TABLE \"SS2K_SYSFOREIGNKEYS\" ",
            " DROP TABLE \"SS2K_SYSPROPERTIES\" "
        };
    }
        /**
         * Returns one TRUNCATE TABLE statement per table in the same shared order. TRUNCATE
         * removes all rows but keeps each table and its columns, so a later load can reuse the
         * tables without recreating them. In Oracle, TRUNCATE is DDL: it commits implicitly and
         * cannot be rolled back, so running it inside a transaction the caller expects to undo
         * also commits that transaction's earlier work.
         */
        public String[] getTruncateStatements() {
        // As with the DROP list, each entry names exactly one table and raises an error if that
        // table has not been created, so truncating before getCreateStatements has run fails for
        // every entry. Since no foreign keys link the tables, Oracle's rule against truncating a
        // table referenced by an enabled foreign key never applies here, and the entries can run
        // in any order.
        return new String[] {
            " TRUNCATE TABLE \"SS2K_SYSLOGINS\" ",
            " TRUNCATE TABLE \"SS2K_SYSDATABASES\" ",
            " TRUNCATE TABLE \"SS2K_SYSUSERS\" ",
            " TRUNCATE TABLE \"SS2K_SYSPERMISSIONS\" ",
            " TRUNCATE TABLE \"SS2K_SYSPROTECTS\" ",
            " TRUNCATE TABLE \"SS2K_SYSOBJECTS\" ",
            " TRUNCATE TABLE \"SS2K_SYSCOLUMNS\" ",
            " TRUNCATE TABLE \"SS2K_SYSTYPES\" ",
            " TRUNCATE TABLE \"SS2K_SYSINDEXES\" ",
            " TRUNCATE TABLE \"SS2K_SYSINDEXKEYS\" ",
            " TRUNCATE TABLE \"SS2K_SYSREFERENCES\" ",
            " TRUNCATE TABLE \"SS2K_SYSCONSTRAINTS\" ",
            " TRUNCATE TABLE \"SS2K_SYSCOMMENTS\" ",
            " TRUNCATE TABLE \"SS2K_SYSFILES\" ",
            " TRUNCATE TABLE \"SS2K_SYSMEMBERS\" ",
            " TRUNCATE TABLE \"SS2K_SYSFOREIGNKEYS\" ",
            " TRUNCATE TABLE \"SS2K_SYSPROPERTIES\" "
        };
    }
    
}
