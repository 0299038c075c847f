-- Extended properties of the current database for the offline capture of Microsoft SQL Server 7,
-- written by OMWB_OFFLINE_CAPTURE.BAT (osql -h-1) into SYSPROPERTIES.dat in the dump format:
-- the columns of SS7_SYSPROPERTIES after DB_ID (ID, SMALLID, TYPE, NAME, VALUE), each ending with <EOFD>,
-- each row with <EORD>. SQL Server 7 keeps no extended properties: omwb_sysproperties, made by
-- create_ss7_emulation_views.sql, stands in for the sysproperties table of later versions.
SET NOCOUNT ON
SELECT CONVERT(varchar(12), id) + '<EOFD>' + CONVERT(varchar(12), smallid) + '<EOFD>' + CONVERT(varchar(6), type)
  + '<EOFD>' + name + '<EOFD>' + CONVERT(varchar(1000), value) + '<EOFD><EORD>'
FROM omwb_sysproperties
