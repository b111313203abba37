/*
 * Thin test wrappers around Host. start and run parse JSON text with fastjson and hand the
 * resulting object to Host, while record reads one stored row back by id for assertions.
 */
package kd.tmc.cdm;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.DataStore;
import kd.bos.host.Host;
import kd.bos.orm.query.QFilter;

/**
 * 测试经启动的代码路径运行插件：JSON 可用单引号
 */
public final class HostRun {

    private HostRun() {
    }

    public static void start(String json) {
        Host.start(JSON.parseObject(json));
    }

    /**
     * Each call parses one step object and returns Host's result for that step.
     */
    public static Host.Result run(String step) {
        return Host.run(JSON.parseObject(step));
    }

    /** 存储中的记录，不存在时为 null */
    public static DynamicObject record(String entity, long id) {
        // Takes the first record matching the id, and an empty result gives null.
        return DataStore.load(entity, new QFilter("id", "=", id)).stream().findFirst().orElse(null);
    }
}
