/*
 * Imports electronic draft sign-in records into cdm_electronic_sign_deal in batches. Before each
 * row is imported, fillDefaultDataAndCheck rejects duplicates, sub-ticket ranges that are
 * malformed or disagree with the amount, and missing or reversed dates. It also rejects disabled
 * fund organizations and holder accounts that are closed or not found under the organization's
 * account filter. Organization and account results are cached in instance fields shared by all
 * rows, so repeated numbers skip the database. After import, the successful rows are reloaded,
 * given import defaults and saved together.
 */
package kd.tmc.cdm.opplugin.elcDraft;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.cdm.common.enums.DraftBillOpStatusEnum;
import kd.tmc.cdm.common.enums.EleDraftExistCatEnum;
import kd.tmc.cdm.common.enums.ReceivePayTypeEnum;
import kd.tmc.cdm.common.helper.ReturnNoteSetHelper;
import kd.tmc.fbp.common.helper.TmcAccountHelper;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fbp.opplugin.sysimport.AbstractTmcBatchImportPlugin;

/**
 * @Description: 电子票据系统导入
 */
public class ElectronicSignImportOp extends AbstractTmcBatchImportPlugin {
    /**
     * Receives exceptions thrown while defaulting one imported bill, so the loop can go on to the
     * next bill.
     */
    private static final Log LOGGER = LogFactory.getLog(ElectronicSignImportOp.class);

    /* 0.01 */
    private static final BigDecimal STANDARAMOUNT = new BigDecimal("0.01");

    /* 缓存已启用的资金组织<number,id> */
    private Map<String, Long> enableCompanyNumAndIdMap = new HashMap<>(16);
    /* 缓存未启用的资金组织编码 */
    private Set<String> unenableCompanyNumSet = new HashSet<>(16);
    /* 缓存资金组织对持票账号没有权限，或已销户 */
    private Set<String> invalidCompanyAndAccNumSet = new HashSet<>(16);
    /* 缓存资金组织正常持票账号 */
    private Set<String> usualCompanyAndAccNumSet = new HashSet<>(16);

    private static final String CDM_ELECTRONIC_SIGN_DEAL = "cdm_electronic_sign_deal";

    @Override
    protected void beforeImportOp(Map<String, Object> rowdata, Map<String, Object> option) {
        // Problems are reported through addErrMessage rather than thrown, so several errors can
        // collect for one row.
        fillDefaultDataAndCheck(rowdata);
    }

    @Override
    protected void afterImportOp(List<Map<String, Object>> datas) {
        if (datas == null || datas.size() <= 0) {
            return;
        }
        // Only rows flagged success are reloaded by their id, so rows rejected during import get
        // none of the defaults below.
        DynamicObject[] electronicSignBills = TmcDataServiceHelper.load(datas.stream().filter(elem -> (Boolean) elem.get("success")).map(elem -> elem.get("id")).toArray(),
                EntityMetadataCache.getDataEntityType(CDM_ELECTRONIC_SIGN_DEAL));
        for (DynamicObject electronicSignBill : electronicSignBills) {
            // A failure here is logged and the bill keeps whatever fields were set before it, and
            // it is still included in the save below.
            try {
                electronicSignBill.set("datasource", "import");
                electronicSignBill.set("opstatus", DraftBillOpStatusEnum.SYNC_SUCCESS.getValue());

                // The helper's answer for the bill's company is stored as returnnotetag, and every
                // imported bill is marked as a receive bill.
                boolean isReturnNote = ReturnNoteSetHelper.isReturnNote(electronicSignBill.getDynamicObject("company"), electronicSignBill);
                electronicSignBill.set("returnnotetag", isReturnNote);
                electronicSignBill.set("rptype", ReceivePayTypeEnum.RECEIVEBILL.getValue());
                if (StringUtils.isEmpty(electronicSignBill.getString("opstatus"))) {
                    electronicSignBill.set("opstatus", DraftBillOpStatusEnum.SYNC_SUCCESS.getValue());
                }
                // An empty query type falls back to REPLY, the same value the duplicate check in
                // fillDefaultDataAndCheck filters on.
                String queryDraftType = electronicSignBill.getString("querydrafttype");
                electronicSignBill.set("querydrafttype", StringUtils.isEmpty(queryDraftType) ? EleDraftExistCatEnum.REPLY.getValue() : queryDraftType);
                electronicSignBill.set("applicantacctext", electronicSignBill.getString("conectno"));
                electronicSignBill.set("isinsertpayorrec", Boolean.TRUE);
                // An empty sub-ticket range becomes "0", the whole-draft value, and the initial
                // range copies it, just as initamount copies amount below.
                String subRange = StringUtils.isEmpty(electronicSignBill.getString("subrange")) ? "0" : electronicSignBill.getString("subrange");
                electronicSignBill.set("subrange", subRange);
                electronicSignBill.set("initsubrange", subRange);
                //初始金额 = 票据金额
                electronicSignBill.set("initamount", electronicSignBill.getBigDecimal("amount"));
                // interfacetype is "1" when cirstatus is empty and "0" when it has a value.
                electronicSignBill.set("interfacetype", StringUtils.isEmpty(electronicSignBill.getString("cirstatus")) ? "1" : "0");

            } catch (Exception e) {
                LOGGER.error(e);
            }
        }
        // All reloaded bills are saved in one call after the loop.
        SaveServiceHelper.save(electronicSignBills);
    }

    @Override
    public String getDefaultImportType() {
        // Defaults handed to the batch import base class: this import type and, below, id as the
        // key field.
        return "overridenew";
    }

    @Override
    public String getDefaultKeyFields() {
        return "id";
    }

    public void fillDefaultDataAndCheck(Map<String, Object> data) {
        String billNo = (String) data.get("billno");
        String connectNo = (String) data.get("conectno");
        String subRange = (String) data.get("subrange");
        // A row counts as split only when subrange is non-empty, not "0" and contains a dash:
        // "1-100" is split, while "0", "" and "5" are not.
        boolean isSplit = EmptyUtil.isNoEmpty(subRange) && !"0".equals(subRange) && subRange.contains("-");

        QFilter signImpFilter = new QFilter("billno", "=", billNo);
        signImpFilter.and(new QFilter("rptype", "=", ReceivePayTypeEnum.RECEIVEBILL.getValue()));
        signImpFilter.and(new QFilter("querydrafttype", "=", EleDraftExistCatEnum.REPLY.getValue()));
        signImpFilter.and(new QFilter("conectno", "=", connectNo));
        // Rows that are not split are looked up with subrange "0", so an empty range in the file
        // matches stored whole drafts.
        signImpFilter.and(new QFilter("subrange", "=", isSplit ? subRange : "0"));
        DynamicObject[] draftBillList = BusinessDataServiceHelper.load(CDM_ELECTRONIC_SIGN_DEAL, "id,entryentity", new QFilter[]{signImpFilter});
        if (draftBillList.length > 0) {
            // Only the first stored match is compared. When its entry count equals the size of the
            // imported entryentity array, with a missing array counting as 0, the row is a
            // duplicate; differing counts let it through.
            int localSize = draftBillList[0].getDynamicObjectCollection("entryentity").size();
            JSONArray entryEntityArray = (JSONArray) data.get("entryentity");
            int importSize = entryEntityArray == null ? 0 : entryEntityArray.size();
            // 导入分录条数与库中条数相同，可直接判定为重复数据
            if (importSize == localSize) {
                addErrMessage(String.format(ResManager.loadKDString("票据号码“%s”重复，无法导入。", "ElectronicSignImportOp_0", "tmc-cdm-opplugin"), billNo));
            }
        }
        // amount must be present and numeric; a missing value becomes the string "null", which the
        // BigDecimal constructor rejects with NumberFormatException.
        BigDecimal amount = new BigDecimal(String.valueOf(data.get("amount")));

        //判断子票区间不为 0 或者为空
        if (isSplit) {
            // The limit -1 keeps trailing empty pieces, so "5-" yields an empty end that
            // Long.parseLong rejects; any text after a second dash is ignored.
            String[] subRangeArr = subRange.split("-", -1);
            String startRangeStr = subRangeArr[0];
            String endRangeStr = subRangeArr[1];

            long subStartFlag = Long.parseLong(startRangeStr);
            long subEndFlag = Long.parseLong(endRangeStr);

            // Zero bounds or an end before the start are reported, but checking still goes on to
            // the amount match.
            if (0 == subStartFlag || 0 == subEndFlag || subEndFlag < subStartFlag) {
                addErrMessage(String.format(ResManager.loadKDString("票据“%s”子票区间不正确，无法导入。", "ElectronicSignImportOp_1", "tmc-cdm-opplugin"), billNo));
            }

            //票据区间要与金额匹配
            long subbillquantity = subEndFlag - subStartFlag + 1;
            // Each sub-ticket is worth 0.01, so "1-100" gives 100 × 0.01 = 1.00. compareTo ignores
            // scale, so an amount of 1 matches and 1.5 does not.
            BigDecimal newAmount = BigDecimal.valueOf(subbillquantity).multiply(STANDARAMOUNT);
            if (amount.compareTo(newAmount) != 0) {
                addErrMessage(String.format(ResManager.loadKDString("票据“%s”子票区间与金额不匹配，无法导入。", "ElectronicSignImportOp_2", "tmc-cdm-opplugin"), billNo));
            }
        }
        Object issuedateStr = data.get("issueticketdate");
        Object exchangebillexpiredateStr = data.get("exchangebillexpiredate");
        // Both dates are required; if either is missing, the order check is skipped.
        if (EmptyUtil.isEmpty(issuedateStr) || EmptyUtil.isEmpty(exchangebillexpiredateStr)) {
            addErrMessage(ResManager.loadKDString("票据“%s” 汇票到期日期或出票日期为空，无法导入。", "ElectronicSignImportOp_6", "tmc-cdm-opplugin", new Object[]{billNo}));
        } else {
            Date issuedate = DateUtils.stringToDate(String.valueOf(issuedateStr), "yyyy-MM-dd");
            // Both dates are parsed as yyyy-MM-dd. Only an issue date strictly after the expiry
            // date fails, so equal dates pass.
            Date exchangebillexpiredate = DateUtils.stringToDate(String.valueOf(exchangebillexpiredateStr), "yyyy-MM-dd");
            //票据到期日不能早于出票日期
            if (issuedate.after(exchangebillexpiredate)) {
                addErrMessage(ResManager.loadKDString("票据“%s”票据到期日早于出票日期，无法导入。", "ElectronicSignImportOp_3", "tmc-cdm-opplugin", new Object[]{billNo}));
            }
        }
        //检查资金组织是否启用
        JSONObject company = (JSONObject) data.get("company");
        // The fund organization number keys the organization caches, so each number is looked up
        // in bos_org at most once per plugin instance.
        String number = company.getString("number");
        // A number already known to be disabled or unknown is rejected without a query, and the
        // return skips the account check.
        if (unenableCompanyNumSet.contains(number)) {
            addErrMessage(String.format(ResManager.loadKDString("票据“%s”资金组织未启用，无法导入。", "ElectronicSignImportOp_4", "tmc-cdm-opplugin"), billNo));
            return;
        }
        if (!enableCompanyNumAndIdMap.containsKey(number)) {
            DynamicObjectCollection bos_orgColl = QueryServiceHelper.query("bos_org", "id,number,enable", new QFilter[]{new QFilter("number", "=", number)});
            // A number with no bos_org row is treated like a disabled organization and cached as
            // such.
            if (!EmptyUtil.isNoEmpty(bos_orgColl)) {
                unenableCompanyNumSet.add(number);
                addErrMessage(String.format(ResManager.loadKDString("票据“%s”资金组织未启用，无法导入。", "ElectronicSignImportOp_4", "tmc-cdm-opplugin"), billNo));
                return;
            } else {
                DynamicObject bos_orgDy = bos_orgColl.get(0);
                // 资金组织未启用
                String enableStr = bos_orgDy.getString("enable");
                // Only an enable value of "1" counts as enabled; the organization's id is then
                // cached for later rows.
                if (!"1".equals(enableStr)) {
                    unenableCompanyNumSet.add(number);
                    addErrMessage(String.format(ResManager.loadKDString("票据“%s”资金组织未启用，无法导入。", "ElectronicSignImportOp_4", "tmc-cdm-opplugin"), billNo));
                    return;
                }
                enableCompanyNumAndIdMap.put(number, bos_orgDy.getLong("id"));
            }
        }
        Long orgID = enableCompanyNumAndIdMap.get(number);
        if (null == orgID) {
            return;
        }
        // Account results are cached per organization and account pair, for example org id 100
        // with account A1 gives "100_A1", so one account can be valid under one organization and
        // invalid under another.
        String keyStr = orgID + "_" + connectNo;
        //校验资金组织对持票账号是否有权限，或已销户
        if (invalidCompanyAndAccNumSet.contains(keyStr)) {
            // A pair already found invalid is reported again without a query.
            addErrMessage(String.format(ResManager.loadKDString("票据“%s”资金组织对持票账号没有权限，或账户已销户，无法导入。", "ElectronicSignImportOp_5", "tmc-cdm-opplugin"), billNo));

        } else if (!usualCompanyAndAccNumSet.contains(keyStr)) {
            // An unseen pair is looked up in bd_accountbanks, limited by the organization filter
            // from TmcAccountHelper and by the holder account number. Pairs already cached as
            // usual skip every account check.
            QFilter accountAuthAssignFilter = TmcAccountHelper.getAccountBankFilterByOrg(orgID);
            QFilter bankaccountFilter = new QFilter("bankaccountnumber", "=", connectNo);
            DynamicObjectCollection bd_accountbanksColl = QueryServiceHelper.query("bd_accountbanks", "id,acctstatus", new QFilter[]{accountAuthAssignFilter, bankaccountFilter});
            if (EmptyUtil.isNoEmpty(bd_accountbanksColl)) {
                DynamicObject bd_accountbanksDy = bd_accountbanksColl.get(0);
                String acctstatus = bd_accountbanksDy.getString("acctstatus");
                // Only the first matching account row is checked: status "closed" marks the pair
                // invalid, and any other status marks it usual.
                if ("closed".equals(acctstatus)) {
                    invalidCompanyAndAccNumSet.add(keyStr);
                    addErrMessage(String.format(ResManager.loadKDString("票据“%s”资金组织对持票账号没有权限，或账户已销户，无法导入。", "ElectronicSignImportOp_5", "tmc-cdm-opplugin"), billNo));
                } else {
                    usualCompanyAndAccNumSet.add(keyStr);
                }
            } else {
                // No matching account under the organization's filter also marks the pair invalid.
                invalidCompanyAndAccNumSet.add(keyStr);
                addErrMessage(String.format(ResManager.loadKDString("票据“%s”资金组织对持票账号没有权限，或账户已销户，无法导入。", "ElectronicSignImportOp_5", "tmc-cdm-opplugin"), billNo));
            }
        }
    }

}
