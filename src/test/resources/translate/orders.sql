-- orders of one customer
CREATE PROCEDURE usp_big_orders @customer_identifier_for_the_order_table int, @customer_identifier_for_the_order_tables int
AS
declare @total money
select @total = sum(amount) from orders where customer_id = @customer_identifier_for_the_order_table and amount !> 1000 /* small */
if @total !< 10 print 'ok'
