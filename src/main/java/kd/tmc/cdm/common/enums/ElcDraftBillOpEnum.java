/*
 * Values of ElcDraftBillOpEnum: notesignin.
 */
package kd.tmc.cdm.common.enums;

/**
 * 电子票据业务操作
 */
public enum ElcDraftBillOpEnum {
    /**
     * Only this constant makes ElcDraftBusinessRecValidator apply its sign-in checks.
     */
    NOTESIGNIN("notesignin", "签收");

    private final String value;
    private final String name;

    ElcDraftBillOpEnum(String value, String name) {
        this.value = value;
        this.name = name;
    }

    public String getValue() {
        return value;
    }
}
