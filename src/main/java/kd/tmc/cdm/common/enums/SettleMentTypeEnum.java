/*
 * Values of SettleMentTypeEnum: bank, business.
 */
package kd.tmc.cdm.common.enums;

/**
 * 票据结算类型
 */
public enum SettleMentTypeEnum {
    /**
     * value is the stored code. name holds the display label and has no getter here.
     */
    BANK("bank", "银行承兑汇票"),
    BUSINESS("business", "商业承兑汇票");

    private final String value;
    private final String name;

    SettleMentTypeEnum(String value, String name) {
        this.value = value;
        this.name = name;
    }

    public String getValue() {
        return value;
    }
}
