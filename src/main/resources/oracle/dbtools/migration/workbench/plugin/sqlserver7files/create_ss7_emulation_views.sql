-- Made in each database before its offline capture files are written (OMWB_OFFLINE_CAPTURE.BAT):
-- emulates the sysproperties table of later SQL Server versions, which SQL Server 7 lacks.
-- It holds no rows: SQL Server 7 keeps no extended properties.
CREATE VIEW omwb_sysproperties (id, smallid, type, name, value) AS
  SELECT CONVERT(int, 0), CONVERT(smallint, 0), CONVERT(tinyint, 0), CONVERT(sysname, ''), CONVERT(varchar(1000), '')
  WHERE 1 = 0
GO
