/*
 * Values of DraftBillStatusEnum: registered, endorsed, pledged, collocated.
 */
package kd.tmc.cdm.common.enums;

/**
 * 票据状态
 */
public enum DraftBillStatusEnum {
    /**
     * REGISTERED is written on new inventory drafts and is required before a draft can be
     * guaranteed.
     */
    REGISTERED("registered", "已登记"),
    ENDORSED("endorsed", "已背书"),
    PLEDGED("pledged", "已质押"),
    COLLOCATED("collocated", "已托管");

    private final String value;
    private final String name;

    DraftBillStatusEnum(String value, String name) {
        this.value = value;
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    /**
     * 按值取名称，未知的值为 null
     */
    public static String getName(String value) {
        // Scans all constants in order with case-sensitive equals. A null or unknown value matches
        // none and returns null.
        for (DraftBillStatusEnum item : values()) {
            if (item.value.equals(value)) {
                return item.name;
            }
        }
        return null;
    }
}
