/*
 * Stand-in for the treasury framework's account helper (kd.tmc.fbp): the accounts an organization
 * may use are those whose company is that organization.
 */
package kd.tmc.fbp.common.helper;

import kd.bos.orm.query.QFilter;

public class TmcAccountHelper {

    public static QFilter getAccountBankFilterByOrg(Long orgId) {
        return new QFilter("company", "=", orgId);
    }
}
