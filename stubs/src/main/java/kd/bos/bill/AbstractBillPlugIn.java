/*
 * Stand-in for the host platform's bill form plug-in base (kd.bos): the import look-up event, doing
 * nothing unless overridden.
 */
package kd.bos.bill;

import kd.bos.entity.datamodel.events.QueryImportBasedataEventArgs;

public abstract class AbstractBillPlugIn {

    public void queryImportBasedata(QueryImportBasedataEventArgs e) {
    }
}
