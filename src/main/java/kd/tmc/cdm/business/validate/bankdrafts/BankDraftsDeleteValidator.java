/*
 * Refuses to delete a bank draft bill that holds rows synced from the bank: only imported rows
 * (e_datasource "import") may be deleted.
 */
package kd.tmc.cdm.business.validate.bankdrafts;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;

/**
 * 银行汇票删除校验
 */
public class BankDraftsDeleteValidator extends AbstractTmcBizOppValidator {

    @Override
    public void validate() {
        for (ExtendedDataEntity dataEntity : getDataEntities()) {
            boolean hasSynced = dataEntity.getDataEntity().getDynamicObjectCollection("bankdraftentry").stream()
                    .anyMatch(row -> !"import".equals(row.getString("e_datasource")));
            if (hasSynced) {
                addErrorMessage(dataEntity, ResManager.loadKDString("存在非引入的票据明细，不能删除。",
                        "BankDraftsDeleteValidator_0", "tmc-cdm-business"));
            }
        }
    }
}
