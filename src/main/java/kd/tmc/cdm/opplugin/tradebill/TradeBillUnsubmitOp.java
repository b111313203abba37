/*
 * Binds the unsubmit operation on trade bills to TradeBillUnSubmitService and registers
 * TradeBillChangeValidator as its only validator; both are plain new instances created on each
 * call.
 */
package kd.tmc.cdm.opplugin.tradebill;

import kd.tmc.cdm.business.opservice.tradebill.TradeBillUnSubmitService;
import kd.tmc.cdm.business.validate.tradebill.TradeBillChangeValidator;
import kd.tmc.fbp.business.opservice.ITmcBizOppService;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.opplugin.TmcOperationServicePlugIn;

/**
 * @Description  票据业务处理单 撤销提交
 */
public class TradeBillUnsubmitOp extends TmcOperationServicePlugIn {
	@Override
	public ITmcBizOppService getBizOppService() {
		return new TradeBillUnSubmitService();
	}
	
	@Override
    public AbstractTmcBizOppValidator[] getBizOppValidators() {
		// A one-element array: TradeBillChangeValidator is the only validator this operation adds.
		return new AbstractTmcBizOppValidator[] {
				new TradeBillChangeValidator()
		};
	}

}
