/*
 * Stand-in for the host platform's event raised once the source query fields are known (kd.bos).
 */
package kd.bos.entity.botp.plugin.args;

import java.util.Set;

public class AfterBuildQueryParemeterEventArgs {

    private final Set<String> srcFields;

    public AfterBuildQueryParemeterEventArgs(Set<String> srcFields) {
        this.srcFields = srcFields;
    }

    public void addSrcField(String field) {
        srcFields.add(field);
    }
}
