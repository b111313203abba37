/*
 * Links the drafts of a guarantee's entries to the guarantee.
 */
package kd.tmc.cdm.business.opservice.tradebill;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 担保保存服务：票据关联担保
 */
public class GuaranteeSaveService extends TradeBillDeleteService {

    @Override
    protected void updateDraft(DynamicObject draft, DynamicObject bill) {
        draft.set("guarantee", bill);
    }
}
