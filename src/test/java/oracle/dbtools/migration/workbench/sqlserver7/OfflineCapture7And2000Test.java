/*
 * Captures the SQL Server 7 and 2000 sample dumps offline and checks the model object by object,
 * then checks the clean-up: the 7 plug-in drops its SS7_ tables from the repository while 2000
 * only empties its SS2K_ tables. assertSalesAndHr holds the checks both versions share. Further
 * tests make the capture fail on an absent database or an invalid where clause, apply name-list
 * and where-clause filters per object type, and register user-defined types through a static set
 * that clearHashSet resets.
 */
package oracle.dbtools.migration.workbench.sqlserver7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.sql.ResultSet;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import host.Captured;
import oracle.dbtools.metadata.persistence.MdCatalog;
import oracle.dbtools.metadata.persistence.MdColumn;
import oracle.dbtools.metadata.persistence.MdConstraint;
import oracle.dbtools.metadata.persistence.MdGroup;
import oracle.dbtools.metadata.persistence.MdGroupMember;
import oracle.dbtools.metadata.persistence.MdGroupPrivilege;
import oracle.dbtools.metadata.persistence.MdIdentityColumn;
import oracle.dbtools.metadata.persistence.MdIndexe;
import oracle.dbtools.metadata.persistence.MdPrivilege;
import oracle.dbtools.metadata.persistence.MdSchema;
import oracle.dbtools.metadata.persistence.MdStoredProgram;
import oracle.dbtools.metadata.persistence.MdTable;
import oracle.dbtools.metadata.persistence.MdTrigger;
import oracle.dbtools.metadata.persistence.MdUser;
import oracle.dbtools.metadata.persistence.MdUserPrivilege;
import oracle.dbtools.metadata.persistence.MdView;
import oracle.dbtools.migration.capture.CaptureException;
import oracle.dbtools.migration.workbench.core.MigrationAddin;
import oracle.dbtools.migration.workbench.core.MigrationObjectFilter;
import oracle.dbtools.migration.workbench.core.MigrationStorer;
import oracle.dbtools.migration.workbench.plugin.SQLServer2000Plugin;
import oracle.dbtools.migration.workbench.plugin.SQLServer7Plugin;

/** Offline capture of the SQL Server 7 and 2000 sample dumps (databases sales, hr and the system database model). */
public class OfflineCapture7And2000Test {

    /**
     * No filters, so nothing is excluded.
     */
    private static final Map<String, MigrationObjectFilter> NO_FILTERS = Collections.emptyMap();

    @Test
    public void sqlServer7DumpIsCapturedAndItsTablesDropped() throws Exception {
        assertSalesAndHr(new Captured(new SQLServer7Plugin(), "sqlserver7", NO_FILTERS));
        // Searches the repository metadata for tables whose name starts with SS7; '_' is a LIKE
        // wildcard here, so any character may follow.
        ResultSet tables = MigrationAddin.getPersistenceManager().getConn().getMetaData().getTables(null, null, "SS7_%",
                null);
        assertFalse("cleanUp drops the SS7_ tables", tables.next());
    }

    @Test
    public void sqlServer2000DumpIsCapturedAndItsTablesEmptied() throws Exception {
        assertSalesAndHr(new Captured(new SQLServer2000Plugin(), "sqlserver2000", NO_FILTERS));
        // The 2000 tables remain but must hold no rows after the capture.
        ResultSet rows = MigrationAddin.getPersistenceManager().getConn().createStatement()
                .executeQuery("select count(*) from SS2K_SYSOBJECTS");
        rows.next();
        assertEquals("cleanUp empties the SS2K_ tables", 0, rows.getInt(1));
    }

    /**
     * Holds the checks the 7 and the 2000 capture share; both dumps must yield the same sales and
     * hr model.
     */
    private static void assertSalesAndHr(Captured model) {
        // model is a system database: skipped
        assertEquals(Arrays.asList("sales", "hr"), model.names(MdCatalog.class, MdCatalog::getCatalogName));
        MdCatalog sales = model.one(MdCatalog.class, MdCatalog::getCatalogName, "sales", null);
        // Schemas sit under their catalog, so those of sales are looked up with sales as parent.
        MdSchema dbo = model.one(MdSchema.class, MdSchema::getName, "dbo", sales);
        model.one(MdSchema.class, MdSchema::getName, "clerk", sales);
        model.one(MdUser.class, MdUser::getUsername, "dbo", dbo);
        MdTable customers = model.one(MdTable.class, MdTable::getTableName, "customers", dbo);
        assertEquals("Customers of the shop", customers.getComments());

        MdTable orders = model.one(MdTable.class, MdTable::getTableName, "orders", dbo);
        // order_id must come back as an identity column.
        assertTrue(model.one(MdColumn.class, MdColumn::getColumnName, "order_id", orders) instanceof MdIdentityColumn);
        MdColumn amount = model.one(MdColumn.class, MdColumn::getColumnName, "amount", orders);
        assertEquals("money", amount.getColumnType());
        assertEquals(Integer.valueOf(19), amount.getPrecision());
        assertEquals(Integer.valueOf(4), amount.getScale());
        assertEquals("N", amount.getNullable());
        MdColumn status = model.one(MdColumn.class, MdColumn::getColumnName, "status", orders);
        // char(1) keeps its length as the precision.
        assertEquals("char", status.getColumnType());
        assertEquals(Integer.valueOf(1), status.getPrecision());
        assertEquals("Y", status.getNullable());
        assertEquals("('N')", status.getDefaultValue());
        assertNull(model.one(MdColumn.class, MdColumn::getColumnName, "order_date", orders).getPrecision());
        MdColumn phone = model.one(MdColumn.class, MdColumn::getColumnName, "phone", customers);
        assertEquals("varchar", phone.getColumnType());
        // A column of a user-defined type is captured with its base type, and the type name is
        // kept as a column property.
        assertEquals("phone_t", phone.getProperty(SQLServer7CapturerColumnsBySelect.USER_DEFINED_TYPE));
        // The schema records each type's definition under the key 'USER_DEFINED_TYPE ' plus the
        // type name.
        assertEquals("varchar(20)", dbo.getProperty("USER_DEFINED_TYPE phone_t"));

        assertEquals("PK", model.one(MdConstraint.class, MdConstraint::getName, "PK_orders", orders).getConstraintType());
        assertEquals("UNIQUE", model.one(MdConstraint.class, MdConstraint::getName, "UQ_customers_email", customers)
                .getConstraintType());
        MdConstraint foreignKey = model.one(MdConstraint.class, MdConstraint::getName, "FK_orders_customers", orders);
        assertEquals("FOREIGN KEY", foreignKey.getConstraintType());
        assertEquals(customers.getKey(), foreignKey.getReftableId());
        // The expected text differs from the 2005 dump's form in case and spacing.
        assertEquals("([ship_date] is null or [ship_date] >= [order_date])",
                model.one(MdConstraint.class, MdConstraint::getName, "CK_orders_dates", orders).getConstraintText());
        model.one(MdConstraint.class, MdConstraint::getName, "CK_orders_amount", orders);
        // rul_orders_amount is captured as a constraint of orders as well.
        model.one(MdConstraint.class, MdConstraint::getName, "rul_orders_amount", orders);
        // keys are constraints, not indexes; the statistics index is no index
        assertEquals(Arrays.asList("ix_orders_date"), model.names(MdIndexe.class, MdIndexe::getIndexName));
        assertEquals("NON_UNIQUE", model.one(MdIndexe.class, MdIndexe::getIndexName, "ix_orders_date", orders)
                .getIndexType());

        assertEquals("T", model.one(MdTrigger.class, MdTrigger::getTriggerName, "tr_orders_audit", orders)
                .getTriggerOnFlag());
        // The view keeps its own CREATE VIEW source text.
        assertTrue(model.one(MdView.class, MdView::getViewName, "v_big_orders", dbo).getNativeSql().toString()
                .startsWith("CREATE VIEW v_big_orders"));
        MdStoredProgram procedure = model.one(MdStoredProgram.class, MdStoredProgram::getName, "usp_orders_for", dbo);
        assertEquals("PROCEDURE", procedure.getProgramtype());
        // The procedure source is expected exactly as this single line.
        assertEquals("CREATE PROCEDURE usp_orders_for @customer_id int AS SELECT * FROM orders WHERE customer_id = "
                + "@customer_id", procedure.getNativeSql().toString());
        assertEquals("FUNCTION", model.one(MdStoredProgram.class, MdStoredProgram::getName, "fn_order_total", dbo)
                .getProgramtype());

        MdGroup role = model.one(MdGroup.class, MdGroup::getGroupName, "sales_role", dbo);
        // Privilege links carry no name; the key function returns '' and is matched with '', so
        // the lookup selects by parent alone, and the storer then resolves the privilege from its
        // id.
        MdPrivilege select = (MdPrivilege) model.storer.getStoredObject(
                model.one(MdGroupPrivilege.class, g -> "", "", role).getPrivilegeId());
        // The grant statement names the object by catalog, schema and table, each in brackets.
        assertEquals("GRANT SELECT ON [sales].[dbo].[orders] TO sales_role", select.getNativeSql().toString());
        assertEquals("N", select.getAdminOption());
        assertEquals(orders.getKey(), select.getPrivelegeObjectId());
        // clerk is looked up with a null parent, without naming its schema.
        MdUser clerk = model.one(MdUser.class, MdUser::getUsername, "clerk", null);
        assertEquals(clerk.getKey(), model.one(MdGroupMember.class, m -> "", "", role).getUserId());
        // clerk may execute the procedure with grant option; the denial on customers is no privilege
        MdPrivilege execute = (MdPrivilege) model.storer.getStoredObject(
                model.one(MdUserPrivilege.class, p -> "", "", clerk).getPrivilegeId());
        assertEquals("EXECUTE", execute.getPrivilegeType());
        assertEquals("Y", execute.getAdminOption());
        // The execute privilege refers to the procedure by its repository key.
        assertEquals(procedure.getKey(), execute.getPrivelegeObjectId());

        MdCatalog hr = model.one(MdCatalog.class, MdCatalog::getCatalogName, "hr", null);
        // hr is captured with its dbo schema and that schema's table.
        model.one(MdTable.class, MdTable::getTableName, "employees", model.one(MdSchema.class, MdSchema::getName, "dbo", hr));
        // payroll has no login
        model.one(MdTable.class, MdTable::getTableName, "payslips", model.one(MdSchema.class, MdSchema::getName, "payroll",
                hr));
    }

    @Test
    public void aFailingStepFailsTheCapture() throws Exception {
        // a database the dump does not hold
        assertThrows(RuntimeException.class, () -> new Captured(new SQLServer7Plugin(), "sqlserver7", NO_FILTERS, "sales",
                "nosuch"));
        assertThrows(RuntimeException.class, () -> new Captured(new SQLServer2000Plugin(), "sqlserver2000", NO_FILTERS,
                "sales", "nosuch"));
        // a where clause the repository refuses
        for (String type : new String[] { "MD_SCHEMAS", "MD_TABLES" }) {
            // An invalid where clause on schemas or tables must raise CaptureException, as for the
            // 2005 dump.
            assertThrows(type, CaptureException.class, () -> new Captured(new SQLServer7Plugin(), "sqlserver7",
                    Collections.singletonMap(type, new MigrationObjectFilter(type, "= = 'x'"))));
        }
    }

    @Test
    public void namesAndWhereClausesFilterEachObjectType() throws Exception {
        // One map filters six object types at once; string arrays filter by name list, plain
        // strings by a where clause.
        Map<String, MigrationObjectFilter> filters = new HashMap<String, MigrationObjectFilter>();
        filters.put("MD_CATALOGS", new MigrationObjectFilter("MD_CATALOGS", new String[] { "sales" }));
        filters.put("MD_USERS", new MigrationObjectFilter("MD_USERS", "like 'd%'"));
        filters.put("MD_TABLES", new MigrationObjectFilter("MD_TABLES", "like 'cust%'"));
        filters.put("MD_VIEWS", new MigrationObjectFilter("MD_VIEWS", new String[] { "v_none" }));
        filters.put("MD_STORED_PROGRAMS", new MigrationObjectFilter("MD_STORED_PROGRAMS",
                new String[] { "usp_orders_for" }));
        filters.put("MD_GROUPS", new MigrationObjectFilter("MD_GROUPS", "= 'sales_role'"));
        Captured model = new Captured(new SQLServer7Plugin(), "sqlserver7", filters);
        assertEquals(Arrays.asList("sales"), model.names(MdCatalog.class, MdCatalog::getCatalogName));
        // The like 'd%' clause keeps dbo and drops clerk.
        assertEquals(Arrays.asList("dbo"), model.names(MdUser.class, MdUser::getUsername));
        // like 'cust%' keeps customers only.
        assertEquals(Arrays.asList("customers"), model.names(MdTable.class, MdTable::getTableName));
        // A name list that matches nothing leaves no views at all.
        assertEquals(0, model.names(MdView.class, MdView::getViewName).size());
        // Only usp_orders_for passes, so the function fn_order_total is filtered out too.
        assertEquals(Arrays.asList("usp_orders_for"), model.names(MdStoredProgram.class, MdStoredProgram::getName));
        assertEquals(Arrays.asList("sales_role"), model.names(MdGroup.class, MdGroup::getGroupName));

        // Replaces only the role filter with a name list; the other five filters stay in force for
        // the 2000 capture.
        filters.put("MD_GROUPS", new MigrationObjectFilter("MD_GROUPS", new String[] { "public" }));
        model = new Captured(new SQLServer2000Plugin(), "sqlserver2000", filters);
        // The public role is captured when it is named.
        assertEquals(Arrays.asList("public"), model.names(MdGroup.class, MdGroup::getGroupName));
    }

    @Test
    public void userDefinedTypeIsRegisteredOncePerSchema() throws Exception {
        MigrationStorer storer = new MigrationStorer();
        // Two schemas in a fresh storer, to show that registration is tracked per schema.
        MdSchema dbo = (MdSchema) storer.storeObject(new MdSchema(null));
        MdSchema app = (MdSchema) storer.storeObject(new MdSchema(null));
        SQLServer7CapturerColumnInfo info = new SQLServer7CapturerColumnInfo();
        info.setNativeColumnType("decimal");
        info.setNativeColumnPrecision(9);
        info.setNativeColumnScale(2);
        // The registry is static and outlives each capture, so it is cleared before the checks.
        SQLServer7CapturerColumnsBySelect.clearHashSet();
        // The first registration of price_t in dbo returns true.
        assertTrue(SQLServer7CapturerColumnsBySelect.registerUserDefinedType(storer, "price_t", dbo, info,
                new MdColumn(null, "a", 1)));
        // A second column of the same type in the same schema returns false.
        assertFalse(SQLServer7CapturerColumnsBySelect.registerUserDefinedType(storer, "price_t", dbo, info,
                new MdColumn(null, "b", 2)));
        // The same type name in another schema counts as new.
        assertTrue(SQLServer7CapturerColumnsBySelect.registerUserDefinedType(storer, "price_t", app, info,
                new MdColumn(null, "c", 1)));
        // The schema property joins type, precision and scale: decimal, 9 and 2 give decimal(9,2).
        assertEquals("decimal(9,2)", dbo.getProperty("USER_DEFINED_TYPE price_t"));
        SQLServer7CapturerColumnsBySelect.clearHashSet();
        // After clearing, the same type in dbo registers as new again.
        assertTrue(SQLServer7CapturerColumnsBySelect.registerUserDefinedType(storer, "price_t", dbo, info,
                new MdColumn(null, "d", 1)));
    }
}
