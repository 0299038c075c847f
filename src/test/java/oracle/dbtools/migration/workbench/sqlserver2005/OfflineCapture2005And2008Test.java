/*
 * Captures the SQL Server 2005 sample dump offline with the 2005 and the 2008 plug-in and checks
 * the resulting model object by object. Captured runs the capture for a plug-in, a dump name and a
 * filter map; names lists the names of one type, one fetches an object by a key function and value
 * under a parent, and storer resolves privilege ids. Both plug-ins share assertSales and differ in
 * how date columns get precision and scale. Filters on schemas, tables and roles either narrow the
 * capture or, with a malformed where clause, make it throw.
 */
package oracle.dbtools.migration.workbench.sqlserver2005;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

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
import oracle.dbtools.migration.workbench.core.MigrationObjectFilter;
import oracle.dbtools.migration.workbench.plugin.SQLServer2005Plugin;
import oracle.dbtools.migration.workbench.plugin.SQLServer2008Plugin;

/** Offline capture of the SQL Server 2005 sample dump, by the 2005 and the 2008 plug-in. */
public class OfflineCapture2005And2008Test {

    /**
     * An empty filter map, so no object type is filtered.
     */
    private static final Map<String, MigrationObjectFilter> NO_FILTERS = Collections.emptyMap();

    @Test
    public void sqlServer2005DumpIsCaptured() throws Exception {
        Captured model = new Captured(new SQLServer2005Plugin(), "sqlserver2005", NO_FILTERS);
        MdTable orders = assertSales(model);
        MdColumn shipDate = model.one(MdColumn.class, MdColumn::getColumnName, "ship_date", orders);
        // The 2005 plug-in keeps a precision of 10 for ship_date.
        assertEquals(Integer.valueOf(10), shipDate.getPrecision());
    }

    @Test
    public void sqlServer2008CapturesDateTypesWithoutPrecisionOrScale() throws Exception {
        Captured model = new Captured(new SQLServer2008Plugin(), "sqlserver2005", NO_FILTERS);
        MdTable orders = assertSales(model);
        for (String name : new String[] { "ship_date", "shipped_at" }) {
            MdColumn column = model.one(MdColumn.class, MdColumn::getColumnName, name, orders);
            // The 2008 plug-in leaves both precision and scale unset for these date columns.
            assertNull(name, column.getPrecision());
            assertNull(name, column.getScale());
        }
        // shipped_at keeps its native datetime2 type.
        assertEquals("datetime2", model.one(MdColumn.class, MdColumn::getColumnName, "shipped_at", orders).getColumnType());
    }

    /**
     * Asserts everything both plug-ins must capture alike and returns orders so each test can
     * check its date columns further.
     */
    private static MdTable assertSales(Captured model) {
        // Only the sales database is captured from this dump.
        assertEquals(Arrays.asList("sales"), model.names(MdCatalog.class, MdCatalog::getCatalogName));
        // Schemas come back in this order, dbo before app.
        assertEquals(Arrays.asList("dbo", "app"), model.names(MdSchema.class, MdSchema::getName));
        MdSchema dbo = model.one(MdSchema.class, MdSchema::getName, "dbo", null);
        model.one(MdUser.class, MdUser::getUsername, "dbo", dbo);
        MdUser appUser = model.one(MdUser.class, MdUser::getUsername, "app_user",
                model.one(MdSchema.class, MdSchema::getName, "app", null));

        MdTable orders = model.one(MdTable.class, MdTable::getTableName, "orders", dbo);
        MdTable customers = model.one(MdTable.class, MdTable::getTableName, "customers", dbo);
        assertEquals("Customers of the shop", customers.getComments());
        // order_id must be captured as an identity column, with its seed and last value.
        MdIdentityColumn orderId = (MdIdentityColumn) model.one(MdColumn.class, MdColumn::getColumnName, "order_id",
                orders);
        assertEquals(1, orderId.getSeed());
        assertEquals(Long.valueOf(42), orderId.getLastValue());
        MdColumn amount = model.one(MdColumn.class, MdColumn::getColumnName, "amount", orders);
        assertEquals("money", amount.getColumnType());
        assertEquals(Integer.valueOf(19), amount.getPrecision());
        assertEquals(Integer.valueOf(4), amount.getScale());
        // Nullable holds 'N' for a NOT NULL column and 'Y' otherwise.
        assertEquals("N", amount.getNullable());
        MdColumn status = model.one(MdColumn.class, MdColumn::getColumnName, "status", orders);
        assertEquals("Y", status.getNullable());
        // The default keeps its parenthesized source text.
        assertEquals("('N')", status.getDefaultValue());
        assertEquals(Integer.valueOf(-999), model.one(MdColumn.class, MdColumn::getColumnName, "notes", orders)
                .getPrecision());
        assertEquals("varchar", model.one(MdColumn.class, MdColumn::getColumnName, "phone", customers).getColumnType());
        // a CLR user-defined type is captured as varbinary(8000)
        MdColumn location = model.one(MdColumn.class, MdColumn::getColumnName, "location", null);
        assertEquals("varbinary", location.getColumnType());
        assertEquals(Integer.valueOf(8000), location.getPrecision());

        assertEquals("PK", model.one(MdConstraint.class, MdConstraint::getName, "PK_orders", orders).getConstraintType());
        assertEquals("UNIQUE", model.one(MdConstraint.class, MdConstraint::getName, "UQ_customers_email", customers)
                .getConstraintType());
        // The foreign key refers to customers by that table's repository key.
        assertEquals(customers.getKey(), model.one(MdConstraint.class, MdConstraint::getName, "FK_orders_customers",
                orders).getReftableId());
        // Check text is kept in the dump's form, with brackets and uppercase keywords.
        assertEquals("([ship_date] IS NULL OR [ship_date]>=[order_date])",
                model.one(MdConstraint.class, MdConstraint::getName, "CK_orders_dates", orders).getConstraintText());
        model.one(MdConstraint.class, MdConstraint::getName, "CK_orders_amount", orders);
        assertEquals("NON_UNIQUE", model.one(MdIndexe.class, MdIndexe::getIndexName, "ix_orders_date", orders)
                .getIndexType());
        // No index named PK_orders exists anywhere: the primary key is captured only as the
        // constraint checked above.
        assertEquals(0, model.all(MdIndexe.class, MdIndexe::getIndexName, "PK_orders", null).size());

        assertEquals("T", model.one(MdTrigger.class, MdTrigger::getTriggerName, "tr_orders_audit", orders)
                .getTriggerOnFlag());
        assertTrue(model.one(MdView.class, MdView::getViewName, "v_big_orders", dbo).getNativeSql().toString()
                .startsWith("CREATE VIEW"));
        assertEquals("FUNCTION", model.one(MdStoredProgram.class, MdStoredProgram::getName, "fn_order_total", dbo)
                .getProgramtype());

        MdGroup reporting = model.one(MdGroup.class, MdGroup::getGroupName, "reporting", dbo);
        // Privilege links carry no name; the key function returns '' and is matched with '', so
        // the lookup picks the link under reporting by parent alone, and the storer resolves its
        // privilege id.
        MdPrivilege select = (MdPrivilege) model.storer.getStoredObject(
                model.one(MdGroupPrivilege.class, g -> "", "", reporting).getPrivilegeId());
        // The role's privilege is on orders, without admin option.
        assertEquals(orders.getKey(), select.getPrivelegeObjectId());
        assertEquals("grantable NO", "N", select.getAdminOption());
        // app_user is the role's member, found by parent alone as above.
        assertEquals(appUser.getKey(), model.one(MdGroupMember.class, m -> "", "", reporting).getUserId());
        // app_user also holds a privilege of its own, on customers and with admin option.
        MdPrivilege userSelect = (MdPrivilege) model.storer.getStoredObject(
                model.one(MdUserPrivilege.class, p -> "", "", appUser).getPrivilegeId());
        assertEquals(customers.getKey(), userSelect.getPrivelegeObjectId());
        assertEquals("grantable YES", "Y", userSelect.getAdminOption());
        return orders;
    }

    @Test
    public void aWhereClauseTheRepositoryRefusesFailsTheCapture() throws Exception {
        // For either object type, the where clause '= = 'x'' is refused, and the constructor must
        // throw CaptureException.
        for (String type : new String[] { "MD_SCHEMAS", "MD_TABLES" }) {
            assertThrows(type, CaptureException.class, () -> new Captured(new SQLServer2005Plugin(), "sqlserver2005",
                    Collections.singletonMap(type, new MigrationObjectFilter(type, "= = 'x'"))));
        }
    }

    @Test
    public void rolesAreFilteredByWhereClause() throws Exception {
        Map<String, MigrationObjectFilter> filters = new HashMap<String, MigrationObjectFilter>();
        filters.put("MD_GROUPS", new MigrationObjectFilter("MD_GROUPS", "= 'reporting'"));
        Captured model = new Captured(new SQLServer2005Plugin(), "sqlserver2005", filters);
        // The where clause on roles leaves only reporting.
        assertEquals(Arrays.asList("reporting"), model.names(MdGroup.class, MdGroup::getGroupName));
    }
}
