/*
 * Runs the disable operation on one bill type whose enable is '1' and status 'A', and checks that
 * it is accepted and leaves enable '0' and status 'C'.
 */
package kd.tmc.cdm.opplugin;

import static kd.tmc.cdm.HostRun.record;
import static kd.tmc.cdm.HostRun.run;
import static kd.tmc.cdm.HostRun.start;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import kd.bos.host.Host;

class BillTypeJobTest {

    @Test
    void disableSetsEnableOffAndStatusAudited() {
        start("{'data':{'cdm_billtype':[{'id':300,'enable':'1','status':'A'}]}}");
        Host.Result result = run("{'operate':'disable','entity':'cdm_billtype','ids':[300]}");
        assertEquals("[300]", result.accepted.toString());
        assertEquals("0", record("cdm_billtype", 300).getString("enable"));
        assertEquals("C", record("cdm_billtype", 300).getString("status"));
    }
}
