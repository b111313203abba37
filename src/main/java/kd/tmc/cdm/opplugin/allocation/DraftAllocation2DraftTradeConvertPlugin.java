/*
 * Converts a draft allocation bill into draft trade bills, and where the allocation is an indirect
 * "allocate" deal, points each trade at the receivable bill of the same draft held by the
 * receiving company. afterFieldMapping walks every generated trade and loads its source allocation
 * once, caching it by id. It marks electronic rows whose trade amount differs from the bill
 * amount, and for single deals it swaps the rows for one matching receivable bill. Last, it copies
 * each allocation entry's draft bill log id onto the trade row with the same draft bill id.
 * isSubmitEle decides whether the electronic same-number search is tried before the search by
 * source draft.
 */
package kd.tmc.cdm.opplugin.allocation;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.botp.plugin.AbstractConvertPlugIn;
import kd.bos.entity.botp.plugin.args.AfterFieldMappingEventArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.cdm.common.enums.BillMediumEnum;
import kd.tmc.cdm.common.enums.DispatchRuleEnum;
import kd.tmc.cdm.common.enums.DraftBillStatusEnum;
import kd.tmc.cdm.common.enums.ReceivePayTypeEnum;
import kd.tmc.cdm.common.helper.RecEleDraftHelper;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * 汇票调剂单转票据交易.
 * 分单给同名票据
 */
public class DraftAllocation2DraftTradeConvertPlugin extends AbstractConvertPlugIn {

    private static final Log logger = LogFactory.getLog(DraftAllocation2DraftTradeConvertPlugin.class);

    @Override
    public void afterFieldMapping(AfterFieldMappingEventArgs e) {
        super.afterFieldMapping(e);
        String targetEntityNumber = this.getTgtMainType().getName();
        // Only target entities of the target main type are processed; each one is a trade bill
        // produced from one allocation.
        ExtendedDataEntity[] billDataEntities = e.getTargetExtDataEntitySet().FindByEntityKey(targetEntityNumber);

        // Both options default to false when not supplied, and here they are only written to the
        // log.
        boolean autoallocation = Boolean.parseBoolean(getOption().getVariableValue("autoallocation", "false"));
        boolean isfromcas = Boolean.parseBoolean(getOption().getVariableValue("isfromcas", "false"));
        logger.info("isSubmitEle and autoallocation is:" + autoallocation + ",isfromcas:" + isfromcas);
        // Allocations already loaded in this conversion are reused, so several trades from one
        // allocation cost a single load. billIdAndLogIdMap collects draft id to log id across all
        // allocations, and a repeated draft id keeps the last log id.
        Map<Long, DynamicObject> sourceAllocDyMap = new HashMap<>(16);
        DynamicObject draftAllocation = null;
        Map<Long, Long> billIdAndLogIdMap = new HashMap<>(8);
        for (ExtendedDataEntity billDataEntity : billDataEntities) {
            List<DynamicObject> srcData = (List<DynamicObject>) billDataEntity.getValue("ConvertSource");
            // The source allocation id is read from the first ConvertSource row, because every row
            // of one trade comes from the same allocation.
            Object id = ((DynamicProperty) e.getFldProperties().get("id")).getValue(srcData.get(0));
            DynamicObject allocDy = sourceAllocDyMap.get((Long) id);

            if (EmptyUtil.isNoEmpty(allocDy)){
                draftAllocation = allocDy;
            }else{
                draftAllocation = BusinessDataServiceHelper.loadSingle(id, "cdm_draftallocation");
                sourceAllocDyMap.put(draftAllocation.getLong("id"), draftAllocation);
                DynamicObjectCollection allocEntrys = draftAllocation.getDynamicObjectCollection("entryentity");
                for (DynamicObject allocEntry : allocEntrys) {
                    long draftId = allocEntry.getDynamicObject("e_draftbill").getLong("id");
                    long billLogId = allocEntry.getLong("draftbilllogid");
                    billIdAndLogIdMap.put(draftId, billLogId);
                }
                logger.info("billIdAndLogIdMap is:" + billIdAndLogIdMap.size());
            }

            String dispatchRule = draftAllocation.getString("dispatchrule");
            DynamicObject draftTrade = billDataEntity.getDataEntity();
            // 票据交易实例 -- 属性 -- 交易实体 -- draftbill -- 票据
            DynamicObject draftBill = draftTrade.getDynamicObjectCollection("entrys").get(0).getDynamicObject("draftbill");
            DynamicObjectCollection entrys = draftTrade.getDynamicObjectCollection("entrys");
            DynamicObject drafttype = draftTrade.getDynamicObject("drafttype");
            if (EmptyUtil.isNoEmpty(entrys)&&entrys.size()>0){
                for (DynamicObject entry : entrys) {
                    BigDecimal billamt = entry.getBigDecimal("billamt");
                    BigDecimal billamountavailable = entry.getDynamicObject("draftbill").getBigDecimal("amount");
                    // This only applies to electronic drafts, and only when both amounts are
                    // present. compareTo ignores scale, so 100.00 against 100 counts as equal,
                    // while 60 against 100 sets isneedsplit. Rows with equal amounts are never
                    // reset to false.
                    if (drafttype != null && BillMediumEnum.ELECTRIC.getValue().equals(drafttype.getString("billmedium"))
                            && billamt != null && billamountavailable != null) {

                        if (billamt.compareTo(billamountavailable) != 0) {
                            entry.set("isneedsplit", true);
                        }
                    }
                }
            }

            DynamicObjectCollection entry = draftTrade.getDynamicObjectCollection("entrys");
            Optional<DynamicObject> first = entry.stream().map(row -> row.getDynamicObject("draftbill")).findFirst();
            String bizType = draftAllocation.getString("biztype");
            // The receivable-bill swap runs only when the dispatch rule is INDIRECT and the
            // business type is exactly "allocate".
            boolean isSingleDeal = DispatchRuleEnum.INDIRECT.getValue().equals(dispatchRule)
                && "allocate".equals(bizType);
            if (first.isPresent()&&isSingleDeal){
                // 这里是为了自动找到同名票据并且可以生成交易
                // 1.分单的场景
                // 2.电票的场景
                // 3.生成交易需要票据同名
                // 4.这里是汇票调剂[单据]转化过来的票据交易
                DynamicObjectCollection receivableBills = null;
                DynamicObject entryDraftBill = first.get();
                // 首先判断是否为电子汇票,并且是否提交过电子票据
                if (isSubmitEle(entryDraftBill)) {
                    // The search amount is the trade amount of the first row, so a split of 60 out
                    // of a 100 draft looks for a receivable bill of 60.
                    BigDecimal billamt = entry.get(0).getBigDecimal("billamt");
                    String draftBillNo = draftBill.getString("draftbillno");
                    boolean issplit = draftBill.getBoolean("issplit");
                    QFilter draftBillNoFilter = new QFilter("draftbillno", "=", draftBillNo);
                    QFilter amountFilter = new QFilter("amount", "=", billamt);
                    QFilter draftrptypeFilter = new QFilter("rptype", "=", ReceivePayTypeEnum.RECEIVEBILL.getValue());
                    QFilter draftBillStatusFilter = new QFilter("draftbillstatus", "=", DraftBillStatusEnum.REGISTERED.getValue());
                    QFilter companyFilter = new QFilter("company", "=", draftAllocation.getDynamicObject("incompany").getPkValue());
                    // The candidate must have the same draft number, be registered, belong to the
                    // allocation's receiving company, be of the receive-bill type, and have an
                    // equal amount.
                    QFilter qFilterAll = draftBillNoFilter.and(draftBillStatusFilter).and(companyFilter).and(draftrptypeFilter).and(amountFilter);
                    logger.info("isSubmitEle and issplit is:" + issplit);
                    // For a split draft, the number alone is not unique, so the sub-bill range
                    // must match as well.
                    if (issplit) {
                        String subbillrange = draftBill.getString("subbillrange");
                        QFilter issplitFilter = new QFilter("subbillrange", "=", subbillrange);
                        qFilterAll = qFilterAll.and(issplitFilter);
                    }
                    // 电子+收票方+同名+金额--查找应收票据
                    receivableBills = QueryServiceHelper.query("cdm_receivablebill","id",qFilterAll.toArray());
                }

                // 找不到同名票据
                if (EmptyUtil.isEmpty(receivableBills)){
                    logger.info("receivableBills is null");
                    // 通过来源单据查找应收票据
                    receivableBills = QueryServiceHelper.query("cdm_receivablebill","id",new QFilter("sourcedraft", "=", first.get().getPkValue()).toArray());
                }
                if (null != receivableBills && receivableBills.size() > 0){
                    logger.info("cdm_draftallocation.entrys will be Clear.");
                    // 找到了，清理entry分录，添加一条分录数据并填充交易票据为找到的应收票据
                    try {
                        entry.stream().map(row -> row.getDynamicObject("draftbill"))
                            .filter(Objects::nonNull)
                            .forEach(o -> logger.info(String.join(" , ", o.getPkValue().toString(), o.getString("draftbillno"))));
                    }catch (Exception e1){
                        logger.error("alloc to tradeBill has error", e1);
                    }
                    // All original rows are dropped and replaced by one row that holds the first
                    // receivable bill found. Its available amount is used as the trade amount,
                    // which overrides the amount from field mapping.
                    entry.clear();
                    DynamicObject row = entry.addNew();
                    logger.info("alloc will change bill:"+receivableBills.get(0).getLong("id"));
                    DynamicObject draftBillDy = BusinessDataServiceHelper.loadSingle(receivableBills.get(0).getLong("id"), "cdm_receivablebill");
                    row.set("draftbill", draftBillDy);
                    row.set("billamt", draftBillDy.getBigDecimal("availableamount"));
                }
            }
            // This runs after any replacement, so a swapped row is looked up by the receivable
            // bill's id. It gets a log id only if that id appears among the allocation entries'
            // draft bills.
            DynamicObjectCollection tradeBillEntrys = draftTrade.getDynamicObjectCollection("entrys");
            for (DynamicObject tradeBillEntry : tradeBillEntrys) {
                long draftBillId = tradeBillEntry.getDynamicObject("draftbill").getLong("id");
                logger.info("draftBillId is:" +draftBillId );
                Long billLogId = billIdAndLogIdMap.get(draftBillId);
                if (EmptyUtil.isNoEmpty(billLogId)){
                    tradeBillEntry.set("billlogid", billLogId);
                }
            }
        }
    }

    /**
     * 是否提交电票服务平台.
     *
     * @return boolean
     */
    protected boolean isSubmitEle(DynamicObject draftBill) {
        DynamicObject draftBillType = draftBill.getDynamicObject("draftbilltype");
        // 重新加载 票据类型
        draftBillType = TmcDataServiceHelper.loadSingle(draftBillType.getPkValue(), "cdm_billtype");
        String billMedium = draftBillType.getString("billmedium");
        logger.info("billMedium:"+ billMedium);
        // Both conditions must hold: the bill type is electronic, and the draft's company passes
        // RecEleDraftHelper.isElectronicbill.
        return Objects.equals(billMedium, BillMediumEnum.ELECTRIC.getValue()) && RecEleDraftHelper.isElectronicbill(draftBill.getDynamicObject("company").getPkValue());
    }

}
