/*
 * Values of BillMediumEnum: electric, paper.
 */
package kd.tmc.cdm.common.enums;

/**
 * 票据介质
 */
public enum BillMediumEnum {
    ELECTRIC("electric", "电子"),
    PAPER("paper", "纸质");

    /**
     * value is the stored code and name is the Chinese label. Only value has a getter.
     */
    private final String value;
    private final String name;

    BillMediumEnum(String value, String name) {
        this.value = value;
        this.name = name;
    }

    public String getValue() {
        return value;
    }
}
