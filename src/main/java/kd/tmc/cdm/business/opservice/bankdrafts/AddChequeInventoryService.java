/*
 * Adds the draft rows of bank draft bills to the cheque inventory, as the business inventory does.
 */
package kd.tmc.cdm.business.opservice.bankdrafts;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 银行汇票-增加支票库存服务
 */
public class AddChequeInventoryService extends AddBussinessInventoryService {

    @Override
    protected String getInventoryEntity(DynamicObject bill) {
        return "cdm_cheque";
    }
}
