/*
 * Stand-in for the host platform's import logger (kd.bos): the message of each failed row.
 */
package kd.bos.entity.plugin;

import java.util.LinkedHashMap;
import java.util.Map;

public class ImportLogger {

    private final Map<Integer, String> failures = new LinkedHashMap<>();
    private Integer row;
    private String message;

    public ImportLogger log(Integer row, String message) {
        this.row = row;
        this.message = message;
        return this;
    }

    public ImportLogger fail() {
        failures.put(row, message);
        return this;
    }

    public int getFailed() {
        return failures.size();
    }

    /** 失败行号及其消息 */
    public Map<Integer, String> getFailures() {
        return failures;
    }
}
