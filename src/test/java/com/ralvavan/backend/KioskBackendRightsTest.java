// Test of the local stand-in for the app's content backend: the rights rule that the issue source and
// download jobs rest on, and that keeps purchases in force (a receipt is refused, only what its owner
// got gives a source, only a given URL downloads).
package com.ralvavan.backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.google.gson.JsonObject;

import java.io.File;

import org.junit.Before;
import org.junit.Test;

public class KioskBackendRightsTest {

    private static final String BASE_URL = "http://localhost:8642";

    private KioskBackend _backend;
    private String _token;

    @Before
    public void setUp() throws Exception {
        _backend = new KioskBackend(new File("stubs/server-data"));
        _token = call("hello", "", "uid", "device-1").get("token").getAsString();
    }

    private JsonObject call(String pattern, String service, String... keyValues) throws KioskBackend.Refusal {
        JsonObject in = new JsonObject();
        in.addProperty("token", _token);
        for (int i = 0; i < keyValues.length; i += 2) {
            in.addProperty(keyValues[i], keyValues[i + 1]);
        }
        return _backend.call(pattern, service, in, BASE_URL).getAsJsonObject();
    }

    private void assertRefused(int status, String pattern, String service, String... keyValues) {
        try {
            call(pattern, service, keyValues);
            fail(pattern + "/" + service + " answered");
        } catch (KioskBackend.Refusal refusal) {
            assertEquals(status, refusal.status);
        }
    }

    @Test
    public void aPaidIssueGivesItsSourceOnlyOnceAVoucherGaveIt() throws Exception {
        assertRefused(KioskBackend.ISSUE_NOT_ACQUIRED, "issue", "getSourceByZaveId", "issueId", "trails-001");
        assertRefused(KioskBackend.ACTION_FAILED, "issue", "add", "issueId", "trails-001", "receipt", "{\"receipt\":\"e30=\"}");

        call("voucher", "redeem", "code", "TRAILS-FREE");
        String url = call("issue", "getSourceByZaveId", "issueId", "trails-001").get("url").getAsString();

        String path = url.substring((BASE_URL + KioskServer.PACKAGE_PATH).length(), url.indexOf('?'));
        String key = url.substring(url.indexOf("key=") + 4);
        assertNotNull(_backend.download(path, key));
        assertNull(_backend.download("harbor-002/harbor-002-content.zip", key));
        assertRefused(KioskBackend.VOUCHER_ALREADY_USED, "voucher", "redeem", "code", "TRAILS-FREE");
    }
}
