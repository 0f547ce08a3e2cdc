/*
 * Collects timing for one named operation. The start time is taken when Stats is built, close
 * records the end, and toString renders the total, any appended messages and one indented line per
 * StatItem. Each StatItem keeps its own clock and is printed in the order createStatItem made it.
 * An item is printed even if it was never closed, in which case its time runs up to the moment of
 * printing. Neither class is synchronized.
 */
package kd.epm.eb.common.log;

import java.util.ArrayList;
import java.util.List;

/**
 * Time statistics of one service call: a total time, messages and timed items, printed into one log line.
 */
public class Stats {

    private final String name;
    private final long begin = System.currentTimeMillis();
    /**
     * -1 marks the operation as still open. toString then measures up to the current time, so
     * printing repeatedly before close gives growing values.
     */
    private long end = -1;
    private final StringBuilder message = new StringBuilder();
    private final List<StatItem> items = new ArrayList<>(16);

    public Stats(String name) {
        this.name = name;
    }

    /**
     * Adds a ';' only when the buffer already holds text: appendMessage("a") then
     * appendMessage("b") gives "a;b".
     */
    public void appendMessage(String msg) {
        if (message.length() > 0) {
            message.append(';');
        }
        message.append(msg);
    }

    public StatItem createStatItem(String itemName) {
        StatItem item = new StatItem(itemName);
        items.add(item);
        return item;
    }

    public void close() {
        end = System.currentTimeMillis();
    }

    public String toString(String prefix) {
        // Example: begin 1000 and close at 1250 give use 250. Calling close again moves end later.
        long use = (end < 0 ? System.currentTimeMillis() : end) - begin;
        StringBuilder sb = new StringBuilder();
        sb.append(prefix).append(name).append(" use:").append(use).append("ms");
        if (message.length() > 0) {
            sb.append(", ").append(message);
        }
        for (StatItem item : items) {
            sb.append("\n  ").append(item);
        }
        return sb.toString();
    }

    @Override
    public String toString() {
        return toString("");
    }

    public static class StatItem {
        private final String name;
        private final long begin = System.currentTimeMillis();
        private long end = -1;
        private final StringBuilder message = new StringBuilder();

        StatItem(String name) {
            this.name = name;
        }

        /**
         * Unlike Stats.appendMessage, this adds no separator, so callers must supply their own.
         */
        public void append(String msg) {
            message.append(msg);
        }

        public void close() {
            end = System.currentTimeMillis();
        }

        @Override
        public String toString() {
            long use = (end < 0 ? System.currentTimeMillis() : end) - begin;
            return name + " use:" + use + "ms" + (message.length() > 0 ? ", " + message : "");
        }
    }
}
