package kd.epm.eb.common.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Steps of one long-running job with the milliseconds each took, for the log.
 */
public class LogStats {

    private final String title;

    private final List<String> lines = new ArrayList<>(16);

    /**
     * Starts at construction, so the first step's time includes any setup before it.
     */
    private long last = System.currentTimeMillis();

    public LogStats(String title) {
        this.title = title;
    }

    /**
     * Records a step with the time since the previous one.
     */
    public void add(String step) {
        long now = System.currentTimeMillis();
        lines.add(step + " " + (now - last) + "ms");
        last = now;
    }

    /**
     * Records a note without timing.
     */
    public void addInfo(String info) {
        lines.add(info);
    }

    @Override
    public String toString() {
        // Reads like "save: load 120ms; write 35ms; rows=10".
        return title + ": " + String.join("; ", lines);
    }
}
