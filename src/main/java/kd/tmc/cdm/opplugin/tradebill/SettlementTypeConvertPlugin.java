/*
 * Fills the settlement type on a receipt or payment bill generated from a draft trade bill. The
 * query step adds the source id so that afterFieldMapping can reload the trade bill. Discount and
 * collection trades take the trade bill's own bank account, while payoff trades take the drawer
 * account of the matching entry's payable draft. Both paths resolve that account to one enabled
 * settlement type record through the two getSettlementType overloads, which prefer the account's
 * configured list, then a default flag, then the first match.
 */
package kd.tmc.cdm.opplugin.tradebill;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.botp.plugin.AbstractConvertPlugIn;
import kd.bos.entity.botp.plugin.args.AfterBuildQueryParemeterEventArgs;
import kd.bos.entity.botp.plugin.args.AfterFieldMappingEventArgs;
import kd.bos.orm.query.QFilter;
import kd.tmc.cdm.common.enums.DraftTradeTypeEnum;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * @Description 生成收、付款单时，将结算方式从票据页签带到收、付款单单据中
 */
public class SettlementTypeConvertPlugin extends AbstractConvertPlugIn {

    /**
     * Adds the source id field to the query so that afterFieldMapping can read each source row's
     * trade bill primary key through the field properties.
     */
    @Override
    public void afterBuildQueryParemeter(AfterBuildQueryParemeterEventArgs e) {
        super.afterBuildQueryParemeter(e);
        //保存字段mapping
        e.addSrcField("id");
    }

    @Override
    public void afterFieldMapping(AfterFieldMappingEventArgs e) {

        String targetEntityNumber = this.getTgtMainType().getName();
        // Each extended entity is one generated target bill, and its ConvertSource value holds the
        // source rows merged into it; only the first row is used to find the trade bill.
        ExtendedDataEntity[] billDataEntitys = e.getTargetExtDataEntitySet().FindByEntityKey(targetEntityNumber);
        for (ExtendedDataEntity billDataEntity : billDataEntitys) {
            List<DynamicObject> srcRows = (List<DynamicObject>) billDataEntity.getValue("ConvertSource");
            /**
             * 目标字段映射属性
             */
            Object pkValue = ((DynamicProperty) e.getFldProperties().get("id")).getValue(srcRows.get(0));
            //获取票据交易
            DynamicObject tradeBill = TmcDataServiceHelper.loadSingle(pkValue, "cdm_drafttradebill");

            // A trade bill that cannot be loaded leaves this target untouched, and processing
            // moves to the next target.
            if (EmptyUtil.isEmpty(tradeBill)) {
                continue;
            }
            Object tradeType = tradeBill.get("tradetype");

            if (DraftTradeTypeEnum.DISCOUNT.getValue().equals(tradeType) || DraftTradeTypeEnum.COLLECT.getValue().equals(tradeType)) {//贴现、托收转收款单
                DynamicObject recBill = billDataEntity.getDataEntity();
                String name = recBill.getDataEntityType().getName();
                DynamicObject settletypeDy = recBill.getDynamicObject("settletype");

                // A receipt bill that already carries a settlement type keeps it.
                if(EmptyUtil.isNoEmpty(settletypeDy) && "cas_recbill".equalsIgnoreCase(name)){
                    continue;
                }

                DynamicObject bankaccountDO = tradeBill.getDynamicObject("bankaccount");
                // Without a bank account on the trade bill, the settlement type is cleared rather
                // than left as the field mapping set it.
                if (EmptyUtil.isEmpty(bankaccountDO)) {
                    recBill.set("settletype", null);
                    continue;
                }
                DynamicObject settlementTypeDO = getSettlementType(bankaccountDO, recBill);
                recBill.set("settletype", settlementTypeDO);
            } else if (DraftTradeTypeEnum.PAYOFF.getValue().equals(tradeType)) {//到期付款转付款单

                DynamicObject payBill = billDataEntity.getDataEntity();

                // The payoff branch also reads the source entry id, so only the trade bill entry
                // with that id supplies the drawer account; if no entry matches, nothing changes.
                Object entryId = ((DynamicProperty) e.getFldProperties().get("entrys.id")).getValue(srcRows.get(0));

                tradeBill.getDynamicObjectCollection("entrys").stream()
                        .filter(o -> o.get("id").equals(entryId))
                        .findFirst().ifPresent(o -> {
                            DynamicObject draftBill = TmcDataServiceHelper.loadSingle(o.getDynamicObject("draftbill").getPkValue(), "cdm_payablebill");
                            DynamicObject bankaccountDO = draftBill.getDynamicObject("draweraccount");
                            // A payment bill whose payable draft has no drawer account is left as
                            // mapped.
                            if(EmptyUtil.isEmpty(bankaccountDO)){
                                return;
                            }
                            DynamicObject settlementTypeDO = getSettlementType(bankaccountDO, payBill);

                            DynamicObject settletype = payBill.getDynamicObject("settletype");
                            // The looked-up settlement type is only written when the payment bill
                            // has none yet, so a value from field mapping wins.
                            if (EmptyUtil.isEmpty(settletype)){
                                payBill.set("settletype", settlementTypeDO);
                            }
                        });

            }
        }
    }

    /**
     * Chooses the search scope: the account's configured settlement types when that list is
     * non-empty, otherwise null, which makes the next overload search every enabled record.
     */
    private DynamicObject getSettlementType(DynamicObject bankaccountDO, DynamicObject recBill) {
        DynamicObjectCollection settlementtypes = bankaccountDO.getDynamicObjectCollection("settlementtype");
        //账户未配置结算方式时，在全部可用的结算方式中选取
        DynamicObject settlementTypeDO=null;
        if (settlementtypes.size()>0){
            settlementTypeDO =getSettlementType(settlementtypes);
        }else {
            settlementTypeDO =getSettlementType(null);
        }
        return settlementTypeDO;
    }

    private DynamicObject getSettlementType(DynamicObjectCollection settlementtypes) {
        ArrayList<QFilter> qFilters = new ArrayList<>();
        if (!EmptyUtil.isEmpty(settlementtypes)) {
            List<Long> setlIds=new ArrayList<>();
            for (DynamicObject settlementtype : settlementtypes) {
                // Each configured row is a base data row whose fbasedataid holds the settlement
                // type; its id feeds the in filter.
                setlIds.add(((DynamicObject) settlementtype.get("fbasedataid")).getLong("id"));
            }
            qFilters.add(new QFilter("id", "in", setlIds.toArray()));

        }
        // Candidates must also have settlementtype equal to "3" and enable equal to "1", whether
        // or not an id list was given; if nothing matches, the method returns null.
        qFilters.add(new QFilter("settlementtype", "=", "3"));
        qFilters.add(new QFilter("enable", "=", "1"));
        DynamicObject[] bd_settlementtypes = TmcDataServiceHelper.load("bd_settlementtype", "id,settlementtype,isdefault", qFilters.toArray(new QFilter[0]));
        //优先取默认的结算方式，没有默认则取第一个
        DynamicObject settlementTypeDO=null;
        if (bd_settlementtypes.length > 0) {
            // The loop does not stop at the first default. With results [A, B default, C default],
            // C is chosen; with [A, B, C] and no default, A is chosen.
            for (DynamicObject settlementtype : bd_settlementtypes) {
                if (settlementtype.getBoolean("isdefault")){
                    settlementTypeDO=settlementtype;
                }
            }
            if (EmptyUtil.isEmpty(settlementTypeDO)){
                settlementTypeDO=bd_settlementtypes[0];
            }

        }

        return settlementTypeDO;
    }


}
