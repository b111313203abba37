/*
 * Tells whether a company takes electronic drafts: one of the accounts it may use is marked for
 * electronic drafts.
 */
package kd.tmc.cdm.common.helper;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.fbp.common.helper.TmcAccountHelper;

/**
 * 应收电子票据帮助类
 */
public class RecEleDraftHelper {

    /**
     * 资金组织是否开通电票：其可用银行账户中有开通电票的账户
     *
     * @param companyId 资金组织 id
     * @return boolean
     */
    public static boolean isElectronicbill(Object companyId) {
        QFilter filter = TmcAccountHelper.getAccountBankFilterByOrg((Long) companyId);
        return QueryServiceHelper.query("bd_accountbanks", "id,iselecdraft", new QFilter[]{filter}).stream()
                .anyMatch(account -> account.getBoolean("iselecdraft"));
    }
}
