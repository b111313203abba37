/*
 * Stand-in for the host platform's save service (kd.bos): stores the records, giving new records and
 * rows their ids.
 */
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.DataStore;

public class SaveServiceHelper {

    public static void save(DynamicObject[] dataEntities) {
        DataStore.save(dataEntities);
    }
}
