/*
 * Puts electronic drafts into sign-in processing; the save of the operation stores the status.
 */
package kd.tmc.cdm.business.opservice.draftbill;

import kd.bos.dataentity.entity.DynamicObject;
import kd.tmc.cdm.common.enums.DraftBillOpStatusEnum;
import kd.tmc.fbp.business.opservice.ITmcBizOppService;

/**
 * 电票库进票签收前处理服务
 */
public class EleDraftHandleSignInBeforeService implements ITmcBizOppService {

    @Override
    public void process(DynamicObject[] dataEntities) {
        for (DynamicObject bill : dataEntities) {
            bill.set("opstatus", DraftBillOpStatusEnum.PROCESSING.getValue());
        }
    }
}
