/*
 * Binds the invalidate operation on trade bills to TradeBillInvalidService, adding no validator of
 * its own.
 */
package kd.tmc.cdm.opplugin.tradebill;

import kd.tmc.cdm.business.opservice.tradebill.TradeBillInvalidService;
import kd.tmc.fbp.business.opservice.ITmcBizOppService;
import kd.tmc.fbp.opplugin.TmcOperationServicePlugIn;

public class TradeBillInvalidOp extends TmcOperationServicePlugIn {
    @Override
    public ITmcBizOppService getBizOppService() {
        return new TradeBillInvalidService();
    }
}
