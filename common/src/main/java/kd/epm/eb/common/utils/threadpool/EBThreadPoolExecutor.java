package kd.epm.eb.common.utils.threadpool;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/**
 * The budget's shared pool for queued work.
 */
public class EBThreadPoolExecutor {

    private static final Log log = LogFactory.getLog(EBThreadPoolExecutor.class);

    /**
     * Four daemon threads over an unbounded queue; daemon threads never hold the JVM open at exit.
     */
    private static final ExecutorService POOL = Executors.newFixedThreadPool(4, r -> {
        Thread t = new Thread(r, "eb-pool");
        t.setDaemon(true);
        return t;
    });

    /** Queues the task, named for the log, to run once on the pool. */
    public static Future<?> executeOnce(Runnable task, String name) {
        return POOL.submit(() -> {
            try {
                task.run();
            } catch (RuntimeException e) {
                log.error("eb-pool task " + name + " failed: " + e.getMessage(), e);
                // Rethrown so Future.get reports it as an ExecutionException.
                throw e;
            }
        });
    }
}
