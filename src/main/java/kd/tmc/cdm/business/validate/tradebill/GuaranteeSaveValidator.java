/*
 * Checks the drafts of a guarantee: each must be registered and not linked to another guarantee.
 */
package kd.tmc.cdm.business.validate.tradebill;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.tmc.cdm.business.opservice.tradebill.TradeBillDeleteService;
import kd.tmc.cdm.common.enums.DraftBillStatusEnum;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;

/**
 * 担保保存校验
 */
public class GuaranteeSaveValidator extends AbstractTmcBizOppValidator {

    @Override
    public void validate() {
        for (ExtendedDataEntity dataEntity : getDataEntities()) {
            DynamicObject bill = dataEntity.getDataEntity();
            // Drafts are loaded through the same helper that the guarantee save and delete
            // services use, so the check sees the same draft records those services will update.
            for (DynamicObject draft : TradeBillDeleteService.loadEntryDrafts(bill)) {
                String draftBillNo = draft.getString("draftbillno");
                // Only "registered" drafts may be guaranteed. For example, a "pledged" draft adds
                // an error naming its draftbillno.
                if (!DraftBillStatusEnum.REGISTERED.getValue().equals(draft.getString("draftbillstatus"))) {
                    addErrorMessage(dataEntity, String.format(ResManager.loadKDString("票据“%s”不是已登记状态，不能担保。",
                            "GuaranteeSaveValidator_0", "tmc-cdm-business"), draftBillNo));
                }
                DynamicObject guarantee = draft.getDynamicObject("guarantee");
                // This check has no else, so one draft can add both messages. A draft already
                // linked to this same bill passes, which lets a guarantee be saved again.
                // Guarantee id 55 on bill 55 passes; guarantee id 56 on bill 55 fails.
                if (guarantee != null && guarantee.getLong("id") != bill.getLong("id")) {
                    addErrorMessage(dataEntity, String.format(ResManager.loadKDString("票据“%s”已关联其他担保。",
                            "GuaranteeSaveValidator_1", "tmc-cdm-business"), draftBillNo));
                }
            }
        }
    }
}
