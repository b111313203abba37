/*
 * Completes the receipt or payment bill generated from a draft trade bill after field mapping. For
 * each target it reloads the trade bill from the first source row's id and builds a "; "-joined
 * list of draft numbers. It then branches on trade type: discount, collection and interest payment
 * fill receipt bills, payoff and redeem fill payment bills, and any other type is rejected.
 * getNeedPushToCasDraft and getDraftInfo together fill the cas_draftinfo rows and the draftbill
 * multi-value field, and drafts that were split are replaced by their sub drafts. The conversion
 * option variables deposit and isfromwriteoff steer the payoff and redeem branches.
 */
package kd.tmc.cdm.opplugin.tradebill;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.botp.plugin.AbstractConvertPlugIn;
import kd.bos.entity.botp.plugin.args.AfterBuildQueryParemeterEventArgs;
import kd.bos.entity.botp.plugin.args.AfterFieldMappingEventArgs;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.cdm.common.enums.DraftTradeTypeEnum;
import kd.tmc.cdm.common.enums.DraftTranStatusEnum;
import kd.tmc.cdm.common.enums.SettleMentTypeEnum;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * 票据交易转到收、付款单的取票据明细行的来源单据，更新对方单位、银行账号、信息。
 * 
 */
public class TradeBillConvertPlugin extends AbstractConvertPlugIn {

    private static final Log log = LogFactory.getLog(TradeBillConvertPlugin.class);

    /**
     * Requests the source id field so that afterFieldMapping can read each source row's trade bill
     * primary key from the field properties.
     */
    @Override
    public void afterBuildQueryParemeter(AfterBuildQueryParemeterEventArgs e) {
        super.afterBuildQueryParemeter(e);
        //保存字段mapping
        e.addSrcField("id");
    }

    @Override
    public void afterFieldMapping(AfterFieldMappingEventArgs e) {
        log.info("TradeBillConvertPlugin is start");
        // Option variables are plain strings: deposit is compared with "true", and isfromwriteoff
        // is compared with "y".
        Map<String, String> variables = this.getOption().getVariables();
        super.afterFieldMapping(e);
        String targetEntityNumber = this.getTgtMainType().getName();
        ExtendedDataEntity[] billDataEntitys = e.getTargetExtDataEntitySet().FindByEntityKey(targetEntityNumber);
        for (ExtendedDataEntity billDataEntity : billDataEntitys) {
        	// ConvertSource lists the source rows merged into this target, but only the first
        	// row's trade bill id is used, so the whole target is filled from one trade bill.
        	List<DynamicObject> srcRows = (List<DynamicObject>) billDataEntity.getValue("ConvertSource");
            /**
             * 目标字段映射属性
             */
            Object pkValue = ((DynamicProperty) e.getFldProperties().get("id")).getValue(srcRows.get(0));
            DynamicObject tradeBill = TmcDataServiceHelper.loadSingle(pkValue, "cdm_drafttradebill");
            Object tradeType = tradeBill.get("tradetype");

            // A failed discount is a discount trade with isfaildiscount set, and it narrows the
            // draft numbers to successful entries only.
            boolean isFromFailDiscount = DraftTradeTypeEnum.DISCOUNT.getValue().equals(tradeType) && tradeBill.getBoolean("isfaildiscount");

            // Example: entries with draft numbers A1 (empty status), A2 (SUCCESS status) and A3
            // (any other status) give "A1; A2"; for a failed discount the result is only "A2".
            String settlementNum = tradeBill.getDynamicObjectCollection("entrys").stream()
                    .filter(o -> {
                        String transStatus = o.getString("transtatus");
                        if (isFromFailDiscount) {
                            return DraftTranStatusEnum.SUCCESS.getValue().equals(transStatus);
                        }
                        return EmptyUtil.isEmpty(transStatus) || DraftTranStatusEnum.SUCCESS.getValue().equals(transStatus);
                    })
                    .map(o -> o.getDynamicObject("draftbill").getString("draftbillno"))
                    .collect(Collectors.joining("; "));

            if (DraftTradeTypeEnum.DISCOUNT.getValue().equals(tradeType) || DraftTradeTypeEnum.COLLECT.getValue().equals(tradeType)
            || DraftTradeTypeEnum.PAYINTEREST.getValue().equals(tradeType)) {//贴现、托收转收款单
                DynamicObject recBill = billDataEntity.getDataEntity();
                recBill.set("settletnumber", settlementNum);
                // Interest payment trades get only the settlement number, while discount and
                // collection trades also get draft detail rows and the draftbill field.
                if(DraftTradeTypeEnum.DISCOUNT.getValue().equals(tradeType) || DraftTradeTypeEnum.COLLECT.getValue().equals(tradeType)) {
                    DynamicObjectCollection draftBills = getNeedPushToCasDraft(tradeBill, recBill);
                    recBill.set("draftbill", draftBills);
                }
            } else if (DraftTradeTypeEnum.PAYOFF.getValue().equals(tradeType)) {//到期付款转付款单
                DynamicObject payBill = billDataEntity.getDataEntity();
                //找到全部的票据 生成所有的付款单的 票据信息
                DynamicObjectCollection tradeBillEntry = tradeBill.getDynamicObjectCollection("entrys");
                // All entry drafts are loaded as cdm_draftbillf7 records, and the payer and payee
                // fields below come from the first element of the loaded array, so this branch
                // needs at least one loadable draft.
                Object[] idArr = tradeBillEntry.stream().map(o -> o.getDynamicObject("draftbill").getPkValue()).toArray();
                DynamicObject[]  draftBillF7Arr = TmcDataServiceHelper.load(idArr, EntityMetadataCache.getDataEntityType("cdm_draftbillf7"));
                DynamicObject firstDraftBill = draftBillF7Arr[0];
                DynamicObjectCollection draftBills = getNeedPushToCasDraft(tradeBill, payBill);
				payBill.set("draftbill", draftBills);
                payBill.set("settletnumber", settlementNum);

                // 付款人、账号，取票据上付款开户行、付款人账号及信息
                DynamicObject acct;
                // When the deposit option is "true", the payer account is the trade bill's deposit
                // account; otherwise it is the drawer account of the first draft. payeracctbank is
                // set even when the account is null, but payerbank is only copied when an account
                // exists.
                if (Objects.equals(String.valueOf(Boolean.TRUE), variables.get("deposit"))) {
                    acct = tradeBill.getDynamicObject("depositaccount");
                } else {
                    acct = firstDraftBill.getDynamicObject("draweraccount");
                }
                payBill.set("payeracctbank", acct);
                if (Objects.nonNull(acct)) {
                    payBill.set("payerbank", acct.get("bank"));
                }
                // The draft type's settlement type picks the payee source: BANK sets only the
                // payee name from the acceptor, BUSINESS also copies the acceptor's account and
                // bank name, and any other value uses the receiver's account and name, plus the
                // receiver bank name if present.
                String settlementType = tradeBill.getDynamicObject("drafttype").getString("settlementtype");
                if (SettleMentTypeEnum.BANK.getValue().equals(settlementType)) {
                    payBill.set("payeename", firstDraftBill.get("acceptername"));
                } else if (SettleMentTypeEnum.BUSINESS.getValue().equals(settlementType)) {
                    payBill.set("payeebanknum", firstDraftBill.get("accepteraccount"));
                    payBill.set("payeebankname", firstDraftBill.get("accepterbankname"));
                    payBill.set("payeename", firstDraftBill.get("acceptername"));
                } else {
                    payBill.set("payeebanknum", firstDraftBill.get("receiveraccount"));
                    payBill.set("payeename", firstDraftBill.get("receivername"));
                    DynamicObject recBank = firstDraftBill.getDynamicObject("receiverbank");
                    if (recBank != null) {
                        payBill.set("payeebankname", recBank.getString("name"));
                    }
                }

                // 票据保证金、扣款
                if (tradeBill.getBoolean("depositdeduct") || (tradeBill.getBoolean("deposit")
                        && (! variables.containsKey("deposit") || !Objects.equals(String.valueOf(Boolean.TRUE), variables.get("deposit"))))) {
                    // Runs when depositdeduct is set, or when deposit is set and the deposit
                    // option is not "true". Example: amount 1000, depositamount 200 and
                    // deductamount 50 give an actual payment of 750.
                    BigDecimal amount = tradeBill.getBigDecimal("amount")
                            .subtract(tradeBill.getBigDecimal("depositamount")).subtract(tradeBill.getBigDecimal("deductamount"));
                    payBill.set("actpayamt", amount);
                    // 只保留第一行分录，并用实付金额更新。
                    DynamicObjectCollection entry = payBill.getDynamicObjectCollection("entry");
                    DynamicObjectCollection entryDelete =new DynamicObjectCollection() ;
                    int entrySize=entry.size();
                    // All entry rows after the first are collected and removed in one step, and
                    // the remaining first row then gets the net amount as both its actual and
                    // payable amount.
                    if(entrySize>1){
                        for (int i=1;i<entrySize;i++){
                            entryDelete.add(entry.get(i));
                        }
                        entry.removeAll(entryDelete);
                    }
                    entry.get(0).set("e_actamt", amount);
                    entry.get(0).set("e_payableamt",amount);
                }
            } else if (DraftTradeTypeEnum.REDEEM.getValue().equals(tradeType)) {//票据赎回转付款单
                DynamicObject payBill = billDataEntity.getDataEntity();
                String payeeType = tradeBill.getString("payeetypetext");
                // Unless the payee type is "other", the endorsee becomes the payee, filling the
                // payee id, name and number; for "other", the mapped payee fields stay as they
                // are.
                if (! "other".equals(payeeType)) {
                    DynamicObject beendorsor = tradeBill.getDynamicObject("beendorsor");
                    payBill.set("itempayee", beendorsor.getPkValue());
                    payBill.set("payee", beendorsor.getPkValue());
					payBill.set("payeename", beendorsor.getString("name"));
                    payBill.set("payeenumber", beendorsor.getString("number"));
                }
				DynamicObjectCollection draftBills = getNeedPushToCasDraft(tradeBill, payBill);
                payBill.set("draftbill", draftBills);
                payBill.set("settletnumber", settlementNum);
                // A payment identifier is set only for a write-off conversion (isfromwriteoff
                // equal to "y"), using the first enabled cas_paymentidentify record with type "1";
                // if none exists, the field stays as mapped.
                if (EmptyUtil.isNoEmpty(variables) && EmptyUtil.isNoEmpty(variables.get("isfromwriteoff"))&& "y".equals(variables.get("isfromwriteoff"))){
                    //如果是票据核销转付款单自动生成一个付款标识 付款
                    QFilter payFlagFilter=new QFilter("type","=","1");
                    payFlagFilter.and(new QFilter("enable","=","1"));
                    DynamicObject[] payFlag = BusinessDataServiceHelper.load("cas_paymentidentify","type,number,name,id",new QFilter[]{payFlagFilter});
                    if(EmptyUtil.isNoEmpty(payFlag)){
                        payBill.set("paymentidentify",payFlag[0]);
                    }
                }
            } else {
                // Trade types other than discount, collection, interest payment, payoff and redeem
                // stop the conversion with a localized KDBizException that names the type.
                throw new KDBizException(String.format(ResManager.loadKDString("不支持的票据类型: %s", "TradeBillConvertPlugin_0", "tmc-cdm-opplugin"), tradeType));
            }
        }
        log.info("TradeBillConvertPlugin is end");
    }

    /**
     * Appends one cas_draftinfo row to the target for each trade entry that has not failed, and
     * returns the matching draftbill multi-value collection, which the caller assigns to the
     * target's draftbill field.
     */
    private DynamicObjectCollection getNeedPushToCasDraft(DynamicObject tradeBill, DynamicObject recBill) {
        DynamicObjectCollection tradeBillEntrys = tradeBill.getDynamicObjectCollection("entrys");
        Set<Long> idArr = new HashSet<>(16);
        // getDraftInfo fills idArr with every entry draft id plus any split sub draft ids, and
        // returns the original-to-sub id mappings, so one load call covers both kinds of draft.
        Map<Long,Long> draftAndSubDraftIdMap=getDraftInfo(tradeBillEntrys,idArr);
        DynamicObject[] draftBillF7Arr = TmcDataServiceHelper.load(idArr.toArray(new Object[]{0}), EntityMetadataCache.getDataEntityType("cdm_draftbillf7"));
        // Indexing the loaded drafts by id lets each entry pick its sub draft when its draft was
        // split, or the draft itself otherwise.
        Map<Long, DynamicObject> draftIDAndDyMap = Arrays.stream(draftBillF7Arr).collect(Collectors.toMap(draft -> draft.getLong("id"), draft -> draft));
        List<DynamicObject> correctPushDraftList = new ArrayList<>(16);
        int i = 0;
        DynamicObjectCollection cas_draftinfos = recBill.getDynamicObjectCollection("cas_draftinfo");
        for (DynamicObject tradeBillEntry : tradeBillEntrys) {
            String transtatus = tradeBillEntry.getString("transtatus");

            //失败的交易不用关联到收付款单
            if(DraftTranStatusEnum.FAILING.getValue().equals(transtatus)){
                // Skipped entries add no detail row and do not advance the index.
                continue;
            }

            DynamicObject draftBill = tradeBillEntry.getDynamicObject("draftbill");
            long draftId = draftBill.getLong("id");
            Long subDraftID = draftAndSubDraftIdMap.get(draftId);
            DynamicObject cas_draftinfo = cas_draftinfos.addNew();
            if (EmptyUtil.isNoEmpty(subDraftID)) {
                DynamicObject subDraftDy = draftIDAndDyMap.get(subDraftID);
                correctPushDraftList.add(subDraftDy);
                cas_draftinfo.set("draftbillinfo",subDraftDy);
            }else {
                DynamicObject suppDraftDy = draftIDAndDyMap.get(draftId);
                correctPushDraftList.add(suppDraftDy);
                cas_draftinfo.set("draftbillinfo",suppDraftDy);
            }

            // The counter grows only for kept entries, so srcbillindex counts from 1 among them:
            // entries [ok, failing, ok] get indexes 1 and 2.
            i++;
            // The transaction amount is the entry's billamt even when a sub draft is shown.
            cas_draftinfo.set("transamount", tradeBillEntry.getBigDecimal("billamt"));
            // Receipt bills take the draft currency in recbillcurrency, and any other bill takes
            // it in paybillcurrency; the currency always comes from the entry's own draft, not
            // from the sub draft.
            if ("cas_recbill".equals(recBill.getDynamicObjectType().getName())) {
                cas_draftinfo.set("recbillcurrency", draftBill.getDynamicObject("currency"));
            } else {
                //付款
                cas_draftinfo.set("paybillcurrency", draftBill.getDynamicObject("currency"));
            }

            cas_draftinfo.set("srcbillindex", i);
        }
        //票据明细信息是 1:N 的关系的明细集
        DynamicObject[] draftArr = correctPushDraftList.toArray(new DynamicObject[0]);
        // The same drafts, in the same order as the detail rows, become the value of the draftbill
        // multi-value field.
        return TmcDataServiceHelper.generateMultiPropValue(recBill, "draftbill", draftArr);
    }

    /**
     * Collects every entry draft id into idArr, and uses the bill log rows that the entries
     * reference to map each draft id to the sub bill it was split into.
     */
    private Map<Long,Long> getDraftInfo(DynamicObjectCollection tradeBillEntrys,Set<Long> idArr) {
        // 获取交易中涉及的票据id
        Map<Long,Long> draftAndSubDraftIdMap = new HashMap<>(16);
        Set<Long> idLogArr = new HashSet<>(16);
        for (DynamicObject tradeBillEntry : tradeBillEntrys) {
            long billLogId = tradeBillEntry.getLong("billlogid");
            // Only entries with a non-empty billlogid take part in the split lookup.
            if (EmptyUtil.isNoEmpty(billLogId)){
                idLogArr.add(billLogId);
            }
            idArr.add(tradeBillEntry.getDynamicObject("draftbill").getLong("id"));
        }
        if (EmptyUtil.isNoEmpty(idLogArr)){
            // The query asks only for log rows marked issplit, and the issplit check is applied
            // again to the returned rows.
            DynamicObjectCollection splitDraftBillLogs = QueryServiceHelper.query("cdm_draftbill_log",
                    "id,issplit,draftid,splitedsubbillid", new QFilter[]{new QFilter("id", "in",idLogArr),new QFilter("issplit","=",'1')});
            if (EmptyUtil.isNoEmpty(splitDraftBillLogs)){
                // Collectors.toMap throws IllegalStateException if two split log rows share a
                // draftid. The sub draft ids are added to idArr so the caller loads them too.
                draftAndSubDraftIdMap = splitDraftBillLogs.stream()
                        .filter(row -> row.getBoolean("issplit"))
                        .collect(Collectors.toMap(row -> row.getLong("draftid"), row -> row.getLong("splitedsubbillid")));
                Set<Long> subDraftIdSet = new HashSet<>(draftAndSubDraftIdMap.values());
                idArr.addAll(subDraftIdSet);
            }
        }
        return draftAndSubDraftIdMap;
    }
}
