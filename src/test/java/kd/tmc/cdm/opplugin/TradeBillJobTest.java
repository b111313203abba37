/*
 * Runs trade bill and guarantee operations on seeded drafts and trades, checking refusals, status
 * changes and draft locks. Receivables 10 and 11 are registered and locked, 12 is endorsed, and 14
 * is registered but held by guarantee 90. Trades 20 to 25 differ in status, trade type and entry
 * results.
 */
package kd.tmc.cdm.opplugin;

import static kd.tmc.cdm.HostRun.record;
import static kd.tmc.cdm.HostRun.run;
import static kd.tmc.cdm.HostRun.start;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.DataStore;
import kd.bos.host.Host;

class TradeBillJobTest {

    @BeforeEach
    void startWithDraftsAndTrades() {
        start("{'data':{'bd_settlementtype':[{'id':60,'settlementtype':'3','enable':'1'}],"
                + "'bd_accountbanks':[{'id':200,'company':{'id':100}}],'cdm_billtype':[{'id':300,'settlementtype':'bank'}],"
                + "'cdm_receivablebill':[{'id':10,'draftbillno':'A1','draftbillstatus':'registered','islocked':true},"
                + "{'id':11,'draftbillno':'A2','draftbillstatus':'registered','islocked':true},"
                + "{'id':12,'draftbillno':'A3','draftbillstatus':'endorsed'},{'id':14,'draftbillno':'A4','draftbillstatus':'registered','guarantee':{'id':90}}],"
                + "'cdm_payablebill':[{'id':13,'draftbillno':'P1','draweraccount':{'id':200}}],"
                + "'cdm_guarantee':[{'id':90,'entrys':[{'draftbill':{'id':14}}]}],"
                + "'cdm_drafttradebill':[{'id':20,'billstatus':'A','tradetype':'endorse','entrys':[{'draftbill':{'id':10}},{'draftbill':{'id':11}}]},"
                + "{'id':21,'billstatus':'C','tradetype':'discount','bankaccount':{'id':200},'entrys':[{'draftbill':{'id':10},'billamt':100}]},"
                + "{'id':22,'billstatus':'C','tradetype':'payoff','drafttype':{'id':300},'entrys':[{'draftbill':{'id':13},'billamt':100}]},"
                + "{'id':23,'billstatus':'B','tradetype':'endorse','entrys':[{'draftbill':{'id':10}}]},"
                + "{'id':24,'billstatus':'B','tradetype':'endorse','entrys':[{'draftbill':{'id':11},'transtatus':'success'}]},"
                + "{'id':25,'billstatus':'C','tradetype':'endorse','entrys':[{'draftbill':{'id':11},'transtatus':'failing'}]}]}}");
    }

    private static Host.Result operate(String key, String ids) {
        return run("{'operate':'" + key + "','entity':'cdm_drafttradebill','ids':[" + ids + "]}");
    }

    @Test
    void guaranteeSaveLinksItsDraftsAndDeleteUnlinksThem() {
        // Saving writes the new guarantee id into each listed draft, and deleting clears it again.
        Host.Result saved = run("{'operate':'save','entity':'cdm_guarantee','bills':[{'entrys':[{'draftbill':{'id':10}},{'draftbill':{'id':11}}]}]}");
        long id = (Long) saved.accepted.get(0);
        assertEquals(id, record("cdm_receivablebill", 10).getLong("guarantee"));
        assertEquals(id, record("cdm_receivablebill", 11).getLong("guarantee"));
        run("{'operate':'delete','entity':'cdm_guarantee','ids':[" + id + "]}");
        assertNull(record("cdm_guarantee", id));
        assertNull(record("cdm_receivablebill", 10).get("guarantee"));
    }

    @Test
    void guaranteeSaveRefusesEndorsedOrOtherwiseGuaranteedDrafts() {
        // Guarantee 91 lists endorsed draft 12 and guarantee 92 lists draft 14, which is already
        // tied to 90, so both are refused. Guarantee 90, re-saved with its own draft 14, passes.
        Host.Result result = run("{'operate':'save','entity':'cdm_guarantee','bills':[{'id':91,'entrys':[{'draftbill':{'id':12}}]},"
                + "{'id':92,'entrys':[{'draftbill':{'id':14}}]},{'id':90,'entrys':[{'draftbill':{'id':14}}]}]}");
        assertEquals("票据“A3”不是已登记状态，不能担保。", result.refused.get("91"));
        assertEquals("票据“A4”已关联其他担保。", result.refused.get("92"));
        assertEquals("[90]", result.accepted.toString());
        assertNull(record("cdm_guarantee", 91));
    }

    @Test
    void deleteReleasesTheDraftsOfSavedTradesOnly() {
        // Trade 21, in status C, is refused. Trade 20, in status A, is deleted and unlocks its
        // drafts, which is checked on draft 11.
        Host.Result result = operate("delete", "20,21");
        assertEquals("只有暂存状态的单据才能删除。", result.refused.get("21"));
        assertNull(record("cdm_drafttradebill", 20));
        assertFalse(record("cdm_receivablebill", 11).getBoolean("islocked"));
    }

    @Test
    void invalidFailsEveryEntryAndReleasesTheDrafts() {
        // Every entry of trade 20 turns failing, which is checked on the second entry, and draft
        // 10 is unlocked.
        operate("invalid", "20");
        assertEquals("failing", record("cdm_drafttradebill", 20).getDynamicObjectCollection("entrys").get(1).getString("transtatus"));
        assertFalse(record("cdm_receivablebill", 10).getBoolean("islocked"));
    }

    @Test
    void unsubmitTakesBackSubmittedTradesWithoutResults() {
        // Only 23 passes: 24 also has status B but its entry already has a success result, and 20
        // has status A.
        Host.Result result = operate("unsubmit", "23,24,20");
        assertEquals("[23]", result.accepted.toString());
        assertEquals("A", record("cdm_drafttradebill", 23).getString("billstatus"));
        assertEquals("单据已有票据交易结果，不能撤销提交。", result.refused.get("24"));
        assertEquals("只有已提交的单据才能撤销提交。", result.refused.get("20"));
    }

    @Test
    void preWriteOffPassesAuditedTradesWithoutFailures() {
        // Trade 21 has status C and no failing entry, 25 has status C but a failing entry, and 23
        // has status B.
        Host.Result result = operate("prewriteoff", "21,25,23");
        assertEquals("[21]", result.accepted.toString());
        assertEquals("单据有交易失败的票据，不能预核销。", result.refused.get("25"));
        assertEquals("只有已审核的单据才能预核销。", result.refused.get("23"));
    }

    @Test
    void suppleCasBillPushesEachTradeToItsCashierBillOnce() {
        // Discount trade 21 yields a receipt bill with settlement type 60, the only one seeded,
        // and one draft info for its single entry. Payoff trade 22 yields a payment bill, and both
        // bills keep the trade as source.
        assertEquals("[21, 22]", operate("supplecasbill", "21,22").accepted.toString());
        DynamicObject recBill = DataStore.load("cas_recbill").get(0);
        assertEquals("21 A1 60", recBill.getLong("sourcebillid") + " " + recBill.getString("settletnumber") + " " + recBill.getLong("settletype"));
        assertEquals(1, recBill.getDynamicObjectCollection("cas_draftinfo").size());
        assertEquals(22, DataStore.load("cas_paybill").get(0).getLong("sourcebillid"));
        // A second push of 21 is refused because its cashier bill exists, and endorse trade 25
        // produces no cashier bill. For trade 23 only the refusal itself is checked.
        assertEquals("单据已生成出纳单据，无须补充。", operate("supplecasbill", "21").refused.get("21"));
        assertEquals("该业务类型不生成出纳单据。", operate("supplecasbill", "25").refused.get("25"));
        assertTrue(operate("supplecasbill", "23").refused.containsKey("23"));
    }
}
