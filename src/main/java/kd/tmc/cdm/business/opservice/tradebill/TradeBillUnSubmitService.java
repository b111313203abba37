/*
 * Takes submitted trade bills back to the saved status.
 */
package kd.tmc.cdm.business.opservice.tradebill;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.cdm.common.enums.BillStatusEnum;
import kd.tmc.fbp.business.opservice.ITmcBizOppService;

/**
 * 票据业务处理单撤销提交服务
 */
public class TradeBillUnSubmitService implements ITmcBizOppService {

    @Override
    public void process(DynamicObject[] dataEntities) {
        for (DynamicObject bill : dataEntities) {
            // The status is overwritten to "A" whatever it was. This method checks nothing itself;
            // TradeBillChangeValidator holds the rule that only submitted bills may be taken back.
            bill.set("billstatus", BillStatusEnum.SAVE.getValue());
        }
        // All bills are saved together in one call after the loop.
        SaveServiceHelper.save(dataEntities);
    }
}
