/*
 * Operation plugin that overrides only the validator hook, returning a new
 * ElcDraftSignCompanyChgValidator on each call.
 */
package kd.tmc.cdm.opplugin.elcDraft;

import kd.tmc.cdm.business.validate.elcDraft.ElcDraftSignCompanyChgValidator;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.opplugin.TmcOperationServicePlugIn;

/**
 * @Description: 电子汇票签票方变更保存服务插件
 */
public class ElcDraftSignCompanyChgOp extends TmcOperationServicePlugIn {


    @Override
    public AbstractTmcBizOppValidator getBizOppValidator() {
        return new ElcDraftSignCompanyChgValidator();
    }


}
