/*
 * Checks the T-SQL translation helpers on fixed inputs: how variable, alias and parameter names
 * are rewritten and kept distinct, how a trigger context recognizes the inserted, deleted and
 * target tables, and how the emulation package text is laid out for a schema or a connection. Each
 * test builds its own helper objects, so no state passes between tests.
 */
package oracle.dbtools.migration.parser.tsql;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import oracle.dbtools.migration.translation.api.components.Trigger;
import oracle.dbtools.migration.translation.api.objects.TranslationDBObjectReference;

public class TSQLRulesTest {

    @Test
    public void variableNamesArePrefixedTruncatedAndKeptDistinct() {
        TSQLVariableNameTranslator translator = new TSQLVariableNameTranslator();
        String long1 = "@a_variable_name_that_is_far_longer_than_thirty_one";
        String long2 = "@a_variable_name_that_is_far_longer_than_thirty_two";
        // '@' becomes 'v_' and the result is cut to 30 characters, 'v_' plus the first 28
        // characters of the rest, here ending in '_'.
        assertEquals("v_a_variable_name_that_is_far_", translator.translateVariableName(long1));
        // This name truncates to the same 30 characters as long1, so its last character gives way
        // to the counter 1 to keep the two distinct.
        assertEquals("v_a_variable_name_that_is_far1", translator.translateVariableName(long2));
        // A name seen before gets its first translation back, not a new numbered one.
        assertEquals("v_a_variable_name_that_is_far_", translator.translateVariableName(long1));
        for (int i = 2; i <= 10; i++) {
            translator.translateVariableName(long2 + i);
        }
        // For long2 + 10 the two-digit counter replaces the last two characters; the map is read
        // directly because the loop discarded its results.
        assertEquals("v_a_variable_name_that_is_fa10", translator.variableNameMap.get(long2 + 10));
        assertEquals("v_x", translator.translateVariableName(" @x "));
    }

    @Test
    public void aliasesLoseTheirQuotesAndParametersGetTheirPrefix() {
        TSQLVariableNameTranslator translator = new TSQLVariableNameTranslator();
        assertEquals("Total Amount", translator.translateAliasName("'Total Amount'"));
        // Square brackets become double quotes instead.
        assertEquals("\"Total Amount\"", translator.translateAliasName("[Total Amount]"));
        assertEquals("p_customer", translator.translateInParamName("@customer"));
        // Parameter names share the 30-character limit of variables.
        assertEquals(30, translator.translateInParamName("@a_parameter_name_longer_than_thirty_characters").length());
    }

    @Test
    public void triggerContextKnowsInsertedAndDeleted() {
        TSQLTriggerContext context = new TSQLTriggerContext();
        Trigger trigger = new Trigger("orders");
        // Matching ignores case, and null matches nothing.
        assertTrue(context.isCollationForNewValues(trigger, "Inserted"));
        assertFalse(context.isCollationForNewValues(trigger, "deleted"));
        assertFalse(context.isCollationForNewValues(trigger, null));
        assertTrue(context.isCollationForOldValues(trigger, "DELETED"));
        assertFalse(context.isCollationForOldValues(trigger, "orders"));
        assertTrue(context.isTargetObjectCollation(trigger, "ORDERS"));
        // The deleted table also counts as the target object, besides the trigger's own table.
        assertTrue(context.isTargetObjectCollation(trigger, "deleted"));
        assertFalse(context.isTargetObjectCollation(trigger, "customers"));
    }

    @Test
    public void emulationPackagePutsStrToDateFirst() throws Exception {
        String forSchema = new TSQLParserMain().getEmulationPackageForSchema(null,
                new TranslationDBObjectReference("HR"), null).getTargetString();
        assertTrue(forSchema.startsWith("CREATE OR REPLACE PACKAGE HR.sqlserver_utilities AS\n"));
        String body = forSchema.substring(forSchema.indexOf("PACKAGE BODY HR.sqlserver_utilities AS"));
        // Index 2 of a split into at most three pieces is the body from its third line on, which
        // must open with STR_TO_DATE.
        assertTrue(body.split("\n", 3)[2].startsWith("FUNCTION STR_TO_DATE("));
        // Pieces minus one counts the headers, so STR_TO_DATE must be defined exactly once.
        assertEquals(1, body.split("FUNCTION STR_TO_DATE\\(").length - 1);
        assertTrue(body.contains("FUNCTION ISNUMERIC("));
        // For a connection the package name carries no schema prefix.
        assertTrue(new TSQLParserMain().getEmulationPackageForConnection(null, new TranslationDBObjectReference("HR"),
                null).getTargetString().startsWith("CREATE OR REPLACE PACKAGE sqlserver_utilities AS"));
    }
}
