package oracle.dbtools.metadata.persistence;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Stand-in for SQL Developer's CloseableResultSet (host, not rebuilt): closes a
 * statement and its result set, either of which may be null.
 */
public class CloseableResultSet {
    public static void close(Statement statement, ResultSet resultSet) {
        try {
            if (resultSet != null) {
                resultSet.close();
            }
            if (statement != null) {
                statement.close();
            }
        } catch (SQLException e) {
            // nothing left to do with a statement that will not close
        }
    }
}
