/*
 * Stand-in for the treasury framework's data service helper (kd.tmc.fbp), on the host's services.
 */
package kd.tmc.fbp.common.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class TmcDataServiceHelper {

    /** 不存在时为 null */
    public static DynamicObject loadSingle(Object pk, String entityName) {
        return BusinessDataServiceHelper.loadSingle(pk, entityName);
    }

    public static DynamicObject[] load(Object[] pks, DynamicObjectType type) {
        return BusinessDataServiceHelper.load(type.getName(), null, new QFilter[]{new QFilter("id", "in", pks)});
    }

    public static DynamicObject[] load(String entityName, String selectProperties, QFilter[] filters) {
        return BusinessDataServiceHelper.load(entityName, selectProperties, filters);
    }

    /** 多选基础资料的值：每个对象一行，存于 fbasedataid */
    public static DynamicObjectCollection generateMultiPropValue(DynamicObject bill, String prop, DynamicObject[] objs) {
        DynamicObjectCollection rows = new DynamicObjectCollection(prop);
        for (DynamicObject obj : objs) {
            rows.addNew().set("fbasedataid", obj);
        }
        return rows;
    }
}
