/*
 * Only submitted trade bills (billstatus "B") none of whose entries has a transaction status yet
 * may be taken back.
 */
package kd.tmc.cdm.business.validate.tradebill;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.tmc.cdm.common.enums.BillStatusEnum;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;

/**
 * 票据业务处理单撤销提交校验
 */
public class TradeBillChangeValidator extends AbstractTmcBizOppValidator {

    @Override
    public void validate() {
        for (ExtendedDataEntity dataEntity : getDataEntities()) {
            DynamicObject bill = dataEntity.getDataEntity();
            // Only billstatus "B" passes the first rule. Saved ("A"), audited ("C") and null
            // statuses get this message only.
            if (!BillStatusEnum.SUBMIT.getValue().equals(bill.getString("billstatus"))) {
                addErrorMessage(dataEntity, ResManager.loadKDString("只有已提交的单据才能撤销提交。",
                        "TradeBillChangeValidator_0", "tmc-cdm-business"));
            } else if (bill.getDynamicObjectCollection("entrys").stream().anyMatch(e -> StringUtils.isNotEmpty(e.getString("transtatus")))) {
                // Any entry with a non-empty transtatus, "success" or "failing" alike, blocks
                // taking the bill back. isNotEmpty treats both null and "" as no result yet.
                addErrorMessage(dataEntity, ResManager.loadKDString("单据已有票据交易结果，不能撤销提交。",
                        "TradeBillChangeValidator_1", "tmc-cdm-business"));
            }
        }
    }
}
