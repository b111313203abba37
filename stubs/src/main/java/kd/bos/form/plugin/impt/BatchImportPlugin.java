/*
 * Stand-in for the host platform's batch import plug-in base (kd.bos): the context and the events
 * of an import run, each doing nothing unless overridden.
 */
package kd.bos.form.plugin.impt;

import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.entity.plugin.ImportLogger;

public abstract class BatchImportPlugin {

    protected ImportContext ctx;

    public BatchImportPlugin setContext(RequestContext rc, ImportContext ctx, List<String> startArgs) {
        this.ctx = ctx;
        return this;
    }

    protected int getBatchImportSize() {
        return 100;
    }

    public String getDefaultImportType() {
        return "new";
    }

    public String getDefaultKeyFields() {
        return "id";
    }

    protected void beforeSave(List<ImportBillData> billdatas, ImportLogger logger) {
    }

    /** 保存后，billdatas 为已保存的行，各行带有新的 id */
    protected void afterSave(List<ImportBillData> billdatas, ImportLogger logger) {
    }
}
