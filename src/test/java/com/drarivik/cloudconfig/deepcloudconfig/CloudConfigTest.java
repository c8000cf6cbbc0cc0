/*
 * Tests the cloud-config cache and its typed readers. load() feeds JSON straight to
 * CloudConfigCache.updateLocalConfig, and readers then look values up by func type, section and
 * key. One test follows the app-start path instead: the application has already asked the update
 * service to run, so the test supplies the config file and runs that service by hand.
 */
package com.drarivik.cloudconfig.deepcloudconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;

import com.drarivik.cloudconfig.util.JsonFileUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CloudConfigTest {

    /**
     * Two entries: func 9, section "wifi", whose key_value object holds only strings; and func 3,
     * section "list", whose key_value is an array.
     */
    private static final String CONFIG = "{\"data\":["
            + "{\"id\":\"1\",\"func_type\":9,\"priority\":2,\"section\":\"wifi\","
            + "\"key_value\":{\"period\":\"8\",\"ratio\":\"0.5\",\"on\":\"true\",\"name\":\"fast\"}},"
            + "{\"id\":\"2\",\"func_type\":3,\"priority\":1,\"section\":\"list\",\"key_value\":[1,2,3]}]}";

    private static void load(String json) throws Exception {
        CloudConfigCache.getInstance().updateLocalConfig(new JSONObject(json));
    }

    @Test
    public void theAppStartRefreshesTheCacheThroughTheService() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The file is written to the path the cache reads before the service runs. "fast" is
        // replaced by "served" so the value read can only come from this file.
        File file = new File(CloudConfigCache.getInstance().getConfigFilePath());
        Files.write(file.toPath(), CONFIG.replace("fast", "served").getBytes(StandardCharsets.UTF_8));

        // The application's start has already queued this service intent. The test takes it and
        // runs the IntentService itself.
        Intent sent = shadowOf(app).getNextStartedService();
        assertEquals("com.alterel.service.ACTION_UPDATE_CLOUD_CFG", sent.getAction());
        Robolectric.buildIntentService(WifiCloudCfgIntentService.class, sent).create().handleIntent();

        // Polls for up to 5 s until both values appear, so the asserts wait for a refresh that may
        // end after handleIntent returns.
        long deadline = System.currentTimeMillis() + 5000;
        while ((!"served".equals(CloudConfigFacade.getStringValue(9, "wifi", "name", null))
                || !"[1,2,3]".equals(CloudConfigFacade.getData(3, "list")))
                && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        assertEquals("served", CloudConfigFacade.getStringValue(9, "wifi", "name", null));
        assertEquals("[1,2,3]", CloudConfigFacade.getData(3, "list"));
    }

    @Test
    public void typedReadersReturnStoredValuesOrTheDefault() throws Exception {
        load(CONFIG);
        // String values are parsed on read: "8" serves as int and long, "0.5" as double and float,
        // and "true" as boolean.
        assertEquals(8, CloudConfigFacade.getIntValue(9, "wifi", "period", 1));
        assertEquals(8L, CloudConfigFacade.getLongValue(9, "wifi", "period", 1L));
        assertEquals(0.5, CloudConfigFacade.getDoubleValue(9, "wifi", "ratio", 1.0), 0.0);
        assertEquals(0.5f, CloudConfigFacade.getFloatValue(9, "wifi", "ratio", 1f), 0f);
        assertTrue(CloudConfigFacade.getBooleanValue(9, "wifi", "on", false));
        // The array section is read back as its JSON text, in a one-element list.
        assertEquals(Collections.singletonList("[1,2,3]"), CloudConfigFacade.getDatas(3, "list"));
        // absent keys and sections
        assertEquals("none", CloudConfigFacade.getStringValue(9, "wifi", "missing", "none"));
        assertNull(CloudConfigFacade.getData(9, "absent"));
        assertNull(CloudConfigFacade.getDatas(9, "absent"));
        // values that don't parse as the type asked for
        assertEquals(7, CloudConfigFacade.getIntValue(9, "wifi", "ratio", 7));
        assertEquals(7L, CloudConfigFacade.getLongValue(9, "wifi", "name", 7L));
        assertEquals(2.0, CloudConfigFacade.getDoubleValue(9, "wifi", "name", 2.0), 0.0);
        assertFalse(CloudConfigFacade.getBooleanValue(9, "wifi", "name", true));
    }

    @Test
    public void aNewFileDropsStaleKeysAndEmptyOrBrokenOnesChangeNothing() throws Exception {
        load(CONFIG);
        // A new load replaces the whole cache. Afterwards, keys missing from it ("name") and whole
        // sections (func 3 "list") read as absent.
        load("{\"data\":[{\"func_type\":9,\"section\":\"wifi\",\"key_value\":{\"period\":\"4\"}}]}");
        assertEquals(4, CloudConfigFacade.getIntValue(9, "wifi", "period", 1));
        assertEquals("gone", CloudConfigFacade.getStringValue(9, "wifi", "name", "gone"));
        assertNull(CloudConfigFacade.getData(3, "list"));

        // A load with an empty data array, one with no data key, and one from a truncated file all
        // leave the earlier period value of 4 in place.
        load("{\"data\":[]}");
        load("{}");
        File broken = new File(RuntimeEnvironment.getApplication().getFilesDir(), "broken.json");
        Files.write(broken.toPath(), "{\"data\":[".getBytes(StandardCharsets.UTF_8));
        CloudConfigCache.getInstance().updateLocalConfig(JsonFileUtils.readJsonFromFile(broken.getPath()));
        assertEquals(4, CloudConfigFacade.getIntValue(9, "wifi", "period", 1));
        // an entry without key_value ends the pass; keys not rewritten yet stay
        load("{\"data\":[{\"func_type\":3,\"section\":\"list\",\"key_value\":[4]},{\"func_type\":9}]}");
        assertEquals(4, CloudConfigFacade.getIntValue(9, "wifi", "period", 1));
    }
}
