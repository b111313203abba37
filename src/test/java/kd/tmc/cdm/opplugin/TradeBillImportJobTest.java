/*
 * Imports trade bill rows whose entries name a stored receivable by bill number and draft number,
 * then checks which rows are saved or refused. The seed holds receivables R10 registered, R11
 * endorsed and R12 with bill status A, all of company C01. It also holds customers CU01, created
 * by C02, and CU02, created by C01.
 */
package kd.tmc.cdm.opplugin;

import static kd.tmc.cdm.HostRun.record;
import static kd.tmc.cdm.HostRun.run;
import static kd.tmc.cdm.HostRun.start;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

import kd.bos.host.Host;

class TradeBillImportJobTest {

    @BeforeEach
    void startWithDrafts() {
        start("{'data':{'bos_org':[{'id':100,'number':'C01'},{'id':101,'number':'C02'}],"
                + "'bd_customer':[{'id':110,'number':'CU01','createorg':{'id':101}},{'id':111,'number':'CU02','createorg':{'id':100}}],"
                + "'cdm_receivablebill':[{'id':10,'billno':'R10','billstatus':'C','draftbillno':'A1','draftbillstatus':'registered','company':{'id':100}},"
                + "{'id':11,'billno':'R11','billstatus':'C','draftbillno':'A2','draftbillstatus':'endorsed','company':{'id':100}},"
                + "{'id':12,'billno':'R12','billstatus':'A','draftbillno':'A3','company':{'id':100}}]}}");
    }

    private static Host.Result importRow(String row) {
        return run("{'import':'cdm_drafttradebill','option':{'importtype':'new'},'rows':[{'company':{'number':'C01'}," + row + "}]}");
    }

    @Test
    void importSavesTheRowPointingAtTheStoredDraft() {
        // The draft of the entry is resolved through bill number R10 to stored receivable 10.
        Host.Result result = importRow("'tradetype':'discount','entrys':[{'billnofield':'R10','draftbill':{'draftbillno':'A1'}}]");
        assertEquals(10, record("cdm_drafttradebill", (Long) result.accepted.get(0))
                .getDynamicObjectCollection("entrys").get(0).getLong("draftbill"));
    }

    /**
     * Row 1, a payinterest trade on R11, is valid and saved while row 2 fails alone, so here one
     * bad row does not stop the batch. The cases are: no bill number; unknown R99; R12 in status
     * A; row company C02 against C01 of R10; draft number A9 against A1 of R10; no draft at all,
     * which ends in a NullPointerException; endorsing R11, which is already endorsed; and
     * endorsing to CU01, which was created by C02, with Endorse named in the refusal.
     */
    @ParameterizedTest
    @CsvSource(delimiter = '|', value = {
        "'tradetype':'discount','entrys':[{'draftbill':{'draftbillno':'A1'}}]|票据“A1”请填写已选票据分录的票据单据编号。",
        "'tradetype':'discount','entrys':[{'billnofield':'R99','draftbill':{'draftbillno':'A1'}}]|票据“A1”的单据编号“R99”在票据库中不存在，请核对。",
        "'tradetype':'discount','entrys':[{'billnofield':'R12','draftbill':{'draftbillno':'A3'}}]|票据“R12”的单据状态须为“已审核”。",
        "'tradetype':'discount','company':{'number':'C02'},'entrys':[{'billnofield':'R10','draftbill':{'draftbillno':'A1'}}]|票据“R10”的资金组织与业务处理单的资金组织不一致。",
        "'tradetype':'discount','entrys':[{'billnofield':'R10','draftbill':{'draftbillno':'A9'}}]|票据“R10”的票据号码和导入文件的票据号码不一致。",
        "'tradetype':'discount','entrys':[{'billnofield':'R10'}]|java.lang.NullPointerException",
        "'tradetype':'endorse','entrys':[{'billnofield':'R11','draftbill':{'draftbillno':'A2'}}]|导入业务处理为“背书”的单据，票据“A2”的票据状态为“已背书”，须为“已登记”状态。",
        "'tradetype':'endorse','payeetypetext':'bd_customer','beendorsor':{'number':'CU01'},'entrys':[{'billnofield':'R10','draftbill':{'draftbillno':'A1'}}]|资金组织无权对该往来单位执行“Endorse”操作，请检查。"
    })
    void importRefusesOnlyTheBadRow(String row, String message) {
        Host.Result result = run("{'import':'cdm_drafttradebill','option':{'importtype':'new'},'rows':[{'company':{'number':'C01'},"
                + "'tradetype':'payinterest','entrys':[{'billnofield':'R11','draftbill':{'draftbillno':'A2'}}]},{'company':{'number':'C01'}," + row + "}]}");
        assertEquals(1, result.accepted.size());
        assertEquals("{row 2=" + message + "}", result.refused.toString());
    }

    @Test
    void endorseToACustomerOfTheCompanyIsSaved() {
        // CU02 was created by C01, so the authority check passes and the endorse row is saved.
        assertEquals(1, importRow("'tradetype':'endorse','payeetypetext':'bd_customer','beendorsor':{'number':'CU02'},"
                + "'entrys':[{'billnofield':'R10','draftbill':{'draftbillno':'A1'}}]").accepted.size());
    }

    @Test
    void importRaisesTheBaseDataLookUpOfTheFormPlugIn() {
        // Captures standard error around the import to see that the base-data lookup logs its
        // start line, and restores the stream in finally even if the import throws.
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setErr(new PrintStream(log));
        try {
            importRow("'tradetype':'discount','entrys':[{'billnofield':'R10','draftbill':{'draftbillno':'A1'}}]");
        } finally {
            System.setErr(err);
        }
        assertTrue(log.toString().contains("TradeBillBaseDataImport - TradeBillBaseDataImport,queryImportBasedata start"));
    }
}
