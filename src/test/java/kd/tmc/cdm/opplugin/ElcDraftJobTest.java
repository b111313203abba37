/*
 * Runs sign-company change, sign-in, sign-storage and import on electronic draft deals. Each test
 * starts from organizations C01 and C03 enabled and C02 disabled, and from accounts A1 and A2 of
 * C01, with A2 closed, and A3 of C03. It also starts with a synced receivable deal 1 on A1 and a
 * synced payable deal 2. importRow sends one valid row of company C01 on account A1, which tests
 * extend or override.
 */
package kd.tmc.cdm.opplugin;

import static kd.tmc.cdm.HostRun.record;
import static kd.tmc.cdm.HostRun.run;
import static kd.tmc.cdm.HostRun.start;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Host;

class ElcDraftJobTest {

    @BeforeEach
    void startWithOrgsAndAccounts() {
        start("{'data':{'bos_org':[{'id':100,'number':'C01','name':'公司一','enable':'1'},{'id':101,'number':'C02','enable':'0'},"
                + "{'id':102,'number':'C03','enable':'1'}],"
                + "'bd_accountbanks':[{'id':200,'bankaccountnumber':'A1','company':{'id':100},'acctstatus':'normal'},"
                + "{'id':201,'bankaccountnumber':'A2','company':{'id':100},'acctstatus':'closed'},"
                + "{'id':202,'bankaccountnumber':'A3','company':{'id':102}}],"
                + "'cdm_electronic_sign_deal':[{'id':1,'billno':'E1','rptype':'receivebill','opstatus':'syncsuccess','conectno':'A1',"
                + "'subrange':'0','querydrafttype':'reply','entryentity':[{'endorsor':'X'}]},{'id':2,'rptype':'paybill','opstatus':'syncsuccess'}]}}");
    }

    private static Host.Result importRow(String row) {
        return run("{'import':'cdm_electronic_sign_deal','rows':[{'billno':'E9','conectno':'A1','company':{'number':'C01'},"
                + "'issueticketdate':'2026-01-01','exchangebillexpiredate':'2026-06-01'," + row + "}]}");
    }

    /**
     * Change is refused for disabled company 101, for closed account A2 and for A3, which belongs
     * to company 102. When refused, deal 1 keeps no company; when accepted, it takes the new one.
     */
    @ParameterizedTest
    @CsvSource(delimiter = '|', value = {
        "100|A1|",
        "101|A1|资金组织未启用，不能变更签票方。",
        "100|A2|资金组织对持票账号“A2”没有权限，或账户已销户。",
        "100|A3|资金组织对持票账号“A3”没有权限，或账户已销户。"
    })
    void signCompanyChangeNeedsAnEnabledCompanyAndItsOpenAccount(long company, String account, String message) {
        Host.Result result = run("{'operate':'signcompanychg','entity':'cdm_electronic_sign_deal','bills':[{'id':1,'company':{'id':"
                + company + "},'conectno':'" + account + "'}]}");
        assertEquals(message, result.refused.get("1"));
        assertEquals(message == null ? company : 0, record("cdm_electronic_sign_deal", 1).getLong("company"));
    }

    @Test
    void signInPutsASyncedReceivableIntoProcessingOnce() {
        // Payable deal 2 is refused, and deal 1 moves to processing, so a second sign-in no longer
        // finds it synced.
        Host.Result result = run("{'operate':'signin','entity':'cdm_electronic_sign_deal','ids':[1,2]}");
        assertEquals("[1]", result.accepted.toString());
        assertEquals("只有应收电子票据可以签收。", result.refused.get("2"));
        assertEquals("processing", record("cdm_electronic_sign_deal", 1).getString("opstatus"));
        assertEquals("电子票据须为同步成功状态才能签收。",
                run("{'operate':'signin','entity':'cdm_electronic_sign_deal','ids':[1]}").refused.get("1"));
    }

    @Test
    void signStorageSavesWithoutServiceOrValidator() {
        Host.Result result = run("{'operate':'signstorage','entity':'cdm_electronic_sign_deal','bills':[{'billno':'E5'}]}");
        assertEquals("E5", record("cdm_electronic_sign_deal", (Long) result.accepted.get(0)).getString("billno"));
    }

    @Test
    void importSavesTheRowWithImportDefaults() {
        // The import sets datasource, status, rptype, query type and interface type. It copies
        // subrange and amount into initsubrange and initamount, and puts account A1 in
        // applicantacctext.
        Host.Result result = importRow("'subrange':'1-100','amount':1.00,'entryentity':[{'endorsor':'公司一'}]");
        DynamicObject bill = record("cdm_electronic_sign_deal", (Long) result.accepted.get(0));
        assertEquals("import syncsuccess receivebill reply 1-100 1.00 1 A1", bill.getString("datasource") + " " + bill.getString("opstatus")
                + " " + bill.getString("rptype") + " " + bill.getString("querydrafttype") + " " + bill.getString("initsubrange")
                + " " + bill.getBigDecimal("initamount") + " " + bill.getString("interfacetype") + " " + bill.getString("applicantacctext"));
        // The endorser here equals the name of C01 and the deal is tagged as a return note, while
        // the second row, with no endorsers, is not.
        assertTrue(bill.getBoolean("returnnotetag"));
        assertFalse(record("cdm_electronic_sign_deal", (Long) importRow("'billno':'E8','amount':1").accepted.get(0))
                .getBoolean("returnnotetag"));
    }

    /**
     * Each case breaks one rule: amount 2.00 on range 1-100, which passes with 1.00; an empty
     * expiry date; an issue date after expiry; disabled C02 or unknown C09; closed account A2;
     * number E1 already held by deal 1. The refusal is keyed as row 1 and nothing is accepted.
     */
    @ParameterizedTest
    @CsvSource(delimiter = '|', value = {
        "'subrange':'1-100','amount':2.00|票据“E9”子票区间与金额不匹配，无法导入。",
        "'amount':1,'exchangebillexpiredate':''|票据“E9” 汇票到期日期或出票日期为空，无法导入。",
        "'amount':1,'issueticketdate':'2026-07-01'|票据“E9”票据到期日早于出票日期，无法导入。",
        "'amount':1,'company':{'number':'C02'}|票据“E9”资金组织未启用，无法导入。",
        "'amount':1,'company':{'number':'C09'}|票据“E9”资金组织未启用，无法导入。",
        "'amount':1,'conectno':'A2'|票据“E9”资金组织对持票账号没有权限，或账户已销户，无法导入。",
        "'amount':1,'billno':'E1','entryentity':[{'endorsor':'Y'}]|票据号码“E1”重复，无法导入。"
    })
    void importRefusesTheRow(String row, String message) {
        Host.Result result = importRow(row);
        assertTrue(result.accepted.isEmpty());
        assertEquals(message, result.refused.get("row 1"));
    }

    @Test
    void importOverwritesTheStoredRecordOfTheId() {
        // A row carrying id 2 replaces stored deal 2 instead of adding a record.
        assertEquals("[2]", importRow("'id':2,'amount':3").accepted.toString());
        assertEquals("E9", record("cdm_electronic_sign_deal", 2).getString("billno"));
    }
}
