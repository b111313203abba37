/*
 * Unlinks the drafts of a deleted guarantee's entries.
 */
package kd.tmc.cdm.business.opservice.tradebill;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 担保删除服务：清除票据关联的担保
 */
public class GuaranteeDeleteService extends TradeBillDeleteService {

    @Override
    protected void updateDraft(DynamicObject draft, DynamicObject bill) {
        draft.set("guarantee", null);
    }
}
