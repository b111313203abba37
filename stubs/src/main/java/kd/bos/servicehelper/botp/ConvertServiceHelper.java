/*
 * Stand-in for the host platform's conversion service (kd.bos), part of the host that runs this
 * module's plug-ins. A push follows the rule of the metadata: the source query holds the mapped
 * source fields, "id", and "<entry>.id" when an entry field is mapped, giving then one source row
 * per entry row, else one per bill; each source bill gives one target, filled by the mapping
 * (target field <- source field, entry fields as entry.field), then handed to the plug-ins in
 * order. The targets get sourcebillid and are saved.
 */
package kd.bos.servicehelper.botp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.ExtendedDataEntitySet;
import kd.bos.entity.botp.plugin.AbstractConvertPlugIn;
import kd.bos.entity.botp.plugin.ConvertOption;
import kd.bos.entity.botp.plugin.args.AfterBuildQueryParemeterEventArgs;
import kd.bos.entity.botp.plugin.args.AfterFieldMappingEventArgs;
import kd.bos.exception.KDBizException;
import kd.bos.host.DataStore;
import kd.bos.host.Host;
import kd.bos.orm.query.QFilter;

public class ConvertServiceHelper {

    /** 下推并保存，返回保存的目标单据 */
    @SuppressWarnings("unchecked")
    public static List<DynamicObject> pushAndSave(String source, String target, Object[] ids, Map<String, String> variables) {
        JSONObject rule = Host.METADATA.getJSONArray("conversions").stream().map(JSONObject.class::cast)
                .filter(r -> source.equals(r.getString("source")) && target.equals(r.getString("target"))).findFirst()
                .orElseThrow(() -> new KDBizException("no conversion rule " + source + " -> " + target));
        List<AbstractConvertPlugIn> plugIns = new ArrayList<>();
        for (Object name : rule.getJSONArray("plugins")) {
            AbstractConvertPlugIn plugIn = Host.newInstance((String) name);
            plugIn.initialize(new DynamicObjectType(target), new ConvertOption(variables));
            plugIns.add(plugIn);
        }
        Map<String, String> mapping = rule.getObject("mapping", Map.class);
        Set<String> fields = new LinkedHashSet<>(mapping.values());
        fields.add("id");
        String entry = fields.stream().filter(f -> f.contains(".")).map(f -> f.substring(0, f.indexOf('.'))).findFirst().orElse(null);
        if (entry != null) {
            fields.add(entry + ".id");
        }
        plugIns.forEach(p -> p.afterBuildQueryParemeter(new AfterBuildQueryParemeterEventArgs(fields)));
        Map<String, DynamicProperty> properties = new HashMap<>();
        fields.forEach(field -> properties.put(field, new DynamicProperty(field)));
        List<ExtendedDataEntity> targets = new ArrayList<>();
        for (DynamicObject bill : DataStore.load(source, new QFilter("id", "in", ids))) {
            List<DynamicObject> rows = new ArrayList<>();
            for (DynamicObject entryRow : entry == null ? Collections.singletonList(bill) : bill.getDynamicObjectCollection(entry)) {
                DynamicObject row = new DynamicObject(source);
                fields.forEach(f -> row.set(f, entry != null && f.startsWith(entry + ".") ? entryRow.get(f.substring(entry.length() + 1)) : bill.get(f)));
                rows.add(row);
            }
            if (rows.isEmpty()) {
                continue;
            }
            DynamicObject targetBill = new DynamicObject(target);
            for (DynamicObject row : rows) {
                DynamicObject targetRow = null;
                for (Map.Entry<String, String> map : mapping.entrySet()) {
                    int dot = map.getKey().indexOf('.');
                    if (dot < 0) {
                        targetBill.set(map.getKey(), rows.get(0).get(map.getValue()));
                        continue;
                    }
                    if (targetRow == null) {
                        targetRow = targetBill.getDynamicObjectCollection(map.getKey().substring(0, dot)).addNew();
                    }
                    targetRow.set(map.getKey().substring(dot + 1), row.get(map.getValue()));
                }
            }
            ExtendedDataEntity data = new ExtendedDataEntity(targetBill);
            data.setValue("ConvertSource", rows);
            targets.add(data);
        }
        AfterFieldMappingEventArgs args = new AfterFieldMappingEventArgs(new ExtendedDataEntitySet(target, targets), properties);
        plugIns.forEach(p -> p.afterFieldMapping(args));
        List<DynamicObject> saved = new ArrayList<>();
        for (ExtendedDataEntity data : targets) {
            data.getDataEntity().set("sourcebillid", ((List<DynamicObject>) data.getValue("ConvertSource")).get(0).get("id"));
            saved.add(data.getDataEntity());
        }
        DataStore.save(saved.toArray(new DynamicObject[0]));
        return saved;
    }
}
