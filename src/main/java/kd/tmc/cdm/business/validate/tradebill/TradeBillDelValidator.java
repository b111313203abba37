/*
 * Only saved trade bills (billstatus "A") may be deleted.
 */
package kd.tmc.cdm.business.validate.tradebill;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.tmc.cdm.common.enums.BillStatusEnum;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;

/**
 * 票据业务处理单删除校验
 */
public class TradeBillDelValidator extends AbstractTmcBizOppValidator {

    @Override
    public void validate() {
        for (ExtendedDataEntity dataEntity : getDataEntities()) {
            // Only "A" may be deleted. "B", "C" and a null status are all refused, since
            // equals(null) is false.
            if (!BillStatusEnum.SAVE.getValue().equals(dataEntity.getDataEntity().getString("billstatus"))) {
                addErrorMessage(dataEntity, ResManager.loadKDString("只有暂存状态的单据才能删除。",
                        "TradeBillDelValidator_0", "tmc-cdm-business"));
            }
        }
    }
}
