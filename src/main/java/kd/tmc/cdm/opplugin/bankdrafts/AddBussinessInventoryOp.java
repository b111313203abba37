/*
 * Operation plugin for bank drafts that runs the add-business-inventory operation by handing all
 * work to AddBussinessInventoryService.
 */
package kd.tmc.cdm.opplugin.bankdrafts;

import kd.tmc.cdm.business.opservice.bankdrafts.AddBussinessInventoryService;
import kd.tmc.fbp.business.opservice.ITmcBizOppService;
import kd.tmc.fbp.opplugin.TmcOperationServicePlugIn;

/**
 * <p> 银行汇票-增加业务库存.
 * {@link AddBussinessInventoryService}
 */
public class AddBussinessInventoryOp extends TmcOperationServicePlugIn {

    @Override
    public ITmcBizOppService getBizOppService() {
        return new AddBussinessInventoryService();
    }
}
