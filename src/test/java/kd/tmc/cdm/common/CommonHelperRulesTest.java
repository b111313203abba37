/*
 * Checks three helper rules directly. A sign deal whose only endorser is null is not a return note
 * when no company is passed. The partner authority check passes for a supplier created by the
 * given organization and throws for an id that is not in the data. A company whose only bank
 * account lacks the electronic-draft flag takes no electronic drafts.
 */
package kd.tmc.cdm.common;

import static kd.tmc.cdm.HostRun.start;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.tmc.cdm.common.helper.BaseDataHelper;
import kd.tmc.cdm.common.helper.RecEleDraftHelper;
import kd.tmc.cdm.common.helper.ReturnNoteSetHelper;

class CommonHelperRulesTest {

    @Test
    void draftWithoutCompanyIsNoReturnNote() {
        DynamicObject bill = new DynamicObject("cdm_electronic_sign_deal");
        bill.getDynamicObjectCollection("entryentity").addNew().set("endorsor", null);
        assertFalse(ReturnNoteSetHelper.isReturnNote(null, bill));
    }

    @Test
    void unknownCustomerFailsTheAuthorityCheck() {
        start("{'data':{'bd_supplier':[{'id':110,'createorg':{'id':100}}]}}");
        // Supplier 110 was created by organization 100, so this call must not throw, while id 111
        // is absent and does throw.
        BaseDataHelper.checkCustomerOrSupplyAuth("Pledge", "bd_supplier", 110L, 100L);
        assertEquals("资金组织无权对该往来单位执行“Pledge”操作，请检查。",
                assertThrows(KDBizException.class, () -> BaseDataHelper.checkCustomerOrSupplyAuth("Pledge", "bd_supplier", 111L, 100L)).getMessage());
    }

    @Test
    void companyWithoutElectronicAccountTakesNoElectronicDrafts() {
        start("{'data':{'bd_accountbanks':[{'id':200,'company':{'id':100},'iselecdraft':'0'},{'id':201,'company':{'id':101},'iselecdraft':'1'}]}}");
        assertFalse(RecEleDraftHelper.isElectronicbill(100L));
    }
}
