/*
 * Stand-in for the host platform's set of extended data entities (kd.bos), grouped by entity key.
 */
package kd.bos.entity;

import java.util.List;

public class ExtendedDataEntitySet {

    private final String entityKey;
    private final List<ExtendedDataEntity> entities;

    public ExtendedDataEntitySet(String entityKey, List<ExtendedDataEntity> entities) {
        this.entityKey = entityKey;
        this.entities = entities;
    }

    public ExtendedDataEntity[] FindByEntityKey(String key) {
        return entityKey.equals(key) ? entities.toArray(new ExtendedDataEntity[0]) : new ExtendedDataEntity[0];
    }
}
