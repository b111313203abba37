/*
 * Checks that a customer or supplier named in a draft operation was created by the operating
 * company; otherwise the operation is refused with a KDBizException naming it.
 */
package kd.tmc.cdm.common.helper;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 基础资料帮助类
 */
public class BaseDataHelper {

    /**
     * 校验资金组织对客户或供应商的权限：其创建组织须为该资金组织
     *
     * @param opName    操作名称
     * @param entity    bd_customer 或 bd_supplier
     * @param id        客户或供应商 id
     * @param companyId 资金组织 id
     */
    public static void checkCustomerOrSupplyAuth(String opName, String entity, Long id, Long companyId) {
        DynamicObjectCollection rows = QueryServiceHelper.query(entity, "id,createorg",
                new QFilter[]{new QFilter("id", "=", id)});
        if (rows.isEmpty() || rows.get(0).getLong("createorg") != companyId) {
            throw new KDBizException(ResManager.loadKDString("资金组织无权对该往来单位执行“%s”操作，请检查。",
                    "BaseDataHelper_0", "tmc-cdm-common", opName));
        }
    }
}
