/*
 * Values of ReceivePayTypeEnum: receivebill, paybill.
 */
package kd.tmc.cdm.common.enums;

/**
 * 收付类型
 */
public enum ReceivePayTypeEnum {
    /**
     * RECEIVEBILL is required for sign-in. Bank draft inventory writes one of these two by
     * biztype.
     */
    RECEIVEBILL("receivebill", "应收票据"),
    PAYBILL("paybill", "应付票据");

    private final String value;
    private final String name;

    ReceivePayTypeEnum(String value, String name) {
        this.value = value;
        this.name = name;
    }

    public String getValue() {
        return value;
    }
}
