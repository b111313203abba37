/*
 * Checks that an audited trade bill of a type with a cashier bill does not have that bill yet.
 */
package kd.tmc.cdm.business.validate.tradebill;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.cdm.business.opservice.tradebill.TradeSuppleCasBillService;
import kd.tmc.cdm.common.enums.BillStatusEnum;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;

/**
 * 票据业务处理单补充生成出纳单据校验
 */
public class TradeSuppleCasBillValidator extends AbstractTmcBizOppValidator {

    @Override
    public void validate() {
        for (ExtendedDataEntity dataEntity : getDataEntities()) {
            DynamicObject bill = dataEntity.getDataEntity();
            // The cashier entity is looked up first through the same mapping
            // TradeSuppleCasBillService pushes with. It is null for trade types that have no
            // cashier bill.
            String casBillEntity = TradeSuppleCasBillService.getCasBillEntity(bill.getString("tradetype"));
            // The status is tested before the trade type, so a bill that is not audited gets only
            // this message.
            if (!BillStatusEnum.AUDIT.getValue().equals(bill.getString("billstatus"))) {
                addErrorMessage(dataEntity, ResManager.loadKDString("只有已审核的单据才能补充生成出纳单据。",
                        "TradeSuppleCasBillValidator_0", "tmc-cdm-business"));
            } else if (casBillEntity == null) {
                // A null mapping means this type has no cashier bill. For example, "endorse" or
                // "pledge" lands here.
                addErrorMessage(dataEntity, ResManager.loadKDString("该业务类型不生成出纳单据。",
                        "TradeSuppleCasBillValidator_1", "tmc-cdm-business"));
            } else if (!QueryServiceHelper.query(casBillEntity, "id",
                    new QFilter[]{new QFilter("sourcebillid", "=", bill.getPkValue())}).isEmpty()) {
                // Any row of the mapped entity whose sourcebillid is this bill's key means the
                // cashier bill exists. For example, "discount" queries cas_recbill and "payoff"
                // queries cas_paybill.
                addErrorMessage(dataEntity, ResManager.loadKDString("单据已生成出纳单据，无须补充。",
                        "TradeSuppleCasBillValidator_2", "tmc-cdm-business"));
            }
        }
    }
}
