/*
 * Stand-in for the treasury framework's import plug-in base (kd.tmc.fbp): checks each row with
 * beforeImportOp, refusing a row given error messages (or that throws), and after the save hands
 * every row to afterImportOp with "success" and, when saved, its "id".
 */
package kd.tmc.fbp.opplugin.sysimport;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kd.bos.entity.plugin.ImportLogger;
import kd.bos.form.plugin.impt.BatchImportPlugin;
import kd.bos.form.plugin.impt.ImportBillData;

public abstract class AbstractTmcBatchImportPlugin extends BatchImportPlugin {

    private final List<String> errMessages = new ArrayList<>();
    private final List<Map<String, Object>> importedRows = new ArrayList<>();

    protected void beforeImportOp(Map<String, Object> rowdata, Map<String, Object> option) {
    }

    protected void afterImportOp(List<Map<String, Object>> datas) {
    }

    protected void addErrMessage(String message) {
        errMessages.add(message);
    }

    @Override
    protected void beforeSave(List<ImportBillData> billdatas, ImportLogger logger) {
        Iterator<ImportBillData> it = billdatas.iterator();
        while (it.hasNext()) {
            ImportBillData row = it.next();
            errMessages.clear();
            try {
                beforeImportOp(row.getData(), ctx.getOption());
            } catch (RuntimeException e) {
                addErrMessage(String.valueOf(e.getMessage()));
            }
            if (!errMessages.isEmpty()) {
                logger.log(row.getStartIndex(), String.join("; ", errMessages)).fail();
                it.remove();
                importedRows.add(imported(row, false));
            }
        }
    }

    @Override
    protected void afterSave(List<ImportBillData> billdatas, ImportLogger logger) {
        billdatas.forEach(row -> importedRows.add(imported(row, true)));
        afterImportOp(new ArrayList<>(importedRows));
        importedRows.clear();
    }

    private static Map<String, Object> imported(ImportBillData row, boolean success) {
        Map<String, Object> data = new HashMap<>(row.getData());
        data.put("success", success);
        return data;
    }
}
