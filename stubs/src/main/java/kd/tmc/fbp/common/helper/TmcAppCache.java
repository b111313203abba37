/*
 * Stand-in for the treasury framework's application cache (kd.tmc.fbp): the region
 * "app/region/type" of the start file's appcache; a value is read back as the type asked for.
 */
package kd.tmc.fbp.common.helper;

import com.alibaba.fastjson.JSON;

import kd.bos.entity.cache.IAppCache;
import kd.bos.host.DataStore;

public class TmcAppCache {

    public static IAppCache get(String app, String region, String type) {
        String name = app + "/" + region + "/" + type;
        return new IAppCache() {
            @Override
            public <T> T get(String key, Class<T> valueType) {
                Object value = DataStore.cached(name, key);
                return value == null ? null : JSON.parseObject(JSON.toJSONString(value), valueType);
            }
        };
    }
}
