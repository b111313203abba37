/*
 * Handles the base data lookup event raised while importing draft trade bills, but only writes an
 * info log line when the event fires and leaves the event arguments unchanged.
 */
package kd.tmc.cdm.opplugin.tradebill;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.entity.datamodel.events.QueryImportBasedataEventArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/**
 * @Descripation 票据交易基础资料导入
 * 
 */
public class TradeBillBaseDataImport extends AbstractBillPlugIn {
    private static final Log logger = LogFactory.getLog(TradeBillBaseDataImport.class);
    private static final String DRAFTBILL = "draftbill";

    @Override
    public void queryImportBasedata(QueryImportBasedataEventArgs e) {

        logger.info("TradeBillBaseDataImport,queryImportBasedata start");
    }
}
