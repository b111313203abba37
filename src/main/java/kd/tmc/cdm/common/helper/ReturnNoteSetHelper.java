/*
 * Tells whether an electronic draft has come back to a company: the company already stands, by
 * name, as an endorser in the draft's endorsement rows.
 */
package kd.tmc.cdm.common.helper;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 回头票标识
 */
public class ReturnNoteSetHelper {

    /**
     * 资金组织已是票据背书记录中的背书人时，为回头票
     *
     * @param company 资金组织，为空时不是回头票
     * @param bill    票据，背书记录为分录 entryentity
     * @return boolean
     */
    public static boolean isReturnNote(DynamicObject company, DynamicObject bill) {
        if (company == null) {
            return false;
        }
        String companyName = company.getString("name");
        return bill.getDynamicObjectCollection("entryentity").stream()
                .anyMatch(row -> companyName != null && companyName.equals(row.getString("endorsor")));
    }
}
