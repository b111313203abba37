/*
 * Checks a sign company change: the new company must be enabled, and the holder account (conectno)
 * must be an account of that company that is not closed.
 */
package kd.tmc.cdm.business.validate.elcDraft;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.common.helper.TmcAccountHelper;

/**
 * 电子汇票签票方变更校验
 */
public class ElcDraftSignCompanyChgValidator extends AbstractTmcBizOppValidator {

    @Override
    public void validate() {
        for (ExtendedDataEntity dataEntity : getDataEntities()) {
            DynamicObject bill = dataEntity.getDataEntity();
            DynamicObject company = bill.getDynamicObject("company");
            // A missing company becomes id 0, which is then queried like any other id. When no org
            // has that id, the bill fails the check below.
            long companyId = company == null ? 0L : company.getLong("id");
            DynamicObjectCollection orgs = QueryServiceHelper.query("bos_org", "id,enable",
                    new QFilter[]{new QFilter("id", "=", companyId)});
            // The company fails when no org row matches or the first row's enable flag is false.
            if (orgs.isEmpty() || !orgs.get(0).getBoolean("enable")) {
                addErrorMessage(dataEntity, ResManager.loadKDString("资金组织未启用，不能变更签票方。",
                        "ElcDraftSignCompanyChgValidator_0", "tmc-cdm-business"));
                // Skipping to the next bill keeps one error per bill and spares the account query
                // when the company already fails.
                continue;
            }
            // Accounts are limited to those the TmcAccountHelper filter allows for this company,
            // and their number must equal conectno.
            DynamicObjectCollection accounts = QueryServiceHelper.query("bd_accountbanks", "id,acctstatus",
                    new QFilter[]{TmcAccountHelper.getAccountBankFilterByOrg(companyId),
                            new QFilter("bankaccountnumber", "=", bill.getString("conectno"))});
            // Only the first matching row's acctstatus is read. An empty result or a status of
            // "closed" both give the same message, with conectno filled into %s.
            if (accounts.isEmpty() || "closed".equals(accounts.get(0).getString("acctstatus"))) {
                addErrorMessage(dataEntity, String.format(ResManager.loadKDString("资金组织对持票账号“%s”没有权限，或账户已销户。",
                        "ElcDraftSignCompanyChgValidator_1", "tmc-cdm-business"), bill.getString("conectno")));
            }
        }
    }
}
