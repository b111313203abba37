/*
 * Drives the bank-draft inventory bill through the host: adding business or cheque inventory from
 * its rows, deleting, and importing. BASE supplies the organizations, account and currencies that
 * import rows name by number. BANK_DRAFTS supplies a receivable bill with a plain row and a split
 * row, and a payable bill whose row came from the bank. Import tests seed the user's import
 * parameters first, since the row checks are made against them.
 */
package kd.tmc.cdm.opplugin;

import static kd.tmc.cdm.HostRun.record;
import static kd.tmc.cdm.HostRun.run;
import static kd.tmc.cdm.HostRun.start;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.DataStore;
import kd.bos.host.Host;
import kd.bos.orm.query.QFilter;

class BankDraftsJobTest {

    private static final String BASE = "'bos_org':[{'id':100,'number':'C01','name':'公司一'},{'id':101,'number':'C02'}],"
            + "'bd_accountbanks':[{'id':200,'number':'ACC01','company':{'id':100}}],"
            + "'bd_currency':[{'id':1,'number':'CNY'},{'id':2,'number':'USD'}]";

    private static final String BANK_DRAFTS = "'cdm_bankdrafts':[{'id':1,'org':{'id':100},'biztype':'rec','billcurrency':{'id':1},"
            + "'bankdraftentry':[{'e_draftbillno':'A100','e_draftamount':1000.00,'e_issplit':false,'e_datasource':'import'},"
            + "{'e_draftbillno':'A200','e_draftamount':5.00,'e_issplit':true,'e_subbillrange':'1-500','e_datasource':'import'}]},"
            + "{'id':2,'org':{'id':100},'biztype':'pay','bankdraftentry':[{'e_draftbillno':'P1','e_draftamount':2.00,'e_datasource':'bank'}]}]";

    /**
     * The parameters sit in the app cache under importparam_ plus user id 7, which is also set
     * here, and they name organization 100, account 200 and biztype rec.
     */
    private static void startWithParams() {
        start("{'user':'7','appcache':{'cdm/inventory/bankdraftparam':{'importparam_7':"
                + "{'orgid':'100','bankaccid':'200','datadate':'2026-12-01','biztype':'rec'}}},'data':{" + BASE + "}}");
    }

    /**
     * Account ACC01 and biztype rec always match the cached parameters, so only organization and
     * currency vary between tests.
     */
    private static String row(String org, String currency, String entry) {
        return "{'org':{'importprop':'number','number':'" + org + "'},'bankaccount':{'importprop':'number','number':'ACC01'},"
                + "'billcurrency':{'importprop':'number','number':'" + currency + "'},'datadate':'2026-12-01','biztype':'rec',"
                + "'bankdraftentry':[" + entry + "]}";
    }

    private static Host.Result importRows(String type, String... rows) {
        return run("{'import':'cdm_bankdrafts','option':{'importtype':'" + type + "'},'rows':[" + String.join(",", rows) + "]}");
    }

    @Test
    void addBusinessInventoryRegistersTheDraftsNotYetHeld() {
        // Receivable 10 already holds draft A100, so only A200 is added and the store ends with
        // two receivables.
        start("{'data':{" + BASE + ",'cdm_receivablebill':[{'id':10,'draftbillno':'A100','company':{'id':100}}]," + BANK_DRAFTS + "}}");
        assertEquals("[1, 2]", run("{'operate':'addbussinessinventory','entity':'cdm_bankdrafts','ids':[1,2]}").accepted.toString());
        assertEquals(2, DataStore.load("cdm_receivablebill").size());
        DynamicObject draft = DataStore.load("cdm_receivablebill", new QFilter("draftbillno", "=", "A200")).get(0);
        // Amount and subbill range come from row A200, and company 100 comes from the bill's org.
        assertEquals("5.00 1-500 registered receivebill A 100", draft.getBigDecimal("amount") + " " + draft.getString("subbillrange")
                + " " + draft.getString("draftbillstatus") + " " + draft.getString("rptype") + " " + draft.getString("billstatus")
                + " " + draft.getLong("company"));
        // Bill 2 has biztype pay, so its row becomes a payable draft.
        assertEquals("paybill", DataStore.load("cdm_payablebill").get(0).getString("rptype"));
    }

    @Test
    void addChequeInventoryTwiceAddsOnce() {
        start("{'data':{" + BASE + "," + BANK_DRAFTS + "}}");
        run("{'operate':'addchequeinventory','entity':'cdm_bankdrafts','ids':[1]}");
        run("{'operate':'addchequeinventory','entity':'cdm_bankdrafts','ids':[1]}");
        // The second run adds nothing: the two rows of bill 1 give two cheques in all, and no
        // receivable is written.
        assertEquals(2, DataStore.load("cdm_cheque").size());
        assertTrue(DataStore.load("cdm_receivablebill").isEmpty());
    }

    @Test
    void deleteRefusesBillsWithSyncedRows() {
        start("{'data':{" + BANK_DRAFTS + "}}");
        // Bill 2 holds a row whose datasource is bank, so it is refused and kept, while bill 1,
        // with imported rows only, is deleted.
        Host.Result result = run("{'operate':'delete','entity':'cdm_bankdrafts','ids':[1,2]}");
        assertEquals("[1]", result.accepted.toString());
        assertEquals("存在非引入的票据明细，不能删除。", result.refused.get("2"));
        assertNull(record("cdm_bankdrafts", 1));
        assertNotNull(record("cdm_bankdrafts", 2));
    }

    @Test
    void importSavesCheckedRowsTaggedAsImported() {
        startWithParams();
        Host.Result result = importRows("new", row("C01", "CNY", "{'e_draftbillno':'B1','e_issplit':false,'e_draftamount':1}"),
                row("C01", "CNY", "{'e_draftbillno':'B2','e_issplit':true,'e_subbillstartflag':1,'e_subbillendflag':500,"
                        + "'e_subbillrange':'1-500','e_draftamount':5.00}"));
        assertEquals(2, result.accepted.size());
        assertEquals("[radiofield1, radiofield2]", result.hidden.toString());
        // The first row of each saved bill is tagged with datasource import.
        DataStore.load("cdm_bankdrafts").forEach(bill ->
                assertEquals("import", bill.getDynamicObjectCollection("bankdraftentry").get(0).getString("e_datasource")));
    }

    /**
     * Row 1 is valid and row 2 carries one fault, yet nothing is saved and only row 2 is reported,
     * so one bad row stops the whole batch. The faults are: C02 is not parameter organization 100;
     * USD differs from the CNY of row 1; B1 repeats row 1; two entries of one row share B2; a
     * missing e_issplit ends in a NullPointerException; range 1-499 is refused for amount 5.00
     * where 1-500 passes; start flag 9 exceeds end flag 2.
     */
    @ParameterizedTest
    @CsvSource(delimiter = '|', value = {
        "C02|CNY|{'e_draftbillno':'B2','e_issplit':false}|资金组织编码“C02”与所选择的引入资金组织参数不匹配，请检查。",
        "C01|USD|{'e_draftbillno':'B2','e_issplit':false}|不能同时引入多种币种，请检查。",
        "C01|CNY|{'e_draftbillno':'B1','e_issplit':false}|票据号码“B1”重复，请检查。",
        "C01|CNY|{'e_draftbillno':'B2','e_issplit':true,'e_subbillstartflag':1,'e_subbillendflag':500,'e_subbillrange':'1-500','e_draftamount':5.00},{'e_draftbillno':'B2','e_issplit':false}|票据号码“B2”重复，请检查。",
        "C01|CNY|{'e_draftbillno':'B2'}|java.lang.NullPointerException",
        "C01|CNY|{'e_draftbillno':'B2','e_issplit':true,'e_subbillstartflag':1,'e_subbillendflag':499,'e_subbillrange':'1-499','e_draftamount':5.00}|子票区间与票据金额不相符，请检查。",
        "C01|CNY|{'e_draftbillno':'B2','e_issplit':true,'e_subbillstartflag':9,'e_subbillendflag':2,'e_subbillrange':'9-2','e_draftamount':5.00}|“子票包开始标识”不能大于“子票包结束标识”，请检查。"
    })
    void importWithOneBadRowSavesNothing(String org, String currency, String entry, String message) {
        startWithParams();
        Host.Result result = importRows("new", row("C01", "CNY", "{'e_draftbillno':'B1','e_issplit':false}"), row(org, currency, entry));
        assertTrue(result.accepted.isEmpty());
        assertEquals("{row 2=" + message + "}", result.refused.toString());
        assertTrue(DataStore.load("cdm_bankdrafts").isEmpty());
    }

    @Test
    void overrideImportChecksNoRow() {
        startWithParams();
        // Under override, a row with organization C02 and currency USD, both refused under new, is
        // still saved.
        assertEquals(1, importRows("override", row("C02", "USD", "{'e_draftbillno':'B1','e_issplit':false}")).accepted.size());
    }
}
