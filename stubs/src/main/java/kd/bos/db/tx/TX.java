// Stand-in for the platform's kd.bos.db.tx.TX: transactions per thread over the H2 database; DB calls join the innermost one.
package kd.bos.db.tx;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayDeque;
import java.util.Deque;

import kd.bos.db.DB;

public final class TX {

    private static final ThreadLocal<Deque<TXHandle>> STACK = ThreadLocal.withInitial(ArrayDeque::new);

    private TX() {
    }

    public static TXHandle requiresNew() {
        try {
            Connection con = DB.newConnection();
            con.setAutoCommit(false);
            TXHandle handle = new TXHandle(con);
            STACK.get().push(handle);
            return handle;
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    public static Connection currentConnection() {
        TXHandle top = STACK.get().peek();
        return top == null ? null : top.getConnection();
    }

    static void pop(TXHandle handle) {
        STACK.get().remove(handle);
    }
}
