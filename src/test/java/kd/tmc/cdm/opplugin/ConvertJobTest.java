/*
 * Pushes trade bills to cashier receipt and payment bills, and allocation bills to trade bills,
 * then checks the mapped fields. DATA seeds settlement types, payment identifies, accounts with
 * their settlement type lists, a bill type, drafts, a split log and five trades, each shaped for
 * one rule. push and allocate restart the host on every call, so each call sees the seed afresh.
 * Both return the record made for the first accepted id.
 */
package kd.tmc.cdm.opplugin;

import static kd.tmc.cdm.HostRun.record;
import static kd.tmc.cdm.HostRun.run;
import static kd.tmc.cdm.HostRun.start;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.ExtendedDataEntitySet;
import kd.bos.entity.botp.plugin.ConvertOption;
import kd.bos.entity.botp.plugin.args.AfterFieldMappingEventArgs;
import kd.bos.host.Host;
import kd.tmc.cdm.opplugin.tradebill.SettlementTypeConvertPlugin;

class ConvertJobTest {

    /**
     * Types 60 to 62 share settlementtype 3 and only 61 is the default, while 63 has a different
     * settlementtype. Account 200 lists 60 and 61, and account 201 lists 62 and 63. Log 80 records
     * draft 11 split into sub-draft 14.
     */
    private static final String DATA = "'bd_settlementtype':[{'id':60,'settlementtype':'3','enable':'1'},"
            + "{'id':61,'settlementtype':'3','enable':'1','isdefault':true},{'id':62,'settlementtype':'3','enable':'1'},{'id':63,'settlementtype':'1','enable':'1'}],"
            + "'cas_paymentidentify':[{'id':70,'type':'1','enable':'0'},{'id':71,'type':'1','enable':'1'}],"
            + "'bd_accountbanks':[{'id':200,'company':{'id':100},'iselecdraft':true,'settlementtype':[{'fbasedataid':{'id':60}},{'fbasedataid':{'id':61}}]},"
            + "{'id':201,'company':{'id':100},'settlementtype':[{'fbasedataid':{'id':62}},{'fbasedataid':{'id':63}}]}],"
            + "'cdm_billtype':[{'id':300,'settlementtype':'business','billmedium':'electric'}],"
            + "'cdm_receivablebill':[{'id':10,'draftbillno':'A1','company':{'id':100},'currency':{'id':1},'amount':100,'draftbilltype':{'id':300}},"
            + "{'id':11,'draftbillno':'A2'},{'id':12,'draftbillno':'A3'},{'id':14,'draftbillno':'A2-S'}],"
            + "'cdm_payablebill':[{'id':13,'draftbillno':'P1','draweraccount':{'id':201},'acceptername':'甲','accepteraccount':'888'}],"
            + "'cdm_draftbill_log':[{'id':80,'issplit':'1','draftid':11,'splitedsubbillid':14}],"
            + "'cdm_drafttradebill':[{'id':20,'tradetype':'discount','company':{'id':100},'bankaccount':{'id':200},'entrys':["
            + "{'draftbill':{'id':10},'billamt':100},{'draftbill':{'id':11},'billamt':50,'transtatus':'success','billlogid':80},"
            + "{'draftbill':{'id':12},'billamt':30,'transtatus':'failing'}]},"
            + "{'id':21,'tradetype':'payoff','drafttype':{'id':300},'depositdeduct':true,'amount':1000,'depositamount':200,'deductamount':50,"
            + "'entrys':[{'draftbill':{'id':13},'billamt':600},{'draftbill':{'id':13},'billamt':400}]},"
            + "{'id':22,'tradetype':'redeem','payeetypetext':'other','entrys':[{'draftbill':{'id':10},'billamt':100}]},"
            + "{'id':23,'tradetype':'endorse','entrys':[{'draftbill':{'id':10}}]},"
            + "{'id':24,'tradetype':'discount','bankaccount':{'id':201},'entrys':[{'draftbill':{'id':10},'billamt':100}]}]";

    private static DynamicObject push(String target, long id, String variables) {
        start("{'data':{" + DATA + "}}");
        Host.Result result = run("{'push':'cdm_drafttradebill','target':'" + target + "','ids':[" + id + "],'variables':{" + variables + "}}");
        return record(target, (Long) result.accepted.get(0));
    }

    @Test
    void discountTradeFillsTheReceiptBillFromTheKeptEntries() {
        // Of the three entries of trade 20, the failing one on draft 12 is dropped. The successful
        // one on split draft 11 points through log 80 to sub-draft 14, while the number list still
        // shows A2.
        DynamicObject recBill = push("cas_recbill", 20, "");
        assertEquals("A1; A2", recBill.getString("settletnumber"));
        DynamicObjectCollection infos = recBill.getDynamicObjectCollection("cas_draftinfo");
        assertEquals("10 1 14 2", infos.get(0).getLong("draftbillinfo") + " " + infos.get(0).getLong("srcbillindex") + " "
                + infos.get(1).getLong("draftbillinfo") + " " + infos.get(1).getLong("srcbillindex"));
        assertEquals(14, recBill.getDynamicObjectCollection("draftbill").get(1).getLong("fbasedataid"));
        // Account 200 lists 60 and 61, and 61 is the default.
        assertEquals(61, recBill.getLong("settletype"));
    }

    @Test
    void payoffTradeWithDepositDeductPaysTheNetAmountInOneRow() {
        // Trade 21 has amount 1000, which is also the sum of its rows, 600 plus 400. Less deposit
        // 200 and deduction 50, it pays 750 in one entry.
        DynamicObject payBill = push("cas_paybill", 21, "");
        assertEquals(0, new BigDecimal("750").compareTo(payBill.getBigDecimal("actpayamt")));
        DynamicObjectCollection entry = payBill.getDynamicObjectCollection("entry");
        assertEquals("1 750 750", entry.size() + " " + entry.get(0).getBigDecimal("e_actamt") + " " + entry.get(0).getBigDecimal("e_payableamt"));
        assertEquals("888 甲", payBill.getString("payeebanknum") + " " + payBill.getString("payeename"));
        // Drawer account 201 of draft 13 lists 62 and 63, and 62 is the one taken.
        assertEquals(62, payBill.getLong("settletype"));
    }

    @Test
    void redeemTradeFromWriteOffGetsTheEnabledPaymentIdentify() {
        // Only with isfromwriteoff set to y does the redeem trade get a payment identify, and it
        // is the enabled 71 rather than the disabled 70.
        assertEquals(71, push("cas_paybill", 22, "'isfromwriteoff':'y'").getLong("paymentidentify"));
        assertNull(push("cas_paybill", 22, "").get("paymentidentify"));
    }

    @Test
    void unsupportedTradeTypeStopsThePush() {
        start("{'data':{" + DATA + "}}");
        // Endorse trade 23 is refused with an error and nothing is created.
        Host.Result result = run("{'push':'cdm_drafttradebill','target':'cas_paybill','ids':[23]}");
        assertEquals("不支持的票据类型: endorse", result.error);
        assertTrue(result.accepted.isEmpty());
    }

    @Test
    void accountWithoutDefaultSettlementTypeTakesTheFirstListed() {
        // Account 201 lists 62 and 63 with no default, so the first one, 62, is used.
        assertEquals(62, push("cas_recbill", 24, "").getLong("settletype"));
    }

    @Test
    void receiptBillWithASettlementTypeKeepsItAndTheNextTargetStillGetsOne() {
        start("{'data':{" + DATA + "}}");
        // Calls the plugin directly with two targets mapped from trades 20 and 24. The first
        // already holds type 63 and keeps it, and the empty second one still gets 62 from account
        // 201.
        DynamicObject kept = new DynamicObject("cas_recbill");
        kept.set("settletype", record("bd_settlementtype", 63));
        DynamicObject next = new DynamicObject("cas_recbill");
        SettlementTypeConvertPlugin plugIn = new SettlementTypeConvertPlugin();
        plugIn.initialize(new DynamicObjectType("cas_recbill"), new ConvertOption(Collections.emptyMap()));
        plugIn.afterFieldMapping(new AfterFieldMappingEventArgs(new ExtendedDataEntitySet("cas_recbill",
                Arrays.asList(target(kept, 20), target(next, 24))), Collections.singletonMap("id", new DynamicProperty("id"))));
        assertEquals("63 62", kept.getLong("settletype") + " " + next.getLong("settletype"));
    }

    /**
     * Sets ConvertSource to one trade row of the given id, which gives the plugin the source trade
     * of this target.
     */
    private static ExtendedDataEntity target(DynamicObject bill, long tradeId) {
        DynamicObject row = new DynamicObject("cdm_drafttradebill");
        row.set("id", tradeId);
        ExtendedDataEntity target = new ExtendedDataEntity(bill);
        target.setValue("ConvertSource", Collections.singletonList(row));
        return target;
    }

    /**
     * Seeds an indirect allocation that moves 60 of receivable 10 to company 101, together with
     * the caller's receivable, and pushes it into a trade bill.
     */
    private static DynamicObject allocate(String incomingReceivable) {
        start("{'data':{" + DATA + ",'bos_org':[{'id':100},{'id':101}],'cdm_receivablebill':[{'id':10,'draftbillno':'A1','amount':100,"
                + "'company':{'id':100},'draftbilltype':{'id':300}}," + incomingReceivable + "],"
                + "'cdm_draftallocation':[{'id':40,'dispatchrule':'indirect','biztype':'allocate','incompany':{'id':101},"
                + "'drafttype':{'id':300},'entryentity':[{'e_draftbill':{'id':10},'e_amount':60,'draftbilllogid':81}]}]}}");
        Host.Result result = run("{'push':'cdm_draftallocation','target':'cdm_drafttradebill','ids':[40]}");
        return record("cdm_drafttradebill", (Long) result.accepted.get(0));
    }

    @Test
    void allocationTradeTakesTheIncomingCompanysReceivableOfTheSameDraft() {
        // Receivable 15 of company 101 replaces draft 10 when it has the same draft number A1 or
        // has sourcedraft 10, and its available amount 55 replaces the allocated 60.
        DynamicObjectCollection entrys = allocate("{'id':15,'draftbillno':'A1','amount':60,'availableamount':55,"
                + "'draftbillstatus':'registered','rptype':'receivebill','company':{'id':101}}").getDynamicObjectCollection("entrys");
        assertEquals("1 15 55", entrys.size() + " " + entrys.get(0).getLong("draftbill") + " " + entrys.get(0).getBigDecimal("billamt"));
        assertEquals(15, allocate("{'id':15,'sourcedraft':{'id':10},'availableamount':55}")
                .getDynamicObjectCollection("entrys").get(0).getLong("draftbill"));
    }

    @Test
    void allocationTradeMarksSplitAndCarriesTheBillLog() {
        // When receivable 15 matches neither way, the entry keeps draft 10, is marked for
        // splitting and carries the bill log 81 of the allocation row.
        DynamicObject entry = allocate("{'id':15}").getDynamicObjectCollection("entrys").get(0);
        assertEquals("10 true 81", entry.getLong("draftbill") + " " + entry.getBoolean("isneedsplit") + " " + entry.getLong("billlogid"));
    }
}
