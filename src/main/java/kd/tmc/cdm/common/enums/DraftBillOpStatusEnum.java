/*
 * Values of DraftBillOpStatusEnum: syncsuccess, processing.
 */
package kd.tmc.cdm.common.enums;

/**
 * 电子票据操作状态
 */
public enum DraftBillOpStatusEnum {
    /**
     * Sign-in validation requires SYNC_SUCCESS, while the sign-in pre-service writes PROCESSING to
     * opstatus.
     */
    SYNC_SUCCESS("syncsuccess", "同步成功"),
    PROCESSING("processing", "处理中");

    private final String value;
    private final String name;

    DraftBillOpStatusEnum(String value, String name) {
        this.value = value;
        this.name = name;
    }

    public String getValue() {
        return value;
    }
}
