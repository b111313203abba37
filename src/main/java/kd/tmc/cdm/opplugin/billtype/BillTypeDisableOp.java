/*
 * Operation plugin that writes the AUDIT status value into the status field of every entity
 * processed. The status field is added to the loaded keys first, so beginOperationTransaction can
 * set it inside the transaction.
 */
package kd.tmc.cdm.opplugin.billtype;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.opplugin.TmcOperationServicePlugIn;

/**
 * @Description 单据类型禁用操作插件
 */
public class BillTypeDisableOp extends TmcOperationServicePlugIn {

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        super.onPreparePropertys(e);
        List<String> lst = e.getFieldKeys();
        // Without this key, status would not be loaded onto the entities that are written below.
        lst.add("status");
    }


    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        for(DynamicObject data:e.getDataEntities()){
            data.set("status", BillStatusEnum.AUDIT.getValue());
        }
    }

}
