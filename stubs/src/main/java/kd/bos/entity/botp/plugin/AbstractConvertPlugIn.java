/*
 * Stand-in for the host platform's conversion plug-in base (kd.bos): the target type and options
 * the host gives it, and the events of a conversion, each doing nothing unless overridden.
 */
package kd.bos.entity.botp.plugin;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.botp.plugin.args.AfterBuildQueryParemeterEventArgs;
import kd.bos.entity.botp.plugin.args.AfterFieldMappingEventArgs;

public abstract class AbstractConvertPlugIn {

    private DynamicObjectType tgtMainType;
    private ConvertOption option;

    public void initialize(DynamicObjectType tgtMainType, ConvertOption option) {
        this.tgtMainType = tgtMainType;
        this.option = option;
    }

    public DynamicObjectType getTgtMainType() {
        return tgtMainType;
    }

    public ConvertOption getOption() {
        return option;
    }

    public void afterBuildQueryParemeter(AfterBuildQueryParemeterEventArgs e) {
    }

    public void afterFieldMapping(AfterFieldMappingEventArgs e) {
    }
}
