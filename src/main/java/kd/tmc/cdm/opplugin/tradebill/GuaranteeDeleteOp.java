/*
 * Plugs the guarantee delete operation into the treasury operation framework by returning a new
 * GuaranteeDeleteService each time the framework asks for the business service.
 */
package kd.tmc.cdm.opplugin.tradebill;

import kd.tmc.cdm.business.opservice.tradebill.GuaranteeDeleteService;
import kd.tmc.fbp.business.opservice.ITmcBizOppService;
import kd.tmc.fbp.opplugin.TmcOperationServicePlugIn;

public class GuaranteeDeleteOp extends TmcOperationServicePlugIn {

    @Override
    public ITmcBizOppService getBizOppService() {
        return new GuaranteeDeleteService();
    }

}
