/*
 * Adds the draft rows of bank draft bills to the draft inventory: each bankdraftentry row that the
 * inventory does not yet hold (same draft number, sub-bill range and company) becomes a registered
 * receivable draft for a "rec" bill, or a payable draft otherwise.
 */
package kd.tmc.cdm.business.opservice.bankdrafts;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.cdm.common.enums.BillStatusEnum;
import kd.tmc.cdm.common.enums.DraftBillStatusEnum;
import kd.tmc.cdm.common.enums.ReceivePayTypeEnum;
import kd.tmc.fbp.business.opservice.ITmcBizOppService;

/**
 * 银行汇票-增加业务库存服务
 */
public class AddBussinessInventoryService implements ITmcBizOppService {

    /**
     * Compared with biztype both in process and in getInventoryEntity, so the chosen inventory
     * entity and the rptype written on each new draft follow the same test.
     */
    private static final String REC = "rec";

    @Override
    public void process(DynamicObject[] dataEntities) {
        for (DynamicObject bill : dataEntities) {
            // The entity comes from the overridable hook, so a subclass redirects both the
            // duplicate query and the new records. For example, the cheque subclass always answers
            // cdm_cheque.
            String entity = getInventoryEntity(bill);
            boolean isRec = REC.equals(bill.getString("biztype"));
            DynamicObject company = bill.getDynamicObject("org");
            for (DynamicObject row : bill.getDynamicObjectCollection("bankdraftentry")) {
                // 票据号码、子票区间、资金组织相同的票据已在库存中
                QFilter filter = new QFilter("draftbillno", "=", row.getString("e_draftbillno"))
                        .and(new QFilter("subbillrange", "=", row.getString("e_subbillrange")))
                        .and(new QFilter("company", "=", company.getPkValue()));
                // Any row already matching number, range and company is skipped. Each new draft is
                // saved at once below, so a second row of the same bill with the same number and
                // range finds the first and is not added twice.
                if (!QueryServiceHelper.query(entity, "id", filter.toArray()).isEmpty()) {
                    continue;
                }
                DynamicObject draft = BusinessDataServiceHelper.newDynamicObject(entity);
                draft.set("draftbillno", row.getString("e_draftbillno"));
                draft.set("amount", row.getBigDecimal("e_draftamount"));
                // The available amount starts equal to the full amount. For example, e_draftamount
                // 5000 gives amount 5000 and availableamount 5000.
                draft.set("availableamount", row.getBigDecimal("e_draftamount"));
                draft.set("issplit", row.getBoolean("e_issplit"));
                draft.set("subbillrange", row.getString("e_subbillrange"));
                draft.set("company", company);
                draft.set("currency", bill.getDynamicObject("billcurrency"));
                // rptype follows biztype, not the entity. Under the cheque subclass the entity is
                // always cdm_cheque, yet rptype is still receivebill for "rec" bills and paybill
                // otherwise.
                draft.set("rptype", isRec ? ReceivePayTypeEnum.RECEIVEBILL.getValue() : ReceivePayTypeEnum.PAYBILL.getValue());
                // New drafts enter as registered ("registered"), which GuaranteeSaveValidator
                // requires, with bill status saved ("A").
                draft.set("draftbillstatus", DraftBillStatusEnum.REGISTERED.getValue());
                draft.set("billstatus", BillStatusEnum.SAVE.getValue());
                // The draft is saved one at a time inside the row loop so that the duplicate query
                // for the next row can see it.
                SaveServiceHelper.save(new DynamicObject[]{draft});
            }
        }
    }

    /**
     * 库存实体：收票为应收票据，否则为应付票据
     */
    protected String getInventoryEntity(DynamicObject bill) {
        // Any biztype other than "rec", including null, selects the payable entity, since
        // REC.equals(null) is false.
        return REC.equals(bill.getString("biztype")) ? "cdm_receivablebill" : "cdm_payablebill";
    }
}
