-- Extended properties of the current database for the offline capture of Microsoft SQL Server 2008,
-- written by OMWB_OFFLINE_CAPTURE.BAT (sqlcmd -h-1) into SYSPROPERTIES.dat in the dump format:
-- the columns of SS2K5_SYSPROPERTIES after DB_ID (MAJOR_ID, MINOR_ID, VALUE), each ending with <EOFD>,
-- each row with <EORD>.
SET NOCOUNT ON
SELECT CONVERT(varchar(12), major_id) + '<EOFD>' + CONVERT(varchar(12), minor_id) + '<EOFD>'
  + CONVERT(varchar(4000), value) + '<EOFD><EORD>'
FROM sys.extended_properties WHERE class = 1
