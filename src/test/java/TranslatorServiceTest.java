/*
 * Tests TranslatorService.tsqltran, which returns the translated text or, on a lexer error, the
 * error message as its result.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TranslatorServiceTest {

    @Test
    public void procedureComesOutWithOracleNamesAndOperators() {
        // Expected: keywords upper-cased, comments kept, @ variables renamed with v_ and cut to 30
        // characters, !> becoming <= and !< becoming >=.
        String tsql = "create procedure p -- totals\n"
                + "as declare @customer_identifier_for_the_order_table int, @total money\n"
                + "select @total = amount from orders where amount !> 10 and id !< @customer_identifier_for_the_order_table";
        assertEquals("CREATE PROCEDURE p -- totals\n"
                + "AS DECLARE v_customer_identifier_for_the_ INT, v_total MONEY\n"
                + "SELECT v_total = amount FROM orders WHERE amount <= 10 AND id >= v_customer_identifier_for_the_",
                TranslatorService.tsqltran(tsql));
    }

    @Test
    public void lexerErrorIsReturnedAsTheMessage() {
        assertEquals("line 2:8: unterminated string literal", TranslatorService.tsqltran("select 1\nselect 'abc"));
    }

    @Test
    public void insertedAndDeletedBecomeNewAndOldInATrigger() {
        // Inside a trigger, inserted.x and deleted.id become :new.x and :old.id, while the FROM
        // list keeps its names.
        assertEquals("CREATE TRIGGER t ON dbo.orders FOR UPDATE AS UPDATE orders SET x = :new.x "
                + "FROM deleted, inserted WHERE :old.id = :new.id AND orders.id = 1",
                TranslatorService.tsqltran("create trigger t on dbo.orders for update as update orders set x = inserted.x "
                        + "from deleted, inserted where deleted.id = inserted.id and orders.id = 1"));
        // outside a trigger they are plain names
        assertEquals("SELECT inserted.x FROM inserted", TranslatorService.tsqltran("select inserted.x from inserted"));
    }
}
