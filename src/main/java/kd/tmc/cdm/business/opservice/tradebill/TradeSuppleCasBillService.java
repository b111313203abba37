/*
 * Generates the missing cashier bill of audited trade bills by pushing each trade to its receipt
 * or payment bill through the conversion rule, and saving it.
 */
package kd.tmc.cdm.business.opservice.tradebill;

import java.util.HashMap;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.botp.ConvertServiceHelper;
import kd.tmc.cdm.common.enums.DraftTradeTypeEnum;
import kd.tmc.fbp.business.opservice.ITmcBizOppService;

/**
 * 票据业务处理单补充生成出纳单据服务
 */
public class TradeSuppleCasBillService implements ITmcBizOppService {

    @Override
    public void process(DynamicObject[] dataEntities) {
        for (DynamicObject bill : dataEntities) {
            ConvertServiceHelper.pushAndSave("cdm_drafttradebill", getCasBillEntity(bill.getString("tradetype")),
                    new Object[]{bill.getPkValue()}, new HashMap<>(2));
        }
    }

    /**
     * 交易类型对应的出纳单据：贴现、托收、付息为收款单，到期付款、赎回为付款单，其余为 null
     */
    public static String getCasBillEntity(String tradeType) {
        if (DraftTradeTypeEnum.DISCOUNT.getValue().equals(tradeType) || DraftTradeTypeEnum.COLLECT.getValue().equals(tradeType)
                || DraftTradeTypeEnum.PAYINTEREST.getValue().equals(tradeType)) {
            return "cas_recbill";
        }
        if (DraftTradeTypeEnum.PAYOFF.getValue().equals(tradeType) || DraftTradeTypeEnum.REDEEM.getValue().equals(tradeType)) {
            return "cas_paybill";
        }
        return null;
    }
}
