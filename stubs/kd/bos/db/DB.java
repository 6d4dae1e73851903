// Stand-in of the host platform, written from the plug-ins' calls: raw SQL with ? parameters on an in-memory H2 database per route.
// T_SEC_USER and T_SEC_USER_D are the tables behind the stored users (bos_user, drp_usergroup_user).
package kd.bos.db;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashSet;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.DataStore;

/** Each route is jdbc:h2:mem:<route>; its database starts with the user tables the plug-ins read (see DDL). */
public class DB {
    /** The tables every route's database starts with. */
    private static final String[] DDL = {
        "CREATE TABLE IF NOT EXISTS T_SEC_USER (FID BIGINT PRIMARY KEY, FUSERTYPE VARCHAR(50))",
        "CREATE TABLE IF NOT EXISTS T_SEC_USER_D (FID BIGINT PRIMARY KEY, FDRPUSERTYPE VARCHAR(50), FISSALEMANAGER CHAR(1))",
        "CREATE TABLE IF NOT EXISTS T_SEC_BIZPARTNERUSER (FID BIGINT PRIMARY KEY, FUSERID BIGINT)",
        "CREATE TABLE IF NOT EXISTS T_SEC_BIZPARTNERUSER_C (FID BIGINT, FCUSTOMERINFOID BIGINT)",
    };
    private static final Set<String> CREATED = new HashSet<>();

    private static Connection connect(DBRoute route) throws SQLException {
        Connection conn = DriverManager.getConnection("jdbc:h2:mem:" + route.getRouteKey() + ";DB_CLOSE_DELAY=-1;MODE=MSSQLServer");
        synchronized (CREATED) {
            if (CREATED.add(route.getRouteKey())) {
                try (Statement st = conn.createStatement()) {
                    for (String ddl : DDL) {
                        st.execute(ddl);
                    }
                }
            }
        }
        mirrorUsers(conn);
        return conn;
    }

    /** Fills T_SEC_USER and T_SEC_USER_D anew from the stored bos_user and drp_usergroup_user records. */
    private static void mirrorUsers(Connection conn) throws SQLException {
        try (Statement st = conn.createStatement()) {
            st.execute("DELETE FROM T_SEC_USER");
            st.execute("DELETE FROM T_SEC_USER_D");
        }
        try (PreparedStatement ps = conn.prepareStatement("INSERT INTO T_SEC_USER VALUES (?, ?)")) {
            for (DynamicObject user : DataStore.load("bos_user", null)) {
                ps.setObject(1, user.getPkValue());
                ps.setObject(2, user.get("usertype"));
                ps.execute();
            }
        }
        try (PreparedStatement ps = conn.prepareStatement("INSERT INTO T_SEC_USER_D VALUES (?, ?, ?)")) {
            for (DynamicObject user : DataStore.load("drp_usergroup_user", null)) {
                ps.setObject(1, user.getPkValue());
                ps.setObject(2, user.get("drpusertype"));
                ps.setObject(3, user.getBoolean("issalemanager") ? "1" : "0");
                ps.execute();
            }
        }
    }

    private static PreparedStatement prepare(Connection conn, String sql, Object[] params) throws SQLException {
        PreparedStatement ps = conn.prepareStatement(sql);
        if (params != null) {
            for (int i = 0; i < params.length; i++) {
                ps.setObject(i + 1, params[i]);
            }
        }
        return ps;
    }

    /** Runs an update or DDL statement; returns what JDBC's execute returns (true when it yields rows). */
    public static boolean execute(DBRoute route, String sql, Object[] params) {
        try (Connection conn = connect(route); PreparedStatement ps = prepare(conn, sql, params)) {
            return ps.execute();
        } catch (SQLException e) {
            throw new IllegalStateException("SQL failed: " + sql, e);
        }
    }

    /** Runs a query and returns what the handler makes of its result. */
    public static <T> T query(DBRoute route, String sql, Object[] params, ResultSetHandler<T> handler) {
        try (Connection conn = connect(route); PreparedStatement ps = prepare(conn, sql, params); ResultSet rs = ps.executeQuery()) {
            return handler.handle(rs);
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException("SQL failed: " + sql, e);
        }
    }
}
