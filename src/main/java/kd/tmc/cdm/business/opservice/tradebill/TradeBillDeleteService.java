/*
 * Releases the drafts of trade bills: each entry's draft is unlocked. The guarantee services update
 * the entry drafts the same way.
 */
package kd.tmc.cdm.business.opservice.tradebill;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.fbp.business.opservice.ITmcBizOppService;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;

/**
 * 票据业务处理单删除服务：释放票据
 */
public class TradeBillDeleteService implements ITmcBizOppService {

    @Override
    public void process(DynamicObject[] dataEntities) {
        for (DynamicObject bill : dataEntities) {
            DynamicObject[] drafts = loadEntryDrafts(bill);
            for (DynamicObject draft : drafts) {
                updateDraft(draft, bill);
            }
            SaveServiceHelper.save(drafts);
        }
    }

    /**
     * 单据分录 entrys 的票据，取自 cdm_draftbillf7
     */
    public static DynamicObject[] loadEntryDrafts(DynamicObject bill) {
        Object[] draftIds = bill.getDynamicObjectCollection("entrys").stream()
                .map(row -> row.getDynamicObject("draftbill").getPkValue()).toArray();
        return TmcDataServiceHelper.load(draftIds, EntityMetadataCache.getDataEntityType("cdm_draftbillf7"));
    }

    /**
     * 更新分录的票据：释放票据
     */
    protected void updateDraft(DynamicObject draft, DynamicObject bill) {
        draft.set("islocked", false);
    }
}
