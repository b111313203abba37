/*
 * Wires the guarantee save operation: the framework collects validators through onAddValidators,
 * where GuaranteeSaveValidator is added after the inherited ones, and runs the
 * GuaranteeSaveService returned by getBizOppService.
 */
package kd.tmc.cdm.opplugin.tradebill;

import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.tmc.cdm.business.opservice.tradebill.GuaranteeSaveService;
import kd.tmc.cdm.business.validate.tradebill.GuaranteeSaveValidator;
import kd.tmc.fbp.business.opservice.ITmcBizOppService;
import kd.tmc.fbp.opplugin.TmcOperationServicePlugIn;

/**
 * 担保操作标准插件
 *
 */
public class GuaranteeSaveOp extends TmcOperationServicePlugIn {

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        super.onAddValidators(e);
        // 保存校验
        e.addValidator(new GuaranteeSaveValidator());
    }

    @Override
    public ITmcBizOppService getBizOppService() {
        return new GuaranteeSaveService();
    }

}
