/*
 * Stand-in for the host platform's data store (kd.bos), part of the host that runs this module's
 * plug-ins: one in-memory map of records per entity. Records are kept with their references
 * reduced to the reference's own plain values; a load gives copies whose references are filled
 * from the stored record of that id (ids are unique across entities), a few levels deep. A view
 * entity of the metadata reads the records of the entities it lists.
 */
package kd.bos.host;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;

public final class DataStore {

    /** 加载时引用逐级取值的层数 */
    private static final int DEPTH = 3;

    /**
     * Records live only in this static in-memory map and are replaced by reset or restore, unlike
     * the host platform, which keeps saved records in its database.
     */
    private static Map<String, Map<Long, DynamicObject>> tables = new LinkedHashMap<>();
    private static Map<String, Object> appCache = Collections.emptyMap();
    private static long lastId;

    private DataStore() {
    }

    /** 以启动文件的 data（各实体的记录）与 appcache 重建存储 */
    @SuppressWarnings("unchecked")
    public static void reset(Map<String, Object> data, Map<String, Object> cache) {
        tables = new LinkedHashMap<>();
        lastId = 0;
        appCache = cache == null ? Collections.emptyMap() : cache;
        List<DynamicObject> records = new ArrayList<>();
        if (data != null) {
            data.forEach((entity, list) -> ((List<Map<String, Object>>) list).forEach(json -> records.add(fromJson(entity, json))));
        }
        save(records.toArray(new DynamicObject[0]));
    }

    /** 应用缓存中某区域的值 */
    public static Object cached(String region, String key) {
        Object values = appCache.get(region);
        return values instanceof Map ? ((Map<?, ?>) values).get(key) : null;
    }

    /** JSON 转数据：整数为 Long，对象为引用或分录行，数组为分录 */
    @SuppressWarnings("unchecked")
    public static DynamicObject fromJson(String entity, Map<String, Object> json) {
        DynamicObject object = new DynamicObject(entity);
        json.forEach((key, value) -> {
            if (value instanceof Map) {
                value = fromJson(key, (Map<String, Object>) value);
            } else if (value instanceof List) {
                DynamicObjectCollection rows = new DynamicObjectCollection(key);
                ((List<Map<String, Object>>) value).forEach(row -> rows.add(fromJson(key, row)));
                value = rows;
            } else if (value instanceof Integer || value instanceof Long || value instanceof BigInteger) {
                value = ((Number) value).longValue();
                lastId = "id".equals(key) ? Math.max(lastId, (Long) value) : lastId;
            }
            object.set(key, value);
        });
        return object;
    }

    /** 数据转 JSON：有 id 的引用只写其 id */
    public static Map<String, Object> toJson(DynamicObject object) {
        Map<String, Object> json = new LinkedHashMap<>();
        object.getValues().forEach((key, value) -> {
            if (value instanceof DynamicObjectCollection) {
                List<Object> rows = new ArrayList<>();
                ((DynamicObjectCollection) value).forEach(row -> rows.add(toJson(row)));
                value = rows;
            } else if (value instanceof DynamicObject) {
                Object id = ((DynamicObject) value).getPkValue();
                value = id != null ? id : toJson((DynamicObject) value);
            }
            json.put(key, value);
        });
        return json;
    }

    public static Map<String, Map<Long, DynamicObject>> tables() {
        return tables;
    }

    /** 满足全部条件的记录，为带引用值的副本 */
    public static List<DynamicObject> load(String entity, QFilter... filters) {
        List<DynamicObject> records = new ArrayList<>(tables.getOrDefault(entity, Collections.emptyMap()).values());
        List<Object> members = Host.METADATA.getJSONObject("views").getJSONArray(entity);
        for (Object member : members == null ? Collections.emptyList() : members) {
            records.addAll(tables.getOrDefault((String) member, Collections.emptyMap()).values());
        }
        List<DynamicObject> result = new ArrayList<>();
        for (DynamicObject record : records) {
            DynamicObject copy = resolve(record);
            if (filters == null || Arrays.stream(filters).allMatch(f -> f == null || f.test(copy))) {
                result.add(copy);
            }
        }
        return result;
    }

    /** 平铺的查询结果：字段可带点分路径和 as 别名，引用字段取其 id */
    public static DynamicObjectCollection query(String entity, String fields, QFilter... filters) {
        DynamicObjectCollection rows = new DynamicObjectCollection(entity);
        for (DynamicObject record : load(entity, filters)) {
            DynamicObject row = rows.addNew();
            for (String field : fields.split(",")) {
                String[] parts = field.trim().split("\\s+as\\s+");
                Object value = QFilter.valueOf(record, parts[0]);
                row.set(parts[parts.length - 1], value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value);
            }
        }
        return rows;
    }

    /** 数据的副本，其引用取自存储 */
    public static DynamicObject resolve(DynamicObject object) {
        return copy(object, DEPTH);
    }

    public static void save(DynamicObject... objects) {
        for (DynamicObject object : objects) {
            assignIds(object);
            tables.computeIfAbsent(object.getDataEntityType().getName(), k -> new LinkedHashMap<>())
                    .put(object.getLong("id"), copy(object, -1));
        }
    }

    public static void delete(String entity, Object id) {
        tables.getOrDefault(entity, new LinkedHashMap<>()).remove(((Number) id).longValue());
    }

    /** 新单据及其分录行在此得到 id */
    public static void assignIds(DynamicObject object) {
        if (object.getLong("id") == 0) {
            // A new record gets the highest id seen so far plus one, unlike the host platform,
            // which generates its ids itself.
            object.set("id", lastId + 1);
        }
        lastId = Math.max(lastId, object.getLong("id"));
        for (Object value : object.getValues().values()) {
            if (value instanceof DynamicObjectCollection) {
                ((DynamicObjectCollection) value).forEach(DataStore::assignIds);
            }
        }
    }

    public static Map<String, Map<Long, DynamicObject>> snapshot() {
        Map<String, Map<Long, DynamicObject>> copy = new LinkedHashMap<>();
        tables.forEach((entity, records) -> records.forEach((id, record) ->
                copy.computeIfAbsent(entity, k -> new LinkedHashMap<>()).put(id, copy(record, -1))));
        return copy;
    }

    public static void restore(Map<String, Map<Long, DynamicObject>> snapshot) {
        tables = snapshot;
    }

    private static DynamicObject find(Object id) {
        for (Map<Long, DynamicObject> records : tables.values()) {
            DynamicObject record = id instanceof Number ? records.get(((Number) id).longValue()) : null;
            if (record != null) {
                return record;
            }
        }
        return null;
    }

    /** depth 为引用取自存储的层数；为负时引用只留其自身的普通值，即保存的形式 */
    private static DynamicObject copy(DynamicObject source, int depth) {
        DynamicObject copy = new DynamicObject(source.getDataEntityType().getName());
        source.getValues().forEach((key, value) -> {
            if (value instanceof DynamicObjectCollection) {
                DynamicObjectCollection rows = new DynamicObjectCollection(key);
                ((DynamicObjectCollection) value).forEach(row -> rows.add(copy(row, depth)));
                value = rows;
            } else if (value instanceof DynamicObject) {
                DynamicObject record = depth > 0 ? find(((DynamicObject) value).getPkValue()) : null;
                value = record != null ? copy(record, depth - 1) : plain((DynamicObject) value);
            }
            copy.set(key, value);
        });
        return copy;
    }

    private static DynamicObject plain(DynamicObject reference) {
        DynamicObject copy = new DynamicObject(reference.getDataEntityType().getName());
        reference.getValues().forEach((key, value) -> {
            if (!(value instanceof DynamicObject || value instanceof DynamicObjectCollection)) {
                copy.set(key, value);
            }
        });
        return copy;
    }
}
