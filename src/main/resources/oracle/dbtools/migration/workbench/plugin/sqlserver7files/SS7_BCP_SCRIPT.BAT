@echo off
REM SS7_BCP_SCRIPT.BAT: SS7_BCP_SCRIPT.BAT <database> <folder> <login> <password> <server>
REM Writes the system tables of one database that the Microsoft SQL Server 7 offline capture loads,
REM one file per table in bcp character mode: fields end with ^<EOFD^>, rows with ^<EORD^>.
REM The columns are those of the repository table SS7_^<TABLE^> after DB_ID, in order.
REM For MASTER only the server-wide tables are written.
set DB=%~1
set DIR=%~2
set BCPOPTS=-c -C RAW -t "<EOFD>" -r "<EORD>" -U%3 -P%4 -S%5
if /I "%DIR%"=="MASTER" goto master
bcp "select uid, status, name, sid, roles, createdate, updatedate, altuid, password, suid, gid, environ, hasdbaccess, islogin, isntname, isntgroup, isntuser, issqluser, isaliased, issqlrole, isapprole from [%DB%]..sysusers" queryout "%DIR%\SYSUSERS.dat" %BCPOPTS%
bcp "select id, grantee, grantor, actadd, actmod, seladd, selmod, updadd, updmod, refadd, refmod from [%DB%]..syspermissions" queryout "%DIR%\SYSPERMISSIONS.dat" %BCPOPTS%
bcp "select id, uid, action, protecttype, columns, grantor from [%DB%]..sysprotects" queryout "%DIR%\SYSPROTECTS.dat" %BCPOPTS%
bcp "select name, id, xtype, uid, info, status, base_schema_ver, replinfo, parent_obj, crdate, ftcatid, schema_ver, stats_schema_ver, type, userstat, sysstat, indexdel, refdate, version, deltrig, instrig, updtrig, seltrig, category, cache from [%DB%]..sysobjects" queryout "%DIR%\SYSOBJECTS.dat" %BCPOPTS%
bcp "select name, id, xtype, typestat, xusertype, length, xprec, xscale, colid, xoffset, bitpos, reserved, colstat, cdefault, domain, number, colorder, autoval, offset, status, type, usertype, prec, scale, iscomputed, isoutparam, isnullable from [%DB%]..syscolumns" queryout "%DIR%\SYSCOLUMNS.dat" %BCPOPTS%
bcp "select name, xtype, status, xusertype, length, xprec, xscale, tdefault, domain, uid, reserved, usertype, variable, allownulls, type, printfmt, prec, scale from [%DB%]..systypes" queryout "%DIR%\SYSTYPES.dat" %BCPOPTS%
bcp "select id, status, first, indid, root, minlen, keycnt, groupid, dpages, reserved, used, rowcnt, rowmodctr, soid, csid, xmaxlen, maxirow, origfillfactor, statversion, reserved2, firstiam, impid, lockflags, pgmodctr, keys, name, maxlen, rows from [%DB%]..sysindexes" queryout "%DIR%\SYSINDEXES.dat" %BCPOPTS%
bcp "select id, indid, colid, keyno from [%DB%]..sysindexkeys" queryout "%DIR%\SYSINDEXKEYS.dat" %BCPOPTS%
bcp "select constid, fkeyid, rkeyid, rkeyindid, keycnt, forkeys, refkeys, fkeydbid, rkeydbid, fkey1, fkey2, fkey3, fkey4, fkey5, fkey6, fkey7, fkey8, fkey9, fkey10, fkey11, fkey12, fkey13, fkey14, fkey15, fkey16, rkey1, rkey2, rkey3, rkey4, rkey5, rkey6, rkey7, rkey8, rkey9, rkey10, rkey11, rkey12, rkey13, rkey14, rkey15, rkey16 from [%DB%]..sysreferences" queryout "%DIR%\SYSREFERENCES.dat" %BCPOPTS%
bcp "select constid, id, colid, spare1, status, actions, error from [%DB%]..sysconstraints" queryout "%DIR%\SYSCONSTRAINTS.dat" %BCPOPTS%
bcp "select id, number, colid, status, texttype, language, encrypted, compressed, text from [%DB%]..syscomments" queryout "%DIR%\SYSCOMMENTS.dat" %BCPOPTS%
bcp "select fileid, groupid, size, maxsize, growth, status, perf, name, filename from [%DB%]..sysfiles" queryout "%DIR%\SYSFILES.dat" %BCPOPTS%
bcp "select memberuid, groupuid from [%DB%]..sysmembers" queryout "%DIR%\SYSMEMBERS.dat" %BCPOPTS%
bcp "select constid, fkeyid, rkeyid, fkey, rkey, keyno from [%DB%]..sysforeignkeys" queryout "%DIR%\SYSFOREIGNKEYS.dat" %BCPOPTS%
goto end
:master
bcp "select suid, sid, status, createdate, updatedate, accdate, totcpu, totio, spacelimit, timelimit, resultlimit, name, dbname, password, language, denylogin, hasaccess, isntname, isntgroup, isntuser, sysadmin, securityadmin, serveradmin, setupadmin, processadmin, diskadmin, dbcreator, loginname from master..syslogins" queryout "%DIR%\SYSLOGINS.dat" %BCPOPTS%
bcp "select name, dbid, sid, mode, status, status2, crdate, reserved, category, cmptlevel, filename, suid, version from master..sysdatabases" queryout "%DIR%\SYSDATABASES.dat" %BCPOPTS%
:end
