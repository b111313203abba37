/*
 * Operation plugin for bank drafts that runs the add-cheque-inventory operation by handing all
 * work to AddChequeInventoryService.
 */
package kd.tmc.cdm.opplugin.bankdrafts;

import kd.tmc.cdm.business.opservice.bankdrafts.AddChequeInventoryService;
import kd.tmc.fbp.business.opservice.ITmcBizOppService;
import kd.tmc.fbp.opplugin.TmcOperationServicePlugIn;

/**
 * <p> 银行汇票 -- 增加支票库存.
 * {@link  AddChequeInventoryService}
 */
public class AddChequeInventoryOp extends TmcOperationServicePlugIn {

    @Override
    public ITmcBizOppService getBizOppService() {
        return new AddChequeInventoryService();
    }

}
