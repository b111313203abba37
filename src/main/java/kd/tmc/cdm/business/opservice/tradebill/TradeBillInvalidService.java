/*
 * Voids trade bills: every entry's transaction fails and the drafts are released as on delete;
 * the bills are kept.
 */
package kd.tmc.cdm.business.opservice.tradebill;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.cdm.common.enums.DraftTranStatusEnum;

/**
 * 票据业务处理单作废服务
 */
public class TradeBillInvalidService extends TradeBillDeleteService {

    @Override
    public void process(DynamicObject[] dataEntities) {
        for (DynamicObject bill : dataEntities) {
            for (DynamicObject entry : bill.getDynamicObjectCollection("entrys")) {
                entry.set("transtatus", DraftTranStatusEnum.FAILING.getValue());
            }
        }
        super.process(dataEntities);
        SaveServiceHelper.save(dataEntities);
    }
}
