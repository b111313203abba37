/*
 * Values of BillStatusEnum: A, B, C.
 */
package kd.tmc.cdm.common.enums;

/**
 * 单据状态
 */
public enum BillStatusEnum {
    /**
     * validators compare billstatus with these codes, and new drafts and take-back write SAVE's
     * "A".
     */
    SAVE("A", "暂存"),
    SUBMIT("B", "已提交"),
    AUDIT("C", "已审核");

    private final String value;
    private final String name;

    BillStatusEnum(String value, String name) {
        this.value = value;
        this.name = name;
    }

    public String getValue() {
        return value;
    }
}
