/*
 * Stand-in for the host platform's conversion options (kd.bos): the variables a push is given.
 */
package kd.bos.entity.botp.plugin;

import java.util.Map;

public class ConvertOption {

    private final Map<String, String> variables;

    public ConvertOption(Map<String, String> variables) {
        this.variables = variables;
    }

    public Map<String, String> getVariables() {
        return variables;
    }

    public String getVariableValue(String key, String defaultValue) {
        return variables.getOrDefault(key, defaultValue);
    }
}
