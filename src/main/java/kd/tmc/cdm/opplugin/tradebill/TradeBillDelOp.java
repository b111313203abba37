/*
 * Plugs the trade bill delete operation into the treasury operation framework:
 * TradeBillDelValidator supplies the validation and TradeBillDeleteService performs the deletion,
 * and each is created fresh whenever the framework asks for it.
 */
package kd.tmc.cdm.opplugin.tradebill;

import kd.tmc.cdm.business.opservice.tradebill.TradeBillDeleteService;
import kd.tmc.cdm.business.validate.tradebill.TradeBillDelValidator;
import kd.tmc.fbp.business.opservice.ITmcBizOppService;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.opplugin.TmcOperationServicePlugIn;

/**
 * 标准删除功能操作插件
 *
 */
public class TradeBillDelOp extends TmcOperationServicePlugIn {

    /**
     * 获取删除服务
     */
    @Override
    public ITmcBizOppService getBizOppService() {
        return new TradeBillDeleteService();
    }

    /**
     * 获取删除校验器
     */
    @Override
    public AbstractTmcBizOppValidator getBizOppValidator() {
        return new TradeBillDelValidator();
    }

}
