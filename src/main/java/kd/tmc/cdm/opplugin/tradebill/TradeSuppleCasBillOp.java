/*
 * Binds the operation that adds cashier bills for a trade bill to TradeSuppleCasBillService and
 * uses TradeSuppleCasBillValidator as its single validator, creating a new instance of each on
 * every call.
 */
package kd.tmc.cdm.opplugin.tradebill;

import kd.tmc.cdm.business.opservice.tradebill.TradeSuppleCasBillService;
import kd.tmc.cdm.business.validate.tradebill.TradeSuppleCasBillValidator;
import kd.tmc.fbp.business.opservice.ITmcBizOppService;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.opplugin.TmcOperationServicePlugIn;

/**
 * @Description 票据业务处理单 补充生成出纳单据
 */
public class TradeSuppleCasBillOp extends TmcOperationServicePlugIn {

    @Override
    public ITmcBizOppService getBizOppService() {
        return new TradeSuppleCasBillService();
    }

    @Override
    public AbstractTmcBizOppValidator getBizOppValidator() {
        return new TradeSuppleCasBillValidator();
    }
}
