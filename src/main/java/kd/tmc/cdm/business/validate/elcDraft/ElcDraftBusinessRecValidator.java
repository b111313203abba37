/*
 * Checks the receiving side of an electronic draft operation: for sign-in, the draft must be a
 * receivable one whose sync has succeeded.
 */
package kd.tmc.cdm.business.validate.elcDraft;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.tmc.cdm.common.enums.DraftBillOpStatusEnum;
import kd.tmc.cdm.common.enums.ElcDraftBillOpEnum;
import kd.tmc.cdm.common.enums.ReceivePayTypeEnum;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;

/**
 * 电子票据收票业务校验
 */
public class ElcDraftBusinessRecValidator extends AbstractTmcBizOppValidator {

    /**
     * 电子票据业务操作
     */
    private final String operate;

    /**
     * The operation given here decides whether validate checks anything at all.
     */
    public ElcDraftBusinessRecValidator(String operate) {
        this.operate = operate;
    }

    @Override
    public void validate() {
        // Every operation other than "notesignin" passes with no error. The rptype and opstatus
        // rules below apply to sign-in only.
        if (!ElcDraftBillOpEnum.NOTESIGNIN.getValue().equals(operate)) {
            return;
        }
        for (ExtendedDataEntity dataEntity : getDataEntities()) {
            DynamicObject bill = dataEntity.getDataEntity();
            // rptype must be "receivebill". A payable draft gets only this message, because the
            // else-if skips the status check, so each draft receives at most one error.
            if (!ReceivePayTypeEnum.RECEIVEBILL.getValue().equals(bill.getString("rptype"))) {
                addErrorMessage(dataEntity, ResManager.loadKDString("只有应收电子票据可以签收。",
                        "ElcDraftBusinessRecValidator_0", "tmc-cdm-business"));
            } else if (!DraftBillOpStatusEnum.SYNC_SUCCESS.getValue().equals(bill.getString("opstatus"))) {
                // opstatus must be "syncsuccess". A draft already set to "processing" by
                // EleDraftHandleSignInBeforeService fails here and cannot be signed in again.
                addErrorMessage(dataEntity, ResManager.loadKDString("电子票据须为同步成功状态才能签收。",
                        "ElcDraftBusinessRecValidator_1", "tmc-cdm-business"));
            }
        }
    }
}
