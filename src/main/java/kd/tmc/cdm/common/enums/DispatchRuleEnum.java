/*
 * Values of DispatchRuleEnum: direct, indirect.
 */
package kd.tmc.cdm.common.enums;

/**
 * 调剂规则
 */
public enum DispatchRuleEnum {
    DIRECT("direct", "直接调剂"),
    INDIRECT("indirect", "间接调剂");

    /**
     * value holds the stored code. name is a display label that has no getter here.
     */
    private final String value;
    private final String name;

    DispatchRuleEnum(String value, String name) {
        this.value = value;
        this.name = name;
    }

    public String getValue() {
        return value;
    }
}
