/*
 * Stand-in for the treasury framework's business service of an operation (kd.tmc.fbp).
 */
package kd.tmc.fbp.business.opservice;

import kd.bos.dataentity.entity.DynamicObject;

public interface ITmcBizOppService {

    void process(DynamicObject[] dataEntities);
}
