-- Extended properties of the current database for the offline capture of Microsoft SQL Server 2000,
-- written by OMWB_OFFLINE_CAPTURE.BAT (osql -h-1) into SYSPROPERTIES.dat in the dump format:
-- the columns of SS2K_SYSPROPERTIES after DB_ID (ID, SMALLID, TYPE, NAME, VALUE), each ending with <EOFD>,
-- each row with <EORD>.
SET NOCOUNT ON
SELECT CONVERT(varchar(12), id) + '<EOFD>' + CONVERT(varchar(12), smallid) + '<EOFD>' + CONVERT(varchar(6), type)
  + '<EOFD>' + name + '<EOFD>' + CONVERT(varchar(1000), value) + '<EOFD><EORD>'
FROM sysproperties
