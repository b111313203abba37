/*
 * Operation plugin that overrides the service and validator hooks of TmcOperationServicePlugIn to
 * return null, so it supplies neither.
 */
package kd.tmc.cdm.opplugin.elcDraft;

import kd.tmc.fbp.business.opservice.ITmcBizOppService;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.opplugin.TmcOperationServicePlugIn;

public class EleDraftSignStorageOp extends TmcOperationServicePlugIn {
    @Override
    public ITmcBizOppService getBizOppService() {
        return null ;
    }
    @Override
    public AbstractTmcBizOppValidator getBizOppValidator(){
        return null ;
    }
}
