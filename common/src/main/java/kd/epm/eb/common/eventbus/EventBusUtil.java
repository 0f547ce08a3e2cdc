/*
 * Wraps one Guava AsyncEventBus shared across the process. register adds a subscriber; asyncPost
 * logs the event and hands it to the bus, which delivers it on a fixed pool of two threads.
 */
package kd.epm.eb.common.eventbus;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.google.common.eventbus.AsyncEventBus;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/**
 * 进程内异步事件总线
 */
public class EventBusUtil {

    private static final Log log = LogFactory.getLog(EventBusUtil.class);

    /**
     * The threads are daemons, so they do not keep the JVM running, and events still queued at
     * shutdown may never be delivered.
     */
    private static final ExecutorService executor = Executors.newFixedThreadPool(2, r -> {
        Thread t = new Thread(r, "eb-eventbus");
        t.setDaemon(true);
        return t;
    });

    private static final AsyncEventBus eventBus = new AsyncEventBus("eb-eventbus", executor);

    public static void register(Object subscriber) {
        eventBus.register(subscriber);
    }

    public static void asyncPost(Object event) {
        log.info("eventbus post: " + event);
        eventBus.post(event);
    }
}
