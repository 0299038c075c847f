-- Drops the views of create_ss7_emulation_views.sql once a database's offline capture files are written.
DROP VIEW omwb_sysproperties
GO
