/*
 * Bank-draft delete operation plugin; its business validation is delegated to
 * BankDraftsDeleteValidator, returned through getBizOppValidator.
 */
package kd.tmc.cdm.opplugin.bankdrafts;

import kd.tmc.cdm.business.validate.bankdrafts.BankDraftsDeleteValidator;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.opplugin.TmcOperationServicePlugIn;

public class BankDraftsDeleteOp extends TmcOperationServicePlugIn {

    public AbstractTmcBizOppValidator getBizOppValidator() {
        return new BankDraftsDeleteValidator();
    }
}
