/*
 * Only audited trade bills (billstatus "C") with no failed entry may be marked for pre-write-off.
 */
package kd.tmc.cdm.business.validate.tradebill;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.tmc.cdm.common.enums.BillStatusEnum;
import kd.tmc.cdm.common.enums.DraftTranStatusEnum;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;

/**
 * 票据预核销校验
 */
public class TradePreWriteOffValidator extends AbstractTmcBizOppValidator {

    @Override
    public void validate() {
        for (ExtendedDataEntity dataEntity : getDataEntities()) {
            DynamicObject bill = dataEntity.getDataEntity();
            // Only audited bills ("C") pass. Others get this single message and their entries are
            // not looked at.
            if (!BillStatusEnum.AUDIT.getValue().equals(bill.getString("billstatus"))) {
                addErrorMessage(dataEntity, ResManager.loadKDString("只有已审核的单据才能预核销。",
                        "TradePreWriteOffValidator_0", "tmc-cdm-business"));
            } else if (bill.getDynamicObjectCollection("entrys").stream()
                    .anyMatch(e -> DraftTranStatusEnum.FAILING.getValue().equals(e.getString("transtatus")))) {
                // An entry with transtatus "failing" blocks the bill, while "success" or empty
                // entries pass. TradeBillInvalidService marks every entry "failing", so a voided
                // bill always stops here.
                addErrorMessage(dataEntity, ResManager.loadKDString("单据有交易失败的票据，不能预核销。",
                        "TradePreWriteOffValidator_1", "tmc-cdm-business"));
            }
        }
    }
}
