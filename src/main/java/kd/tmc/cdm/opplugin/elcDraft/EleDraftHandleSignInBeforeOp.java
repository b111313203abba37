/*
 * Operation plugin that pairs EleDraftHandleSignInBeforeService as the business service with an
 * ElcDraftBusinessRecValidator. A new instance of each is created on every call.
 */
package kd.tmc.cdm.opplugin.elcDraft;

import kd.tmc.cdm.business.opservice.draftbill.EleDraftHandleSignInBeforeService;
import kd.tmc.cdm.business.validate.elcDraft.ElcDraftBusinessRecValidator;
import kd.tmc.cdm.common.enums.ElcDraftBillOpEnum;
import kd.tmc.fbp.business.opservice.ITmcBizOppService;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.opplugin.TmcOperationServicePlugIn;

/**
 * 电票库进票保存服务
 */
public class EleDraftHandleSignInBeforeOp extends TmcOperationServicePlugIn {
    @Override
    public ITmcBizOppService getBizOppService() {
        return new EleDraftHandleSignInBeforeService();
    }

    @Override
    public AbstractTmcBizOppValidator getBizOppValidator() {
        // The validator is built with the NOTESIGNIN operation value, so it runs its checks for
        // that operation.
        return new ElcDraftBusinessRecValidator(ElcDraftBillOpEnum.NOTESIGNIN.getValue());
    }
}
