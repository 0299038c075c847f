@echo off
REM OMWB_OFFLINE_CAPTURE.BAT <login> <password> <server>
REM Offline capture of Microsoft SQL Server 2005 for Oracle SQL Developer: run it in the folder
REM the scripts were written to. It makes the folder MASTER with the server-wide tables and one
REM folder per user database; point SQL Developer's offline capture at this folder.
if "%~3"=="" goto usage
set LOGIN=%~1
set PASSWORD=%~2
set SERVER=%~3
mkdir MASTER
call SS2K5_BCP_SCRIPT.BAT master MASTER %LOGIN% %PASSWORD% %SERVER%
bcp "select name from master..sysdatabases where name not in ('master', 'tempdb', 'model', 'msdb')" queryout databases.txt -c -U%LOGIN% -P%PASSWORD% -S%SERVER%
for /F "usebackq delims=" %%D in ("databases.txt") do call :database "%%D"
del databases.txt
echo Offline capture files written.
goto end
:database
mkdir %1
call SS2K5_BCP_SCRIPT.BAT %1 %1 %LOGIN% %PASSWORD% %SERVER%
sqlcmd -U%LOGIN% -P%PASSWORD% -S%SERVER% -d %1 -h-1 -w 2000 -i properties.sql -o "%~1\SYSPROPERTIES.dat"
goto :eof
:usage
echo usage: OMWB_OFFLINE_CAPTURE.BAT login password server
:end
