/*
 * Runs the host end to end from one JSON file. The test seeds records, lists three steps (an
 * operation, an import and a push), calls Host.main with System.out captured, then checks the
 * printed sections and records. It shows the expected order of output and the ids the host hands
 * out.
 */
package kd.tmc.cdm;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

import kd.bos.host.Host;

class HostStartTest {

    @Test
    void startRunsAnOperationAnImportAndAPushFromOneFile() throws Exception {
        Path file = Files.createTempFile("start", ".json");
        // The seed holds org 100 with number C01, draft 10 of amount 5, and allocation 40 whose
        // entry points at draft 10. The import finds its company by that number.
        Files.write(file, ("{\"user\":\"7\",\"data\":{\"cdm_billtype\":[{\"id\":300,\"enable\":\"1\"}],"
                + "\"bos_org\":[{\"id\":100,\"number\":\"C01\"}],\"cdm_receivablebill\":[{\"id\":10,\"amount\":5}],"
                + "\"cdm_draftallocation\":[{\"id\":40,\"company\":{\"id\":100},\"entryentity\":[{\"id\":41,\"e_draftbill\":{\"id\":10},\"e_amount\":5}]}]},\"run\":["
                + "{\"operate\":\"disable\",\"entity\":\"cdm_billtype\",\"ids\":[300]},"
                + "{\"import\":\"cdm_drafttradebill\",\"option\":{\"importtype\":\"new\"},\"rows\":[{\"company\":{\"number\":\"C01\"},\"entrys\":[]}]},"
                + "{\"push\":\"cdm_draftallocation\",\"target\":\"cdm_drafttradebill\",\"ids\":[40]}]}").getBytes(StandardCharsets.UTF_8));
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Standard output is swapped for a UTF-8 buffer so that everything Host.main prints can be
        // searched as text.
        System.setOut(new PrintStream(printed, true, "UTF-8"));
        try {
            Host.main(new String[]{file.toString()});
        } finally {
            // Output is restored in finally, so later tests print normally even when main throws.
            System.setOut(out);
        }
        String text = printed.toString("UTF-8");
        assertTrue(text.contains("== operate disable on cdm_billtype\naccepted: [300]"), text);
        // The test expects new ids 301, 302 and 303 in the order the steps create them, after the
        // highest seeded id of 300.
        assertTrue(text.contains("== import into cdm_drafttradebill\naccepted: [301]"), text);
        assertTrue(text.contains("== push cdm_draftallocation -> cdm_drafttradebill\naccepted: [302]"), text);
        // The pushed bill's entry must carry draft 10 and amount 5 from allocation entry 41, and
        // sourcebillid 40 from the allocation.
        assertTrue(text.contains("\"entrys\":[{\"draftbill\":10,\"billamt\":5,\"id\":303}],\"company\":100,\"sourcebillid\":40"), text);
        // After disable, record 300 is expected with enable "0" and status "C".
        assertTrue(text.contains("  {\"id\":300,\"enable\":\"0\",\"status\":\"C\"}"), text);
    }
}
