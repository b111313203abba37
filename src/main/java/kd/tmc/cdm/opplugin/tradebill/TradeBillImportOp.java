/*
 * Validates rows of a trade bill import before they are saved, and only when the import type
 * option is "new". Each row's entries name stored draft bills by bill number; these are fetched in
 * one query, then checked in turn for audit status, fund organization and draft number, for a
 * draft status that suits the trade type, and for customer or supplier permission on endorse and
 * pledge rows. The checks must run in this order: the first builds the number-to-record map the
 * next two read, and the second writes each draft's id back into the row. Any exception fails only
 * its own row, which is logged at the row's start index and removed from the list in place, so the
 * remaining rows still go on to be saved.
 */
package kd.tmc.cdm.opplugin.tradebill;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.plugin.ImportLogger;
import kd.bos.exception.KDBizException;
import kd.bos.form.plugin.impt.BatchImportPlugin;
import kd.bos.form.plugin.impt.ImportBillData;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.cdm.common.enums.BillStatusEnum;
import kd.tmc.cdm.common.enums.DraftBillStatusEnum;
import kd.tmc.cdm.common.enums.DraftTradeTypeEnum;
import kd.tmc.cdm.common.helper.BaseDataHelper;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * @Description 票据业务处理单导入插件
 */
public class TradeBillImportOp extends BatchImportPlugin {

    /**
     * Traces the stages of beforeSave in the server log; validation failures go to the
     * ImportLogger instead.
     */
    private static Log LOGGERTOOL = LogFactory.getLog(TradeBillImportOp.class);

    /**
     * Value of the importtype option that turns on validation in dealData; any other value leaves
     * every row unchecked.
     */
    private static final String NEW = "new";

    private static final String OVERRIDE = "override";

    private static final String OVERRIDE_NEW = "overridenew";

    /**
     * Returned by getBatchImportSize as the number of rows per import batch.
     */
    private static final int MAX_IMPORT_SIZE = 10000000;

    /**
     * Key under which the import options carry the import type read in dealData.
     */
    private static final String IMPORT_TYPE = "importtype";

    private static final String KEY_FIELDS = "KeyFields";

    /**
     * 需校验客户或供应商权限的业务类型
     */
    private static final Set<String> checkTradeTypes = Stream.of(DraftTradeTypeEnum.ENDORSE.getValue(),DraftTradeTypeEnum.PLEDGE.getValue()).collect(Collectors.toSet());
    /**
     * 要求票据状态为已登记的业务类型
     */
    private static final Set<String> registeredTradeTypes = Stream.of(DraftTradeTypeEnum.ENDORSE.getValue(),DraftTradeTypeEnum.COLLECT.getValue(),DraftTradeTypeEnum.DISCOUNT.getValue(),DraftTradeTypeEnum.PLEDGE.getValue(),DraftTradeTypeEnum.TRUSTEESHIP.getValue(),DraftTradeTypeEnum.PAYOFF.getValue()).collect(Collectors.toSet());

    @Override
    protected int getBatchImportSize() {
        return MAX_IMPORT_SIZE;
    }

    /**
     * Lets the base class prepare the rows first, then removes every row that fails validation
     * from billdatas before they are saved.
     */
    @Override
    protected void beforeSave(List<ImportBillData> billdatas, ImportLogger logger) {

        LOGGERTOOL.info("super.beforeSave >>> start...");
        super.beforeSave(billdatas, logger);
        LOGGERTOOL.info("super.beforeSave >>> end...");

        // ctx is inherited from the base plugin; its options carry the importtype chosen for this
        // import.
        Map<String, Object> options = ctx.getOption();
        //处理导入的数据
        dealData(billdatas, logger, options);

        LOGGERTOOL.info("beforeSave >>> end...");
    }

    /**
     * Does nothing for an empty list; String.valueOf turns a missing option into "null", which
     * never equals "new", so the rows are then left unchecked.
     */
    private void dealData(List<ImportBillData> billdatas, ImportLogger logger, Map<String, Object> options) {
        Object importType = options.get(IMPORT_TYPE);
        LOGGERTOOL.info("dealData >>> importType is:" + importType + ",billdatas.size is:" + billdatas.size());
        if (EmptyUtil.isNoEmpty(billdatas)) {
            //新增导入
            if (NEW.equals(String.valueOf(importType))){
                handleAddData(billdatas, logger);
                LOGGERTOOL.info("handleAddData >>> end...");
            }
        }
    }

    private List<ImportBillData> handleAddData(List<ImportBillData> billdatas, ImportLogger logger) {
        LOGGERTOOL.info("handleAddData >>> checkParams start...");
        return checkParams(billdatas, logger);
    }

    /**
     * Iterates with an explicit Iterator so that a failing row can be removed during the loop;
     * removing through the list itself would make the next it.next() throw
     * ConcurrentModificationException.
     */
    private List<ImportBillData> checkParams(List<ImportBillData> billdatas, ImportLogger logger) {

        Iterator<ImportBillData> it = billdatas.iterator();
        while (it.hasNext()) {
            String errorMessage = null;
            ImportBillData rowData = it.next();
            JSONObject data = rowData.getData();
            try {
                //校验并查询所选的票据
                Map<String, DynamicObject> numberAndDraftDyMap = checkDraftBillNumber(data);
                //判断票据的单据状态、资金组织和票据号码
                checkDraftBillStatus(data, numberAndDraftDyMap);
                //判断票据状态是否符合业务类型
                checkDraftStatus(data, numberAndDraftDyMap);
                //判断权限
                checkOrgAuthCustomerOrSupply(data);
            }catch (Exception exc){
                // A row stops at its first failing check; the exception's message, or the
                // exception itself when it has none, becomes the row's error text.
                errorMessage = StringUtils.isNotEmpty(exc.getMessage()) ? exc.getMessage() : exc.toString();
            }finally {
                if (StringUtils.isNotEmpty(errorMessage)){
                    logger.log(rowData.getStartIndex(), errorMessage).fail();
                    it.remove();
                }
            }
        }
        return billdatas;
    }

    /**
     * Resolves the company id by looking up bos_org by the row's company number and taking the
     * first match, then, for endorse and pledge rows only, checks the counterparty's permission
     * against that company. The counterparty is checked only when its type field is bd_customer or
     * bd_supplier and the counterparty object is present; any other type skips the check.
     */
    private void checkOrgAuthCustomerOrSupply(JSONObject data) {
        String tradeType = data.getString("tradetype");
        String companyNumber = data.getJSONObject("company").getString("number");
        DynamicObjectCollection queryComapnyData = QueryServiceHelper.query("bos_org", "id", new QFilter[]{new QFilter("number", "=", companyNumber)});
        long companyId = queryComapnyData.get(0).getLong("id");
        Long baseDataId = 0L;
        JSONObject baseData = null;
        String dealType = "";
        if (checkTradeTypes.contains(tradeType)){
            switch (tradeType){
                case "endorse":
                    // The type text doubles as the entity name that getDataId queries, for example
                    // bd_supplier.
                    dealType = data.getString("payeetypetext");
                    if (dealType.equals("bd_customer") || dealType.equals("bd_supplier")){
                        baseData = data.getJSONObject("beendorsor");
                        if (baseData != null) {
                            baseDataId = this.getDataId(baseData, dealType);
                            // "Endorse" and "Pledge" are passed as the operation names for the
                            // permission check.
                            BaseDataHelper.checkCustomerOrSupplyAuth("Endorse", dealType, baseDataId, companyId);
                        }
                    }
                    break;
                case "pledge":
                    dealType = data.getString("pledgeetype");
                    if (dealType.equals("bd_customer") || dealType.equals("bd_supplier")){
                        baseData = data.getJSONObject("pledgeebase");
                        if (baseData != null) {
                            baseDataId = this.getDataId(baseData, dealType);
                            BaseDataHelper.checkCustomerOrSupplyAuth("Pledge", dealType, baseDataId, companyId);
                        }
                    }
                    break;
                    default:
            }
        }
 
    }

    /**
     * Looks up the entity named by dealType by number and returns the id of the first record
     * found.
     */
    private Long getDataId(JSONObject baseData, String dealType) {
        String number = baseData.getString("number");
        DynamicObjectCollection queryData = QueryServiceHelper.query(dealType, "id", new QFilter[]{new QFilter("number", "=", number)});
        return queryData.get(0).getLong("id");
    }

    /**
     * 判断票据是否存在 <br/>
     * @param data
     * @return map
     */
    private Map<String, DynamicObject> checkDraftBillNumber(JSONObject data) {
        // Keyed by the draft bill's billno; if the query finds nothing it stays empty, so every
        // entry fails the existence check below.
        Map<String, DynamicObject> draftNumberAndDyMap = new HashMap<>(16);

        JSONArray entrys = data.getJSONArray("entrys");
        Set<String> draftbillNumberSet = new HashSet<>(8);

        // First pass gathers distinct non-empty bill numbers so that a single query serves all
        // entries; a number repeated across entries is queried once.
        for (int i = 0; i < entrys.size(); i++) {
            JSONObject entry = entrys.getJSONObject(i);
            boolean isExsitBillno = entry.containsKey("billnofield");
            //先收集所有的票据单据编号
            if (isExsitBillno && EmptyUtil.isNoEmpty(entry.getString("billnofield"))){
                draftbillNumberSet.add(entry.getString("billnofield"));
            }
        }

        // Fetches, in one query, every field the later checks read: billstatus, company number and
        // name, draftbillno, draftbillstatus and rptype.
        DynamicObjectCollection draftBillDyArr = QueryServiceHelper.query("cdm_draftbillf7", "id,billno,draftbillno,billstatus,subbillrange,issplit,company,company.name as companyname,company.number as companynumber,rptype,draftbillstatus,draftbilltype", new QFilter[]{new QFilter("billno", "in", draftbillNumberSet)});
        if (EmptyUtil.isNoEmpty(draftBillDyArr)){
            // Collectors.toMap throws IllegalStateException if two records share a billno, and
            // checkParams then records that as the row's failure.
            draftNumberAndDyMap = draftBillDyArr.stream().collect(Collectors.toMap(e -> e.getString("billno"), e -> e));
        }

        //校验数据
        for (int i = 0; i < entrys.size(); i++) {
            JSONObject entry = entrys.getJSONObject(i);
            // The draft number typed in the file is read here only to name the bill in the error
            // messages.
            final JSONObject draftbill =  (JSONObject)entry.get("draftbill");
            boolean isExsitBillno = entry.containsKey("billnofield");
            String draftBillNo = draftbill.getString("draftbillno");
            //不存在票据编号
            if (!isExsitBillno || EmptyUtil.isEmpty(entry.getString("billnofield"))){
                throw new KDBizException(ResManager.loadKDString("票据“%s”请填写已选票据分录的票据单据编号。", "TradeBillImportOp_3", "tmc-cdm-common", new Object[]{draftBillNo}));
            }
            //存在票据编号，但是不存在的票据库中
            if (!draftNumberAndDyMap.containsKey(entry.getString("billnofield"))){
                throw new KDBizException(ResManager.loadKDString("票据“%1$s”的单据编号“%2$s”在票据库中不存在，请核对。",
                        "TradeBillImportOp_4", "tmc-cdm-common", new Object[]{draftBillNo,entry.getString("billnofield")}));
            }
        }

        // Handed on to checkDraftBillStatus and checkDraftStatus, which therefore never miss an
        // entry's record.
        return draftNumberAndDyMap;
    }

    /**
     * 校验票据的单据状态须为已审核，资金组织和票据号码须与导入数据一致，并回填票据id<br/>
     * @param data
     * @param numberAndDraftDyMap
     */
    private void checkDraftBillStatus(JSONObject data, Map<String, DynamicObject> numberAndDraftDyMap) {
        // For each entry, the stored draft must be audited, belong to the row's fund organization
        // and carry the same draft number as the file; the stored id is then written back into the
        // entry's draftbill object.
        JSONArray entrys = data.getJSONArray("entrys");
        String companyNumber = data.getJSONObject("company").getString("number");
        String companyName = data.getJSONObject("company").getString("name");
        for (int i = 0; i < entrys.size(); i++) {
            JSONObject entry = entrys.getJSONObject(i);
            final JSONObject draftbillJson =  (JSONObject)entry.get("draftbill");
            String draftBillNo = draftbillJson.getString("draftbillno");
            String draftBillno = entry.getString("billnofield");
            // Always present, because checkDraftBillNumber has already thrown for any entry whose
            // number is missing from the map.
            final DynamicObject draftBill = numberAndDraftDyMap.get(draftBillno);
            String billStatus = draftBill.getString("billstatus");
            String draftBillnoDb = draftBill.getString("draftbillno");
            if (!EmptyUtil.equals(billStatus, BillStatusEnum.AUDIT.getValue())){
                throw new KDBizException(ResManager.loadKDString("票据“%s”的单据状态须为“已审核”。", "TradeBillImportOp_0", "tmc-cdm-common", new Object[]{draftBillno}));
            }
            //获取票据、跟后续的单据 进行比较 资金组织和票据号码
            String name = draftBill.getString("companyname");
            String number = draftBill.getString("companynumber");
            // The organization number takes precedence and the name is compared only when the
            // number is empty. For example, row number "C01" against stored "C02" fails, while an
            // empty number and an empty name skip the check.
            if (EmptyUtil.isNoEmpty(companyNumber)){
                if (!companyNumber.equals(number)){
                    throw new KDBizException(ResManager.loadKDString("票据“%s”的资金组织与业务处理单的资金组织不一致。", "TradeBillImportOp_5", "tmc-cdm-common", new Object[]{draftBillno}));
                }
            }else{
                if (EmptyUtil.isNoEmpty(companyName) && !companyName.equals(name)){
                    throw new KDBizException(ResManager.loadKDString("票据“%s”的资金组织与业务处理单的资金组织不一致。", "TradeBillImportOp_5", "tmc-cdm-common", new Object[]{draftBillno}));
                }
            }
            // Exact, case-sensitive match between the draft number in the file and the stored one.
            if (!draftBillNo.equals(draftBillnoDb)){
                throw new KDBizException(ResManager.loadKDString("票据“%s”的票据号码和导入文件的票据号码不一致。", "TradeBillImportOp_6", "tmc-cdm-common", new Object[]{draftBillno}));
            }
            // Writes the stored id into the row's draftbill object so that the saved entry points
            // at that record; entries already written keep their id even if a later entry in the
            // same row fails.
            draftbillJson.put("id", draftBill.getLong("id"));
        }
    }

    /**
     * Enforces the draft status each trade type requires. The registeredTradeTypes need
     * registered; payinterest and refund need endorsed for a receivebill and registered for a
     * paybill, with any other rptype left unchecked; rlspledge needs pledged; retrieve needs
     * collocated; any other trade type passes.
     */
    private void checkDraftStatus(JSONObject data, Map<String, DynamicObject> numberAndDraftDyMap) {
        String tradeType = data.getString("tradetype");
        JSONArray entrys = data.getJSONArray("entrys");
        for (int i = 0; i < entrys.size(); i++) {
            JSONObject entry = entrys.getJSONObject(i);
            String draftBillNo = ((JSONObject) entry.get("draftbill")).getString("draftbillno");
            String draftBillno = entry.getString("billnofield");
            final DynamicObject draftBill = numberAndDraftDyMap.get(draftBillno);
            String draftBillStatusDB = draftBill.getString("draftbillstatus");
            String rpType = draftBill.getString("rptype");
            // Display names for the trade type and statuses are resolved here only for the error
            // message.
            String tradeName = DraftTradeTypeEnum.getName(tradeType);
            String draftBillStatusStr = DraftBillStatusEnum.getName(draftBillStatusDB);
            //这些业务类型要求票据为已登记状态
            if(registeredTradeTypes.contains(tradeType)){
                if(!"registered".equalsIgnoreCase(draftBillStatusDB)){
                    String needDraftBillStatusStr = DraftBillStatusEnum.getName("registered");
                    throw new KDBizException(ResManager.loadKDString("导入业务处理为“%1$s”的单据，票据“%2$s”的票据状态为“%3$s”，须为“%4$s”状态。",
                            "TradeBillImportOp_2", "tmc-cdm-common", new Object[]{tradeName,draftBillNo,draftBillStatusStr,needDraftBillStatusStr}));
                }
            }
            //付息
            if("payinterest".equalsIgnoreCase(tradeType)){
                // For example, a payinterest row on a receivebill whose draft is registered fails,
                // because it must be endorsed.
                if("receivebill".equalsIgnoreCase(rpType)){
                    if(!"endorsed".equalsIgnoreCase(draftBillStatusDB)){
                        String needDraftBillStatusStr = DraftBillStatusEnum.getName("endorsed");
                        throw new KDBizException(ResManager.loadKDString("导入业务处理为“%1$s”的单据，票据“%2$s”的票据状态为“%3$s”，须为“%4$s”状态。",
                                "TradeBillImportOp_2", "tmc-cdm-common", new Object[]{tradeName,draftBillNo,draftBillStatusStr,needDraftBillStatusStr}));
                    }
                }
                if("paybill".equalsIgnoreCase(rpType)){
                    if(!"registered".equalsIgnoreCase(draftBillStatusDB)){
                        String needDraftBillStatusStr = DraftBillStatusEnum.getName("registered");
                        throw new KDBizException(ResManager.loadKDString("导入业务处理为“%1$s”的单据，票据“%2$s”的票据状态为“%3$s”，须为“%4$s”状态。",
                                "TradeBillImportOp_2", "tmc-cdm-common", new Object[]{tradeName,draftBillNo,draftBillStatusStr,needDraftBillStatusStr}));
                    }
                }
            }
            //解除质押
            if("rlspledge".equalsIgnoreCase(tradeType) && !"pledged".equalsIgnoreCase(draftBillStatusDB) ){
                String needDraftBillStatusStr = DraftBillStatusEnum.getName("pledged");
                throw new KDBizException(ResManager.loadKDString("导入业务处理为“%1$s”的单据，票据“%2$s”的票据状态为“%3$s”，须为“%4$s”状态。",
                        "TradeBillImportOp_2", "tmc-cdm-common", new Object[]{tradeName,draftBillNo,draftBillStatusStr,needDraftBillStatusStr}));
            }
            //收回
            if("retrieve".equalsIgnoreCase(tradeType) && !"collocated".equalsIgnoreCase(draftBillStatusDB) ){
                String needDraftBillStatusStr = DraftBillStatusEnum.getName("collocated");
                throw new KDBizException(ResManager.loadKDString("导入业务处理为“%1$s”的单据，票据“%2$s”的票据状态为“%3$s”，须为“%4$s”状态。",
                        "TradeBillImportOp_2", "tmc-cdm-common", new Object[]{tradeName,draftBillNo,draftBillStatusStr,needDraftBillStatusStr}));
            }
            //退款
            if("refund".equalsIgnoreCase(tradeType)){
                if("receivebill".equalsIgnoreCase(rpType)){
                    if(!"endorsed".equalsIgnoreCase(draftBillStatusDB)){
                        String needDraftBillStatusStr = DraftBillStatusEnum.getName("endorsed");
                        throw new KDBizException(ResManager.loadKDString("导入业务处理为“%1$s”的单据，票据“%2$s”的票据状态为“%3$s”，须为“%4$s”状态。",
                                "TradeBillImportOp_2", "tmc-cdm-common", new Object[]{tradeName,draftBillNo,draftBillStatusStr,needDraftBillStatusStr}));
                    }
                }
                if("paybill".equalsIgnoreCase(rpType)){
                    if(!"registered".equalsIgnoreCase(draftBillStatusDB)){
                        String needDraftBillStatusStr = DraftBillStatusEnum.getName("registered");
                        throw new KDBizException(ResManager.loadKDString("导入业务处理为“%1$s”的单据，票据“%2$s”的票据状态为“%3$s”，须为“%4$s”状态。",
                                "TradeBillImportOp_2", "tmc-cdm-common", new Object[]{tradeName,draftBillNo,draftBillStatusStr,needDraftBillStatusStr}));
                    }
                }
            }
        }
    }
}
