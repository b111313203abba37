/*
 * Stand-in for the host platform's import context (kd.bos): the import form's view, kept in a
 * private field as the host keeps it, and the import options.
 */
package kd.bos.form.plugin.impt;

import java.util.Map;

import kd.bos.form.IFormView;

public class ImportContext {

    private final IFormView view;
    private final Map<String, Object> option;

    public ImportContext(IFormView view, Map<String, Object> option) {
        this.view = view;
        this.option = option;
    }

    public Map<String, Object> getOption() {
        return option;
    }
}
