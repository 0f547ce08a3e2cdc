// Stand-in for the platform's kd.bos.db.DB: plain JDBC on one in-process H2 database (URL from system property kd.db.url).
package kd.bos.db;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

import org.h2.jdbcx.JdbcConnectionPool;

import kd.bos.algo.DataSet;
import kd.bos.db.tx.TX;

public final class DB {

    public static final String DEFAULT_URL = "jdbc:h2:mem:eb;DB_CLOSE_DELAY=-1;DATABASE_TO_LOWER=TRUE";

    private static final AtomicLong ID_SEQ = new AtomicLong(System.currentTimeMillis() * 1000L);

    private static JdbcConnectionPool pool;
    private static String poolUrl;

    private DB() {
    }

    @FunctionalInterface
    public interface ConnectionWork<T> {
        T run(Connection con) throws Exception;
    }

    public static synchronized Connection newConnection() throws SQLException {
        String url = System.getProperty("kd.db.url", DEFAULT_URL);
        if (pool == null || !url.equals(poolUrl)) {
            if (pool != null) {
                pool.dispose();
            }
            pool = JdbcConnectionPool.create(url, "sa", "");
            pool.setMaxConnections(64);
            poolUrl = url;
        }
        return pool.getConnection();
    }

    /** Runs the work on the connection of the thread's open transaction, or on a connection of its own. */
    public static <T> T withConnection(ConnectionWork<T> work) {
        Connection txCon = TX.currentConnection();
        try {
            if (txCon != null) {
                return work.run(txCon);
            }
            try (Connection con = newConnection()) {
                return work.run(con);
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    private static void bind(PreparedStatement ps, Object[] params) throws SQLException {
        if (params == null) {
            return;
        }
        for (int i = 0; i < params.length; i++) {
            Object p = params[i];
            if (p instanceof java.util.Date && !(p instanceof java.sql.Timestamp)) {
                p = new java.sql.Timestamp(((java.util.Date) p).getTime());
            } else if (p instanceof Enum) {
                p = p.toString();
            }
            ps.setObject(i + 1, p);
        }
    }

    /**
     * The route is ignored here, and every call runs on the one H2 database, while the platform
     * picks the database by route.
     */
    public static boolean execute(DBRoute route, String sql, Object[] params) {
        return withConnection(con -> {
            try (PreparedStatement ps = con.prepareStatement(sql)) {
                bind(ps, params);
                ps.execute();
                return true;
            }
        });
    }

    public static int update(DBRoute route, String sql, Object[] params) {
        return withConnection(con -> {
            try (PreparedStatement ps = con.prepareStatement(sql)) {
                bind(ps, params);
                return ps.executeUpdate();
            }
        });
    }

    public static <T> T query(DBRoute route, String sql, ResultSetHandler<T> handler) {
        return query(route, sql, null, handler);
    }

    public static <T> T query(DBRoute route, String sql, Object[] params, ResultSetHandler<T> handler) {
        return withConnection(con -> {
            try (PreparedStatement ps = con.prepareStatement(sql)) {
                bind(ps, params);
                try (ResultSet rs = ps.executeQuery()) {
                    return handler.handle(rs);
                }
            }
        });
    }

    public static DataSet queryDataSet(String algoKey, DBRoute route, String sql, Object[] params) {
        return query(route, sql, params, DataSet::of);
    }

    public static long genGlobalLongId() {
        return ID_SEQ.incrementAndGet();
    }

    public static String genStringId() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
