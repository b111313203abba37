/*
 * Operation plugin for the pre-write-off mark on trade bills, which registers
 * TradePreWriteOffValidator and returns null in place of a business service object.
 */
package kd.tmc.cdm.opplugin.tradebill;

import kd.tmc.cdm.business.validate.tradebill.TradePreWriteOffValidator;
import kd.tmc.fbp.business.opservice.ITmcBizOppService;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.opplugin.TmcOperationServicePlugIn;

/**
 * @Description 票据预核销标记 服务
 */
public class TradePreWriteOffOp extends TmcOperationServicePlugIn {
    @Override
    public ITmcBizOppService getBizOppService() {
        return null;
    }

    @Override
    public AbstractTmcBizOppValidator getBizOppValidator() {
        return new TradePreWriteOffValidator();
    }
}
