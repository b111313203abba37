/*
 * Values of DraftTradeTypeEnum: endorse, pledge, collect, discount, trusteeship, payoff,
 * payinterest, redeem, rlspledge, retrieve, refund.
 */
package kd.tmc.cdm.common.enums;

/**
 * 票据交易类型
 */
public enum DraftTradeTypeEnum {
    ENDORSE("endorse", "背书"),
    PLEDGE("pledge", "质押"),
    /**
     * COLLECT, DISCOUNT and PAYINTEREST map to cas_recbill and PAYOFF and REDEEM to cas_paybill in
     * getCasBillEntity. All other types have no cashier bill.
     */
    COLLECT("collect", "托收"),
    DISCOUNT("discount", "贴现"),
    TRUSTEESHIP("trusteeship", "托管"),
    PAYOFF("payoff", "到期付款"),
    PAYINTEREST("payinterest", "付息"),
    REDEEM("redeem", "赎回"),
    RLSPLEDGE("rlspledge", "解除质押"),
    RETRIEVE("retrieve", "收回"),
    REFUND("refund", "退款");

    private final String value;
    private final String name;

    DraftTradeTypeEnum(String value, String name) {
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
        // A linear scan returns the first constant whose value equals the argument. A null or
        // unknown value returns null.
        for (DraftTradeTypeEnum item : values()) {
            if (item.value.equals(value)) {
                return item.name;
            }
        }
        return null;
    }
}
