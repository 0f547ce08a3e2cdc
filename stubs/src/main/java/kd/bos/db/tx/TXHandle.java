// Stand-in for the platform's kd.bos.db.tx.TXHandle: one transaction on its own connection; commits on close unless marked for rollback.
package kd.bos.db.tx;

import java.sql.Connection;
import java.sql.SQLException;

public class TXHandle implements AutoCloseable {

    private final Connection connection;
    private boolean rollback;
    private boolean closed;

    TXHandle(Connection connection) {
        this.connection = connection;
    }

    Connection getConnection() {
        return connection;
    }

    public void markRollback() {
        this.rollback = true;
    }

    @Override
    public void close() {
        if (closed) {
            return;
        }
        closed = true;
        TX.pop(this);
        try {
            if (rollback) {
                connection.rollback();
            } else {
                connection.commit();
            }
            connection.setAutoCommit(true);
            connection.close();
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }
}
