/*
 * Stand-in for the host platform's business data service (kd.bos), over the in-memory store. Loads
 * give whole records, whatever the selected fields.
 */
package kd.bos.servicehelper;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.DataStore;
import kd.bos.orm.query.QFilter;

public class BusinessDataServiceHelper {

    public static DynamicObject[] load(String entityName, String selectProperties, QFilter[] filters) {
        return DataStore.load(entityName, filters).toArray(new DynamicObject[0]);
    }

    /** 不存在时为 null */
    public static DynamicObject loadSingle(Object pk, String entityName) {
        List<DynamicObject> found = DataStore.load(entityName, new QFilter("id", "=", pk));
        return found.isEmpty() ? null : found.get(0);
    }

    public static DynamicObject newDynamicObject(String entityName) {
        return new DynamicObject(entityName);
    }
}
