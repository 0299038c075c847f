package oracle.dbtools.migration.workbench.core;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.dbtools.migration.capture.offline.OfflineCaptureException;
import oracle.dbtools.migration.workbench.core.preferences.MigrationConfig;

/**
 * Stand-in for SQL Developer's MigrationAddin (host, not rebuilt). The
 * migration repository, an Oracle database in SQL Developer, is replaced by an
 * HSQLDB database in Oracle syntax mode; its URL is the system property
 * migration.repository.url. HSQLDB lacks Oracle's (+) outer-join marker, so the
 * connection handed out rewrites "a.x (+)= b.y" into a LEFT JOIN of a, and
 * "a.x (+)= 1" into a condition of that join.
 */
public class MigrationAddin {
    public static final String REPOSITORY_URL_PROPERTY = "migration.repository.url";
    private static final String DEFAULT_REPOSITORY_URL = "jdbc:hsqldb:mem:repository;sql.syntax_ora=true";
    private static final Pattern OUTER_JOIN = Pattern.compile(
            "(\\w+)\\.(\"?\\w+\"?)\\s*\\(\\+\\)\\s*=\\s*(\\w+)\\.(\"?\\w+\"?)");
    private static final Pattern OUTER_CONSTANT = Pattern.compile(
            "(\\w+)\\.(\"?\\w+\"?)\\s*\\(\\+\\)\\s*=\\s*(\\d+|'[^']*')");
    private static final MigrationConfig s_config = new MigrationConfig();
    private static final PersistenceManager s_persistenceManager = new PersistenceManager();

    public static MigrationConfig getMigrationConfig() {
        return s_config;
    }

    public static PersistenceManager getPersistenceManager() {
        return s_persistenceManager;
    }

    /** Hands out the one repository connection. */
    public static class PersistenceManager {
        private Connection m_conn;

        public synchronized Connection getConn() throws OfflineCaptureException {
            try {
                if (m_conn == null || m_conn.isClosed()) {
                    String url = System.getProperty(REPOSITORY_URL_PROPERTY, DEFAULT_REPOSITORY_URL);
                    m_conn = outerJoinRewriting(DriverManager.getConnection(url, "SA", ""));
                }
                return m_conn;
            } catch (SQLException e) {
                throw new OfflineCaptureException(e);
            }
        }
    }

    private static Connection outerJoinRewriting(final Connection target) {
        InvocationHandler handler = new InvocationHandler() {
            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                if (method.getName().startsWith("prepare") && args != null && args[0] instanceof String) {
                    args[0] = rewriteOuterJoins((String) args[0]);
                }
                try {
                    return method.invoke(target, args);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
            }
        };
        return (Connection) Proxy.newProxyInstance(Connection.class.getClassLoader(), new Class<?>[] { Connection.class },
                handler);
    }

    /**
     * Rewrites each "a.x (+)= b.y" of a query whose FROM list names "table a"
     * and "table b": a leaves the FROM list and is LEFT JOINed to b on a.x = b.y
     * and on each "a.z (+)= constant" of the query.
     */
    public static String rewriteOuterJoins(String sql) {
        Map<String, String> constants = new HashMap<String, String>();
        Matcher constant;
        while ((constant = OUTER_CONSTANT.matcher(sql)).find()) {
            String outer = constant.group(1);
            constants.merge(outer, " AND " + outer + "." + constant.group(2) + " = " + constant.group(3), String::concat);
            sql = sql.substring(0, constant.start()) + "1=1" + sql.substring(constant.end());
        }
        Matcher join;
        while ((join = OUTER_JOIN.matcher(sql)).find()) {
            String outer = join.group(1);
            String inner = join.group(3);
            String condition = outer + "." + join.group(2) + " = " + inner + "." + join.group(4)
                    + constants.getOrDefault(outer, "");
            sql = sql.substring(0, join.start()) + "1=1" + sql.substring(join.end());
            Matcher outerTable = Pattern.compile("(?i),\\s*(\\w+)\\s+" + outer + "\\b(?=\\s*[,]|\\s+where\\b)").matcher(sql);
            if (!outerTable.find()) {
                break;
            }
            String table = outerTable.group(1);
            sql = sql.substring(0, outerTable.start()) + sql.substring(outerTable.end());
            Matcher innerTable = Pattern.compile("(?i)\\b\\w+\\s+" + inner + "\\b(?=\\s*[,]|\\s+where\\b)").matcher(sql);
            if (!innerTable.find()) {
                break;
            }
            sql = sql.substring(0, innerTable.end()) + " LEFT JOIN " + table + " " + outer + " ON " + condition
                    + sql.substring(innerTable.end());
        }
        return sql;
    }
}
