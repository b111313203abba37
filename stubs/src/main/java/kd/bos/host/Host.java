/*
 * Stand-in for the host platform's part that loads and runs this module's plug-ins (kd.bos), bound
 * by the project's metadata (metadata.json). It is also the start: it reads one JSON file (user,
 * appcache, data, run), runs each step - an operation, an import or a push - prints each step's
 * result and then the records of every entity. A step that fails leaves the store as it was.
 */
package kd.bos.host;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.form.plugin.impt.ImportRunner;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.botp.ConvertServiceHelper;

public final class Host {

    /** 本模块的元数据：操作、引入、表单插件与转换规则 */
    public static final JSONObject METADATA = JSON.parseObject(
            new Scanner(Host.class.getResourceAsStream("/metadata.json"), "UTF-8").useDelimiter("\\A").next());

    private Host() {
    }

    public static void main(String[] args) throws Exception {
        JSONObject start = JSON.parseObject(new String(Files.readAllBytes(Paths.get(args[0])), StandardCharsets.UTF_8),
                Feature.OrderedField);
        start(start);
        for (Object step : start.getJSONArray("run")) {
            System.out.println(run((JSONObject) step));
        }
        System.out.println("== records");
        DataStore.tables().forEach((entity, records) -> {
            System.out.println(entity + ":");
            records.values().forEach(record -> System.out.println("  " + JSON.toJSONString(DataStore.toJson(record))));
        });
    }

    /** 以启动文件的 user、appcache 与 data 准备运行 */
    public static void start(JSONObject start) {
        RequestContext.get().setUserId(start.getString("user"));
        DataStore.reset(start.getJSONObject("data"), start.getJSONObject("appcache"));
    }

    public static Result run(JSONObject step) {
        Map<String, Map<Long, DynamicObject>> snapshot = DataStore.snapshot();
        Result result = new Result();
        try {
            if (step.containsKey("operate")) {
                operate(step, result);
            } else if (step.containsKey("import")) {
                result.title = "import into " + step.getString("import");
                ImportRunner.run(step.getString("import"), step.getJSONObject("option"), step.getJSONArray("rows"), result);
            } else {
                result.title = "push " + step.getString("push") + " -> " + step.getString("target");
                Map<String, String> variables = new LinkedHashMap<>();
                JSONObject given = step.getJSONObject("variables");
                if (given != null) {
                    given.forEach((key, value) -> variables.put(key, String.valueOf(value)));
                }
                ConvertServiceHelper.pushAndSave(step.getString("push"), step.getString("target"),
                        step.getJSONArray("ids").toArray(), variables).forEach(target -> result.accepted.add(target.getPkValue()));
            }
        } catch (RuntimeException e) {
            DataStore.restore(snapshot);
            result.accepted.clear();
            result.error = e.getMessage() == null ? e.toString() : e.getMessage();
        }
        return result;
    }

    /** 操作：加载、校验器、事务开始，再做操作类型自身的工作 */
    private static void operate(JSONObject step, Result result) {
        String entity = step.getString("entity");
        String key = step.getString("operate");
        result.title = "operate " + key + " on " + entity;
        JSONObject operation = METADATA.getJSONObject("operations").getJSONObject(entity).getJSONObject(key);
        List<DynamicObject> records = new ArrayList<>();
        if (step.containsKey("ids")) {
            for (Object id : step.getJSONArray("ids")) {
                List<DynamicObject> found = DataStore.load(entity, new QFilter("id", "=", id));
                if (found.isEmpty()) {
                    result.refused.put(String.valueOf(id), "no such record");
                }
                records.addAll(found);
            }
        } else {
            for (Object json : step.getJSONArray("bills")) {
                DynamicObject bill = DataStore.fromJson(entity, (JSONObject) json);
                DataStore.assignIds(bill);
                records.add(DataStore.resolve(bill));
            }
        }
        AbstractOperationServicePlugIn plugIn = newInstance(operation.getString("plugin"));
        plugIn.onPreparePropertys(new PreparePropertysEventArgs());
        AddValidatorsEventArgs validators = new AddValidatorsEventArgs();
        plugIn.onAddValidators(validators);
        for (AbstractValidator validator : validators.getValidators()) {
            validator.setDataEntities(records.stream().map(ExtendedDataEntity::new).toArray(ExtendedDataEntity[]::new));
            validator.validate();
            validator.getErrors().forEach((data, messages) -> {
                records.remove(data.getDataEntity());
                result.refused.merge(String.valueOf(data.getDataEntity().getPkValue()), String.join("; ", messages),
                        (a, b) -> a + "; " + b);
            });
        }
        if (!records.isEmpty()) {
            DynamicObject[] dataEntities = records.toArray(new DynamicObject[0]);
            // Of the operation plug-in events, this stub raises only onPreparePropertys,
            // onAddValidators and beginOperationTransaction, unlike the platform, which also
            // raises beforeExecuteOperationTransaction, endOperationTransaction and
            // afterExecuteOperationTransaction, so plug-in code in those events does not run here.
            plugIn.beginOperationTransaction(new BeginOperationTransactionArgs(dataEntities));
            String type = operation.getString("type");
            for (DynamicObject data : dataEntities) {
                if ("disable".equals(type)) {
                    data.set("enable", "0");
                }
                if ("delete".equals(type)) {
                    DataStore.delete(entity, data.getPkValue());
                }
            }
            if ("save".equals(type) || "disable".equals(type)) {
                DataStore.save(dataEntities);
            }
        }
        records.forEach(record -> result.accepted.add(record.getPkValue()));
    }

    @SuppressWarnings("unchecked")
    public static <T> T newInstance(String className) {
        try {
            return (T) Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** 一步的结果 */
    public static final class Result {
        public String title;
        public final List<Object> accepted = new ArrayList<>();
        /** 被拒的单据 id 或引入行号，及其消息 */
        public final Map<String, String> refused = new LinkedHashMap<>();
        /** 引入界面上被隐藏的控件 */
        public final Set<String> hidden = new LinkedHashSet<>();
        public String error;

        @Override
        public String toString() {
            StringBuilder text = new StringBuilder("== ").append(title).append("\naccepted: ").append(accepted);
            refused.forEach((key, message) -> text.append("\nrefused ").append(key).append(": ").append(message));
            if (!hidden.isEmpty()) {
                text.append("\nhidden on the view: ").append(hidden);
            }
            return error == null ? text.toString() : text.append("\nfailed: ").append(error).toString();
        }
    }
}
