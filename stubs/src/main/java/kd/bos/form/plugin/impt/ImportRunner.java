/*
 * Stand-in for the host platform's import run (kd.bos), part of the host that runs this module's
 * plug-ins: gives the import plug-in its context, raises the form plug-ins' base data look-up for
 * each base data object of a row, hands the rows to beforeSave in batches and saves what is left.
 * A base data object without an id is looked up by its importprop (else number) in the entity the
 * metadata names for that field. An import type other than "new" overwrites the record that has
 * the same key fields.
 */
package kd.bos.form.plugin.impt;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.events.QueryImportBasedataEventArgs;
import kd.bos.entity.plugin.ImportLogger;
import kd.bos.host.DataStore;
import kd.bos.host.Host;
import kd.bos.orm.query.QFilter;

public final class ImportRunner {

    private ImportRunner() {
    }

    public static void run(String entity, JSONObject option, JSONArray rows, Host.Result result) {
        JSONObject meta = Host.METADATA.getJSONObject("imports").getJSONObject(entity);
        BatchImportPlugin plugin = Host.newInstance(meta.getString("plugin"));
        Map<String, Object> options = option == null ? new HashMap<>() : new HashMap<>(option);
        options.putIfAbsent("importtype", plugin.getDefaultImportType());
        options.putIfAbsent("KeyFields", plugin.getDefaultKeyFields());
        ImportContext context = new ImportContext((visible, keys) -> {
            if (!visible) {
                result.hidden.addAll(Arrays.asList(keys));
            }
        }, options);
        plugin.setContext(RequestContext.get(), context, new ArrayList<>());
        List<ImportBillData> billdatas = new ArrayList<>();
        for (int i = 0; i < rows.size(); i++) {
            billdatas.add(new ImportBillData(rows.getJSONObject(i), i + 1));
        }
        JSONArray forms = Host.METADATA.getJSONObject("forms").getJSONArray(entity);
        for (Object form : forms == null ? new JSONArray() : forms) {
            AbstractBillPlugIn formPlugIn = Host.newInstance((String) form);
            billdatas.forEach(row -> queryImportBasedata(formPlugIn, row.getData()));
        }
        ImportLogger logger = new ImportLogger();
        int size = plugin.getBatchImportSize();
        for (int from = 0; from < billdatas.size(); from += size) {
            List<ImportBillData> batch = new ArrayList<>(billdatas.subList(from, Math.min(from + size, billdatas.size())));
            plugin.beforeSave(batch, logger);
            for (ImportBillData row : batch) {
                DynamicObject bill = DataStore.fromJson(entity, row.getData());
                resolveBasedata(bill, meta.getJSONObject("basedata"));
                Object id = null;
                if (!"new".equals(options.get("importtype"))) {
                    QFilter[] keys = Arrays.stream(String.valueOf(options.get("KeyFields")).split(","))
                            .map(key -> new QFilter(key.trim(), "=", bill.get(key.trim()))).toArray(QFilter[]::new);
                    List<DynamicObject> stored = DataStore.load(entity, keys);
                    id = stored.isEmpty() ? null : stored.get(0).getPkValue();
                }
                bill.set("id", id);
                // The row is written straight to the store, so no save operation, operation
                // plug-in or validator runs. The host platform's import saves through the form's
                // save operation.
                DataStore.save(bill);
                row.getData().put("id", bill.getPkValue());
                result.accepted.add(bill.getPkValue());
            }
            plugin.afterSave(batch, logger);
        }
        logger.getFailures().forEach((row, message) -> result.refused.put("row " + row, message));
    }

    private static void queryImportBasedata(AbstractBillPlugIn formPlugIn, JSONObject data) {
        data.values().forEach(value -> {
            if (value instanceof JSONObject) {
                // The event is raised with empty arguments, so a form plug-in gets nothing to read
                // or change here. The host platform's event carries the imported base data.
                formPlugIn.queryImportBasedata(new QueryImportBasedataEventArgs());
            } else if (value instanceof JSONArray) {
                ((JSONArray) value).forEach(row -> queryImportBasedata(formPlugIn, (JSONObject) row));
            }
        });
    }

    private static void resolveBasedata(DynamicObject data, JSONObject basedata) {
        data.getValues().replaceAll((key, value) -> {
            if (value instanceof DynamicObjectCollection) {
                ((DynamicObjectCollection) value).forEach(row -> resolveBasedata(row, basedata));
            }
            if (!(value instanceof DynamicObject) || ((DynamicObject) value).getPkValue() != null || !basedata.containsKey(key)) {
                return value;
            }
            DynamicObject reference = (DynamicObject) value;
            String prop = reference.get("importprop") == null ? "number" : reference.getString("importprop");
            List<DynamicObject> found = DataStore.load(basedata.getString(key), new QFilter(prop, "=", reference.get(prop)));
            return found.isEmpty() ? value : found.get(0);
        });
    }
}
