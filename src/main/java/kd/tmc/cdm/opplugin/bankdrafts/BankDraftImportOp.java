/*
 * Validates bank-draft rows during a batch import before they are saved. setContext loads per-user
 * import parameters (org id, bank account id, data date, business type) from an app cache into
 * paramMap and hides two radio fields on the import form. beforeSave then runs checkParams over
 * every bill when the import option is "new". checkParams compares each row's currency, org, bank
 * account, data date and business type with those parameters, and checks draft entries for
 * duplicate numbers and consistent sub-bill ranges. Rows that fail are logged and removed, and if
 * the logger reports any failure the whole list is cleared so nothing is saved; setContext must
 * therefore run before beforeSave.
 */
package kd.tmc.cdm.opplugin.bankdrafts;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.cache.IAppCache;
import kd.bos.entity.plugin.ImportLogger;
import kd.bos.entity.plugin.support.util.ReflectionUtils;
import kd.bos.exception.KDBizException;
import kd.bos.form.IFormView;
import kd.bos.form.plugin.impt.BatchImportPlugin;
import kd.bos.form.plugin.impt.ImportBillData;
import kd.bos.form.plugin.impt.ImportContext;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.fbp.common.helper.TmcAppCache;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * 票据引入校验对于引入的数据进行如下检查<br>
 * 双边相同的为：组织、账号、币种（都不能有多币种不一致问题）、票据数据日期<br>
 * 1.不允许出现多币种导入,多个组织导入<br>
 * 2.引入的组织编码与账号编码不在引入参数指定的组织和账号<br>
 * 3.引入的数据日期与参数指定的数据日期不一致,如不能引入2020-02-01的,数据日期为2020-01-01<br>
 * 4.引入的票据业务分类与参数指定的不一致,如参数指定引入付款票据,导入的文件有收款票据的<br>
 * 5.同一票据号码拆分与不拆分导入,同时出现多个不拆分的,多个相同的票据号码以及子票包范围共存的<br>
 * 6.是否拆分为"是"时,子票包信息错误,例如:"子票包开始标识"大于"子票包结束标识"<br>
 * 7.子票区间与该行子票区间不一致<br>
 * 8.子票区间与票据金额不符<br>
 * 9.是否拆分为"是"时,票据的相关字段重复<br>
 *
 */
public class BankDraftImportOp extends BatchImportPlugin {

    private static final String NEW = "new";
    /**
     * Used as the batch size. The cross-row sets in checkParams (single currency, duplicate bill
     * numbers) only span one call, so rows handed over in separate calls are never compared with
     * each other.
     */
    private static final int MAX_IMPORT_SIZE = 10000000;
    private static final String IMPORT_TYPE = "importtype";
    private static final String KEY_FIELDS = "KeyFields";

    private final static Log LOGGERTOOL = LogFactory.getLog(BankDraftImportOp.class);

    /**
     * 缓存的参数
     */
    private static IAppCache cache = TmcAppCache.get("cdm", "inventory", "bankdraftparam");
    /**
     * Starts empty and is replaced in setContext only by a non-empty cached map. checkParams
     * requires the keys orgid, bankaccid, datadate and biztype to be present.
     */
    private HashMap<String, String> paramMap = new HashMap<>(16);

    /**
     * 每次导入大小
     *
     * @return MAX_IMPORT_SIZE
     */
    protected int getBatchImportSize() {
        return MAX_IMPORT_SIZE;
    }

    /**
     * 保存前处理引入的数据校验
     */
    @Override
    protected void beforeSave(List<ImportBillData> billdatas, ImportLogger logger) {
        LOGGERTOOL.info("super.beforeSave >>> start...");
        // The platform's own processing runs first, and any failures it logs count toward
        // logger.getFailed(), which decides whether checkParams clears the whole list.
        super.beforeSave(billdatas, logger);
        LOGGERTOOL.info("super.beforeSave >>> end...");
        // Carries the importtype option that dealData reads.
        Map<String, Object> options = ctx.getOption();
        // 处理相关数据
        dealData(billdatas, logger, options);
        LOGGERTOOL.info("beforeSave >>> end...");
    }


    /**
     * 处理相关数据
     */
    private void dealData(List<ImportBillData> billdatas, ImportLogger logger, Map<String, Object> options) {
        Object importType = options.get(IMPORT_TYPE);
        if (EmptyUtil.isNoEmpty(billdatas)) {
            LOGGERTOOL.info("dealData >>> importType is:" + importType + ",billdatas.size is:" + billdatas.size());
            // String.valueOf turns a missing option into "null", so only an explicit "new" import
            // is validated; every other import type skips all checks below.
            if (NEW.equals(String.valueOf(importType))) {
                handleAddData(billdatas, logger);
                LOGGERTOOL.info("handleAddData >>> end...");
            }
        }
    }


    /**
     * 处理新增的引入数据
     */
    private List<ImportBillData> handleAddData(List<ImportBillData> billdatas, ImportLogger logger) {
        LOGGERTOOL.info("handleAddData >>> checkParams start...");
        // checkParams removes failed rows from billdatas in place, so the caller's list is changed
        // even though this return value is not used.
        return this.checkParams(billdatas, logger);
    }


    /**
     * 校验参数
     */
    private List<ImportBillData> checkParams(List<ImportBillData> billdatas, ImportLogger logger) {
        String orgId = paramMap.get("orgid");
        String bankaccId = paramMap.get("bankaccid");
        String dataDateParamStr = paramMap.get("datadate");
        String biztype = paramMap.get("biztype");
        LOGGERTOOL.info("paramMap is:" + SerializationUtils.toJsonString(paramMap));
        // The parameter date is parsed at day precision so it can be compared with each row's
        // reformatted data date.
        Date dataDateParam = DateUtils.stringToDate(dataDateParamStr, "yyyy-MM-dd");
        //银行账号参数
        DynamicObjectCollection bankAccColl = QueryServiceHelper.query("bd_accountbanks",
                "id,number,name,bankaccountnumber", new QFilter[]{new QFilter("id", "=", Long.valueOf(bankaccId))});
        //组织参数
        DynamicObjectCollection orgIdColl = QueryServiceHelper.query("bos_org",
                "id,number,name", new QFilter[]{new QFilter("id", "=", Long.valueOf(orgId))});
        //从对应的参数中取出相关数据
        String bankNameParam = bankAccColl.get(0).getString("name");
        // get(0) assumes both id queries returned exactly one row. These values are the reference
        // the file's org and account columns must match.
        String bankNumberParam = bankAccColl.get(0).getString("number");
        String bankaccountnumberParam = bankAccColl.get(0).getString("bankaccountnumber");
        String orgNumberParam = orgIdColl.get(0).getString("number");
        String orgNameParam = orgIdColl.get(0).getString("name");
        // 用于是否拆分为是时，票据号码与子票包区间重复的校验
        Set<String> draftBillnoAndRangeStrSet = new HashSet<>(16);
        // Holds at most one currency number, the first non-empty one seen; every later row must
        // match it. Names are tracked in a separate set, so a row identified by number is never
        // compared with a row identified by name.
        Set<String> currNumStrSet = new HashSet<>(16);
        Set<String> currNameStrSet = new HashSet<>(16);
        // Collects bill numbers of non-split and of split entries across all rows. A second
        // non-split entry, or a split and a non-split entry with the same number in either order,
        // is rejected.
        Set<String> draftBillnoNotSplitSet = new HashSet<>(16);
        Set<String> draftBillnoSplitSet = new HashSet<>(16);
        Iterator<ImportBillData> it = billdatas.iterator();
        while (it.hasNext()) {
            // Stays null when the row passes. Any exception thrown below, not only KDBizException,
            // supplies the message, or itself when it has none, that rejects the row.
            String errorMessage = null;
            ImportBillData rowData = it.next();
            JSONObject data = rowData.getData();
            try {
                //标记分录数据来源为引入
                JSONArray bankdraftentry = data.getJSONArray("bankdraftentry");
                for (int i = 0; i < bankdraftentry.size(); i++) {
                    JSONObject entry = bankdraftentry.getJSONObject(i);
                    // Every entry is tagged as imported before any check runs; rejected rows are
                    // removed afterwards, so the tag only survives on accepted rows.
                    entry.put("e_datasource", "import");
                }
                //币种，校验是否是多币种导入
                JSONObject billcurrency = data.getJSONObject("billcurrency");
                String currImportprop = billcurrency.getString("importprop");
                // importprop says which attribute the file used to identify the currency. Any
                // other value skips the currency check, and an empty number or name is also
                // skipped.
                if ("number".equals(currImportprop)) {
                    String currNum = billcurrency.getString("number");
                    //非空校验
                    if (EmptyUtil.isNoEmpty(currNum)) {
                        //多币种校验
                        if (EmptyUtil.isEmpty(currNumStrSet) || currNumStrSet.size() <= 0) {
                            currNumStrSet.add(currNum);
                        } else {
                            if (!currNumStrSet.contains(currNum)) {
                                throw new KDBizException(ResManager.loadKDString("不能同时引入多种币种，请检查。", "BankDraftImportOp_1_1", "tmc-cdm-opplugin"));
                            }
                        }
                    }
                } else if ("name".equals(currImportprop)) {
                    String currName = billcurrency.getString("name");
                    if (EmptyUtil.isNoEmpty(currName)) {
                        if (EmptyUtil.isEmpty(currNameStrSet) || currNameStrSet.size() <= 0) {
                            currNameStrSet.add(currName);
                        } else {
                            if (!currNameStrSet.contains(currName)) {
                                throw new KDBizException(ResManager.loadKDString("不能同时引入多种币种，请检查。", "BankDraftImportOp_1_1", "tmc-cdm-opplugin"));
                            }
                        }
                    }
                }
                //组织，判断是引入的行是否是本组织参数指定的组织
                JSONObject orgImport = data.getJSONObject("org");
                String orgImportprop = orgImport.getString("importprop");
                // The org is compared only on the attribute the file used, number or name. Any
                // other importprop leaves the org unchecked.
                if ("number".equals(orgImportprop)) {
                    String orgNumber = orgImport.getString("number");
                    if (!orgNumberParam.equals(orgNumber)) {
                        throw new KDBizException(String.format(ResManager.loadKDString("资金组织编码“%s”与所选择的引入资金组织参数不匹配，请检查。", "BankDraftImportOp_1", "tmc-cdm-opplugin"), orgNumber));
                    }
                } else if ("name".equals(orgImportprop)) {
                    String orgName = orgImport.getString("name");
                    if (!orgNameParam.equals(orgName)) {
                        throw new KDBizException(String.format(ResManager.loadKDString("资金组织名称“%s”与所选择的引入资金组织参数不匹配，请检查。", "BankDraftImportOp_2", "tmc-cdm-opplugin"), orgName));
                    }
                }
                //银行账号，判断是否是参数设置的账号
                JSONObject accImport = data.getJSONObject("bankaccount");
                String accImportprop = accImport.getString("importprop");
                // The account may be identified by number, name or bank account number, and each
                // is compared with the matching column of the bd_accountbanks query.
                if ("number".equals(accImportprop)) {
                    String accNumber = accImport.getString("number");
                    if (!bankNumberParam.equals(accNumber)) {
                        throw new KDBizException(String.format(ResManager.loadKDString("账户编码“%s”与所选择的引入银行账号参数不匹配，请检查。", "BankDraftImportOp_4", "tmc-cdm-opplugin"), accNumber));
                    }
                } else if ("name".equals(accImportprop)) {
                    String accName = accImport.getString("name");
                    if (!bankNameParam.equals(accName)) {
                        throw new KDBizException(String.format(ResManager.loadKDString("银行账户名称“%s”与所选择的引入银行账号参数不匹配，请检查。", "BankDraftImportOp_4_1", "tmc-cdm-opplugin"), accName));
                    }
                } else if ("bankaccountnumber".equals(accImportprop)) {
                    String accBankNumber = accImport.getString("bankaccountnumber");
                    if (!bankaccountnumberParam.equals(accBankNumber)) {
                        throw new KDBizException(String.format(ResManager.loadKDString("银行账号“%s”与所选择的引入银行账号参数不匹配，请检查。", "BankDraftImportOp_3", "tmc-cdm-opplugin"), accBankNumber));
                    }
                }
                //数据日期
                Date datadate = data.getDate("datadate");
                // Formatting and reparsing drops the time of day, so a row dated 15:30 on the
                // parameter's day compares equal. A row without a data date skips this check.
                String datadateFormatStr = DateUtils.formatString(datadate, "yyyy-MM-dd");
                if (EmptyUtil.isNoEmpty(datadate) && DateUtils.stringToDate(datadateFormatStr, "yyyy-MM-dd").compareTo(dataDateParam) != 0) {
                    throw new KDBizException(String.format(ResManager.loadKDString("数据日期“%s”与所选择的引入数据日期参数不匹配，请检查。", "BankDraftImportOp_5", "tmc-cdm-opplugin"), datadateFormatStr));
                }
                //业务分类
                String biztypeStr = data.getString("biztype");
                //中文说明
                String bizType_zn = ResManager.loadKDString("应收票据", "BankDraftImportOp_5_2", "tmc-cdm-opplugin");
                // bizType_zn is only the label shown in the message; any value other than "rec"
                // gets the payable label.
                if (!"rec".equals(biztypeStr)) {
                    bizType_zn = ResManager.loadKDString("应付票据", "BankDraftImportOp_5_3", "tmc-cdm-opplugin");
                }
                // The comparison is exact and is called on the parameter value, so the biztype
                // parameter must be present.
                if (!biztype.equals(biztypeStr)) {
                    throw new KDBizException(String.format(ResManager.loadKDString("票据业务分类“%s”与所选择的引入数据业务分类参数不匹配，请检查。", "BankDraftImportOp_5_1", "tmc-cdm-opplugin"), bizType_zn));
                }
                //票据分录相关校验
                JSONArray bankDraftArr = data.getJSONArray("bankdraftentry");
                for (int i = 0; i < bankDraftArr.size(); i++) {
                    JSONObject bankdraftRow = bankDraftArr.getJSONObject(i);
                    boolean e_issplit = bankdraftRow.getBoolean("e_issplit");
                    String draftBillno = bankdraftRow.getString("e_draftbillno");
                    //是否拆分为是
                    if (e_issplit) {
                        //票号是否已作为不拆分票据引入的校验
                        if (draftBillnoNotSplitSet.contains(draftBillno)) {
                            throw new KDBizException(String.format(ResManager.loadKDString("票据号码“%s”重复，请检查。", "BankDraftImportOp_6", "tmc-cdm-opplugin"), draftBillno));
                        }
                        draftBillnoSplitSet.add(draftBillno);
                        //子票包校验
                        long e_subbillStartFlag = bankdraftRow.getLong("e_subbillstartflag");
                        long e_subbillEndFlag = bankdraftRow.getLong("e_subbillendflag");
                        String e_subbillRange = bankdraftRow.getString("e_subbillrange");
                        BigDecimal e_amount = bankdraftRow.getBigDecimal("e_draftamount");
                        // Example: bill "B1" with flags 1 and 100 gives "B1:1:100". Only an
                        // identical number-and-range pair counts as a duplicate; different ranges
                        // of the same bill are accepted.
                        String strKey = draftBillno + ":" + e_subbillStartFlag + ":" + e_subbillEndFlag;
                        //字段（票据号码+子票包开始标识+子票包结束标识）重复
                        if (draftBillnoAndRangeStrSet.contains(strKey)) {
                            throw new KDBizException(String.format(ResManager.loadKDString("票据号码“%s”重复，请检查。", "BankDraftImportOp_6", "tmc-cdm-opplugin"), draftBillno));
                        } else {
                            draftBillnoAndRangeStrSet.add(strKey);
                        }
                        //是否拆分为是时，子票包信息错误
                        if (e_subbillStartFlag <= 0 || e_subbillEndFlag <= 0 || EmptyUtil.isEmpty(e_subbillRange) || "0".equals(e_subbillRange) || "0-0".equals(e_subbillRange)) {
                            throw new KDBizException(ResManager.loadKDString("是否拆分为“是”时，子票包信息不正确，请检查。", "BankDraftImportOp_7", "tmc-cdm-opplugin"));
                        }
                        //子票包校验
                        if (e_subbillEndFlag < e_subbillStartFlag) {
                            throw new KDBizException(ResManager.loadKDString("“子票包开始标识”不能大于“子票包结束标识”，请检查。", "BankDraftImportOp_8", "tmc-cdm-opplugin"));
                        }
                        // Example: flags 1 and 500 give "1-500", which must equal the row's range
                        // text exactly, so "1 - 500" fails.
                        String subRangeKey = e_subbillStartFlag + "-" + e_subbillEndFlag;
                        //子票包区间校验
                        if (!subRangeKey.equals(e_subbillRange)) {
                            throw new KDBizException(String.format(ResManager.loadKDString("“子票包开始标识”与“子票包结束标识”组成的子票包区间与该行子票包区间“%s”不一致，请检查。", "BankDraftImportOp_9", "tmc-cdm-opplugin"), e_subbillRange));
                        }
                        // 校验子票区间是否与票据金额相等
                        long subQuantity = (e_subbillEndFlag - e_subbillStartFlag + 1);
                        long e_amountLongAvlue = e_amount.multiply(new BigDecimal("100")).longValue();
                        if (e_amountLongAvlue != subQuantity) {
                            throw new KDBizException(ResManager.loadKDString("子票区间与票据金额不相符，请检查。", "BankDraftImportOp_10", "tmc-cdm-opplugin"));
                        }
                    } else {
                        //不拆分时票据号码重复校验
                        if (draftBillnoNotSplitSet.contains(draftBillno) || draftBillnoSplitSet.contains(draftBillno)) {
                            throw new KDBizException(String.format(ResManager.loadKDString("票据号码“%s”重复，请检查。", "BankDraftImportOp_6", "tmc-cdm-opplugin"), draftBillno));
                        } else {
                            draftBillnoNotSplitSet.add(draftBillno);
                        }
                    }
                }

            } catch (Exception exc) {
                errorMessage = StringUtils.isNotEmpty(exc.getMessage()) ? exc.getMessage() : exc.toString();
            } finally {
                if (StringUtils.isNotEmpty(errorMessage)) {
                    // The error is logged against the row's start index and the row is removed
                    // through the iterator, which keeps the loop valid while the list shrinks.
                    logger.log(rowData.getStartIndex(), errorMessage).fail();
                    it.remove();
                }
            }
        }

        // A single failed row, including one logged by super.beforeSave, empties the whole import,
        // so either every row is saved or none is.
        int failed = logger.getFailed();
        if (failed > 0 && EmptyUtil.isNoEmpty(billdatas)) {
            billdatas.clear();
        }
        return billdatas;
    }


    /**
     * 设置相关参数
     */
    @Override
    public BatchImportPlugin setContext(RequestContext rc, ImportContext ctx, List<String> startArgs) {
        String userId = RequestContext.get().getUserId();
        String formatKey = String.format("importparam_%s", userId);
        // Parameters are cached per current user under "importparam_<userId>". A missing or empty
        // entry leaves paramMap unchanged.
        HashMap<String, String> paramsMap = cache.get(formatKey, HashMap.class);
        if (EmptyUtil.isNoEmpty(paramsMap) && paramsMap.size() > 0) {
            paramMap = paramsMap;
        }
        try {
            // getDeclaredField only looks at the runtime class of ctx itself, not its
            // superclasses. If the field is absent or cannot be read, the error is only logged,
            // the radio fields stay visible and the import continues.
            Field view = ctx.getClass().getDeclaredField("view");
            ReflectionUtils.makeAccessible(view);
            try {
                IFormView formView = (IFormView) view.get(ctx);
                formView.setVisible(false, new String[]{"radiofield1", "radiofield2"});
            } catch (IllegalAccessException e) {
                LOGGERTOOL.error(e.getMessage());
            }
        } catch (NoSuchFieldException e) {
            LOGGERTOOL.error(e.getMessage());
        }
        // Parameters and form tweaks are set up before the base class receives the context.
        return super.setContext(rc, ctx, startArgs);
    }
}
