@echo off
REM SS2K8_BCP_SCRIPT.BAT <database> <folder> <login> <password> <server>
REM Writes the catalog views of one database that the Microsoft SQL Server 2008 offline capture loads,
REM one file per view in bcp character mode: fields end with ^<EOFD^>, rows with ^<EORD^>.
REM The columns are those of the repository table SS2K5_^<VIEW^> after DB_ID, in order.
REM For MASTER only sys.databases is written; sys.server_principals goes into each database's folder.
set DB=%~1
set DIR=%~2
set BCPOPTS=-c -C RAW -t "<EOFD>" -r "<EORD>" -U%3 -P%4 -S%5
if /I "%DIR%"=="MASTER" goto master
bcp "select name, sid from master.sys.server_principals" queryout "%DIR%\SERVER_PRINCIPALS.dat" %BCPOPTS%
bcp "select name, schema_id from [%DB%].sys.schemas" queryout "%DIR%\SCHEMAS.dat" %BCPOPTS%
bcp "select schema_name, schema_owner from [%DB%].INFORMATION_SCHEMA.SCHEMATA" queryout "%DIR%\SCHEMATA.dat" %BCPOPTS%
bcp "select name, principal_id, type, default_schema_name, owning_principal_id, sid from [%DB%].sys.database_principals" queryout "%DIR%\DATABASE_PRINCIPALS.dat" %BCPOPTS%
bcp "select name, object_id, schema_id, parent_object_id, type, is_ms_shipped from [%DB%].sys.objects" queryout "%DIR%\OBJECTS.dat" %BCPOPTS%
bcp "select name, object_id, schema_id, type from [%DB%].sys.tables" queryout "%DIR%\TABLES.dat" %BCPOPTS%
bcp "select object_id, name, column_id, system_type_id, user_type_id, max_length, [precision], [scale], is_nullable, default_object_id, rule_object_id from [%DB%].sys.columns" queryout "%DIR%\COLUMNS.dat" %BCPOPTS%
bcp "select name, system_type_id, user_type_id from [%DB%].sys.types" queryout "%DIR%\TYPES.dat" %BCPOPTS%
bcp "select object_id, column_id, convert(bigint, seed_value), convert(bigint, increment_value), convert(bigint, last_value) from [%DB%].sys.identity_columns" queryout "%DIR%\IDENTITY_COLUMNS.dat" %BCPOPTS%
bcp "select object_id, definition from [%DB%].sys.default_constraints" queryout "%DIR%\DEFAULT_CONSTRAINTS.dat" %BCPOPTS%
bcp "select object_id, index_id, name, is_unique, is_primary_key from [%DB%].sys.indexes" queryout "%DIR%\INDEXES.dat" %BCPOPTS%
bcp "select object_id, index_id, index_column_id, column_id from [%DB%].sys.index_columns" queryout "%DIR%\INDEX_COLUMNS.dat" %BCPOPTS%
bcp "select name, object_id from [%DB%].sys.foreign_keys" queryout "%DIR%\FOREIGN_KEYS.dat" %BCPOPTS%
bcp "select constraint_object_id, constraint_column_id, parent_object_id, parent_column_id, referenced_object_id, referenced_column_id from [%DB%].sys.foreign_key_columns" queryout "%DIR%\FOREIGN_KEY_COLUMNS.dat" %BCPOPTS%
bcp "select object_id, parent_column_id, definition from [%DB%].sys.check_constraints" queryout "%DIR%\CHECK_CONSTRAINTS.dat" %BCPOPTS%
bcp "select object_id, definition from [%DB%].sys.sql_modules" queryout "%DIR%\SQL_MODULES.dat" %BCPOPTS%
bcp "select grantor, grantee, table_schema, table_name, privilege_type, is_grantable from [%DB%].INFORMATION_SCHEMA.TABLE_PRIVILEGES" queryout "%DIR%\TABLE_PRIVILEGES.dat" %BCPOPTS%
bcp "select role_principal_id, member_principal_id from [%DB%].sys.database_role_members" queryout "%DIR%\DATABASE_ROLE_MEMBERS.dat" %BCPOPTS%
goto end
:master
bcp "select name, database_id from master.sys.databases" queryout "%DIR%\DATABASES.dat" %BCPOPTS%
:end
