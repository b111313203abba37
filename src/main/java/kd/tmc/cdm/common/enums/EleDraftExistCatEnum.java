/*
 * Values of EleDraftExistCatEnum: reply.
 */
package kd.tmc.cdm.common.enums;

/**
 * 电子票据查询类别
 */
public enum EleDraftExistCatEnum {
    /**
     * value is the stored code. name has no getter, so only value is readable outside.
     */
    REPLY("reply", "待回复");

    private final String value;
    private final String name;

    EleDraftExistCatEnum(String value, String name) {
        this.value = value;
        this.name = name;
    }

    public String getValue() {
        return value;
    }
}
