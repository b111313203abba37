/*
 * Values of DraftTranStatusEnum: success, failing.
 */
package kd.tmc.cdm.common.enums;

/**
 * 票据交易状态
 */
public enum DraftTranStatusEnum {
    SUCCESS("success", "成功"),
    /**
     * Voiding writes FAILING on every entry, and any FAILING entry blocks pre-write-off.
     */
    FAILING("failing", "失败");

    private final String value;
    private final String name;

    DraftTranStatusEnum(String value, String name) {
        this.value = value;
        this.name = name;
    }

    public String getValue() {
        return value;
    }
}
