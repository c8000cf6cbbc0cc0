/*
 * Robolectric tests for WifiSpeedTestPortalActivity, built on one pattern: set the device's
 * network, location and stored data through PortalHost, open the page for a numbered entry source,
 * then check the result in what the page shows. The checks read the page's views, its status bar
 * colour, the "stat" and "exit" log tags, the intents it starts and the dialogs it shows. Every
 * `open` replaces the shared `page` field, and the view helpers always read from the latest page.
 * Broadcasts and background results reach the page only after the paused main looper is idled, so
 * those tests advance the clock before asserting.
 */
package com.special.wifi.lib.antivirus.scan.network.ui;

import static com.special.wifi.lib.antivirus.scan.network.ui.PortalHost.LOCATION;
import static com.special.wifi.lib.antivirus.scan.network.ui.PortalHost.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import com.alterel.wifi.R;
import com.special.wifi.common.util.ThemeColors;
import com.special.wifi.lib.antivirus.scan.ScanEvent;
import com.special.wifi.lib.antivirus.scan.WiFiBoostActivity;
import com.special.wifi.lib.antivirus.scan.network.db.WifiDao;
import com.special.wifi.lib.antivirus.scan.network.db.WifiTable;

import de.greenrobot.event.EventBus;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class WifiSpeedTestPortalActivityTest {
    /**
     * One hour in milliseconds (60 × 60 × 1000). Test times such as 9 * HOUR or 25 * HOUR are
     * subtracted from System.currentTimeMillis() to age a stored record.
     */
    private static final long HOUR = 3600000L;
    /**
     * The page from the latest `open`, which text, shown, danger and denyLocation all read from.
     */
    private WifiSpeedTestPortalActivity page;

    private WifiSpeedTestPortalActivity open(int enterFrom) {
        page = PortalHost.open(enterFrom).get();
        return page;
    }

    /**
     * Throws ClassCastException if the id is not a TextView and NullPointerException if the page
     * has no such view.
     */
    private String text(int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /**
     * Only VISIBLE counts, so INVISIBLE and GONE both give false.
     */
    private boolean shown(int id) {
        return page.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** The next page started, past the system's permission prompts. */
    private static Intent opened() {
        // In Robolectric, requestPermissions is recorded as a started activity with
        // ACTION_REQUEST_PERMISSIONS. The loop drops those intents, and each call consumes what it
        // reads, so a second call returns the next real page or null.
        Intent intent = shadowOf(app()).getNextStartedActivity();
        while (intent != null && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) {
            intent = shadowOf(app()).getNextStartedActivity();
        }
        return intent;
    }

    /** Sends a broadcast and moves the clock past the next frame, which lets it through. */
    private static void broadcast(String action) {
        app().sendBroadcast(new Intent(action));
        // sendBroadcast only queues the delivery on the paused main looper, and the 20 ms idle
        // runs it before the caller asserts.
        idle(20);
    }

    private static void idle(long ms) {
        // Runs every task on the paused main looper that falls due within `ms` of fake time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private boolean danger() {
        // The page signals danger only by setting the status bar to the danger colour, so this
        // colour comparison is the whole test for that state.
        return page.getWindow().getStatusBarColor() == ThemeColors.getDangerColor();
    }

    private static void store(String key, String json) {
        // commit() writes synchronously, so the value is on disk before the next `open` reads it.
        app().getSharedPreferences("wifi_prefs", 0).edit().putString(key, json).commit();
    }

    private static List<String> logs(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    private static void speedTested(String storedSsid, long time) {
        // Has the DAO create the file and table first: flags 0 opens read-write without
        // CREATE_IF_NECESSARY, so on a fresh database the raw open below would fail.
        WifiDao.getInstance().getWritableDatabase();
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app().getDatabasePath("wifi.db").getPath(), null, 0);
        ContentValues row = new ContentValues();
        row.put(WifiTable.Column.SSID.name(), storedSsid);
        row.put(WifiTable.Column.LAST_SPEED_TEST_TIME.name(), time);
        db.insert(WifiTable.NAME, null, row);
        // Closing releases this second connection before the page reads the table through the DAO.
        db.close();
    }

    private static Dialog dialog() {
        // Returns the most recently shown dialog, even an old one, so a step that shows no new
        // dialog still sees the previous dialog here.
        return ShadowDialog.getLatestDialog();
    }

    private static String click(Dialog dialog, int buttonId) {
        TextView button = dialog.findViewById(buttonId);
        button.performClick();
        // The label is returned so the test can check which button it pressed, as in "Cancel" or
        // "Continue".
        return button.getText().toString();
    }

    @Test
    public void openSetsTitleByEntryAndReportsShowPageAndResultPreload() {
        // With no network type, the titles depend only on the entry source: 4, 5 and 7 each give a
        // different title.
        PortalHost.network(-1, 0);
        open(4);
        assertEquals("Wi-Fi Safety Check", text(R.id.portal_page_title_layout));
        // containsAll ignores order and any other stat messages logged at open.
        assertTrue(logs("stat").containsAll(List.of(
                "portal show enter_from=4 action=1", "page page=6", "result preload scene=11")));
        open(5);
        assertEquals("Wi-Fi Speed Test", text(R.id.portal_page_title_layout));
        open(7);
        assertEquals("Wi-Fi Security", text(R.id.portal_page_title_layout));
    }

    @Test
    public void networkStatusShowsSsidOperatorOrNoWifi() {
        PortalHost.wifi("Home", -50, true);
        open(0);
        assertEquals("Home", text(R.id.tv_ssid_name));
        assertTrue(shown(R.id.dynamic_wifi_signal));
        PortalHost.mobile(TelephonyManager.NETWORK_TYPE_LTE);
        open(0);
        // The operator name and the generation label are in two views and are joined here. LTE
        // reads as 4G, and in the next case EDGE reads as 3G.
        assertEquals("Carrier 4G", text(R.id.tv_ssid_name) + " " + text(R.id.text_line_1));
        PortalHost.mobile(TelephonyManager.NETWORK_TYPE_EDGE);
        open(0);
        assertEquals("Carrier 3G", text(R.id.tv_ssid_name) + " " + text(R.id.text_line_1));
        PortalHost.network(ConnectivityManager.TYPE_ETHERNET, 0);
        open(0);
        assertEquals("Other network", text(R.id.text_line_1));
        PortalHost.network(-1, 0);
        open(0);
        assertEquals("No Wi-Fi connected", text(R.id.tv_extra_info));
    }

    @Test
    public void losingWifiShowsSignalLost() {
        PortalHost.wifi("Home", -50, true);
        PortalHost.grantLocation();
        open(0);
        PortalHost.network(-1, 0);
        // The page re-reads the network only when the connectivity broadcast arrives. Location is
        // granted above, so the test runs with the permission already given.
        broadcast(ConnectivityManager.CONNECTIVITY_ACTION);
        assertEquals("Wi-Fi signal lost", text(R.id.tv_extra_info));
    }

    @Test
    public void signalLightsBarsAndRssiBroadcastsMoveTheStateWithinTheBand() {
        PortalHost.wifi("Home", -50, true);
        PortalHost.grantLocation();
        open(0);
        assertFalse(danger());
        // At -50 dBm the fourth bar is opaque white (alpha 0xFF).
        assertEquals(0xFFFFFFFF, ((TextView) page.findViewById(R.id.wifi_comp_04)).getCurrentTextColor());
        // 44%, 61% and 88%: a good signal turns bad below 50, a bad one good again from 70
        int[][] steps = {{-80, 1}, {-72, 1}, {-60, 0}};
        for (int[] step : steps) {
            PortalHost.rssi(step[0]);
            broadcast(WifiManager.RSSI_CHANGED_ACTION);
            // step[1] is 1 where the danger colour is expected.
            assertEquals(step[1] == 1, danger());
        }
        // The weak-signal text is still shown after the last step brought the colour back to
        // normal, and this check keeps that behaviour.
        assertEquals("Weak signal: move closer to the router", text(R.id.tv_extra_info));
    }

    @Test
    public void weakSignalAtOpenWarnsWithDangerAndDimBars() {
        PortalHost.wifi("Home", -75, true);
        PortalHost.grantLocation();
        open(0);
        assertTrue(danger());
        assertEquals("Weak signal: move closer to the router", text(R.id.tv_extra_info));
        // At -75 dBm the fourth bar is white at alpha 0x33, about 20 %, which draws it dim.
        assertEquals(0x33FFFFFF, ((TextView) page.findViewById(R.id.wifi_comp_04)).getCurrentTextColor());
    }

    @Test
    public void openWifiIsNormalWhenTestedWithinThePeriodElseDanger() {
        PortalHost.wifi("Cafe", -50, false);
        PortalHost.grantLocation();
        speedTested("43616665", System.currentTimeMillis() - HOUR);   // "Cafe" stored as hex
        open(0);
        assertFalse(danger());
        // Passes when the info view is hidden or shows some text other than the public-network
        // warning.
        assertFalse(shown(R.id.tv_extra_info) && text(R.id.tv_extra_info).startsWith("Public"));

        PortalHost.wifi("Old", -50, false);
        // Stored here in quoted form. The network was tested 9 hours ago, which gives danger where
        // 1 hour ago (Cafe) did not, so the period lies between those two ages.
        speedTested("\"Old\"", System.currentTimeMillis() - 9 * HOUR);
        open(0);
        assertTrue(danger());
        assertEquals("Public network: others may see your traffic", text(R.id.tv_extra_info));

        PortalHost.wifi("New", -50, false);
        // "New" has no stored speed-test row, which counts the same as a test that is too old.
        open(0);
        assertTrue(danger());
    }

    @Test
    public void deviceCountShowsTheAnsweringHostsOfTheLoopbackSubnet() throws Exception {
        PortalHost.wifi("Home", -50, true);
        PortalHost.grantLocation();
        open(0);
        // The device count comes in from a background scan. Each round sleeps in real time so that
        // work can run, then idles the looper to deliver its result, for at most 100 rounds, about
        // 10 s.
        for (int i = 0; i < 100 && !text(R.id.tv_extra_info).contains("devices"); i++) {
            Thread.sleep(100);
            idle(500);
        }
        // Only the format is checked, since the number of hosts that answer depends on the
        // machine.
        assertTrue(text(R.id.tv_extra_info).matches("\\d+ devices on this network"));
    }

    @Test
    public void boostShowsRecentResultAndOpensTheBoostPage() throws Exception {
        PortalHost.wifi("Home", -50, true);
        // A result one hour old with count 5 and improve_percent 20 is recent and valid, which is
        // why the red dot and the app-count subtitle show.
        store("boost_result", new JSONObject().put("time", System.currentTimeMillis() - HOUR)
                .put("count", 5).put("improve_percent", 20).toString());
        app().getSharedPreferences("wifi_prefs", 0).edit().putInt("boost_entry_count", 5).commit();
        open(8);
        assertTrue(shown(R.id.red_dot));
        assertEquals("5 apps are slowing your network", text(R.id.boost_subtitle));
        page.findViewById(R.id.layout_bottom_btn_container).performClick();
        Intent boost = opened();
        assertEquals(WiFiBoostActivity.class.getName(), boost.getComponent().getClassName());
        assertTrue(boost.getBooleanExtra("need_boost", false));
        assertEquals(3, boost.getIntExtra("from", 0));
        assertEquals("Home", boost.getStringExtra("ssid"));
        assertEquals(8, boost.getIntExtra("enter_from", 0));
        // Clicking the button also sets the "enabled" flag in the "boost_guide" preferences.
        assertTrue(app().getSharedPreferences("boost_guide", 0).getBoolean("enabled", false));

        store("boost_result", new JSONObject().put("time", System.currentTimeMillis() - HOUR)
                .put("count", 5).put("improve_percent", 0).toString());
        PortalHost.network(-1, 0);
        open(8);
        assertFalse(shown(R.id.red_dot));
        assertEquals("Speed up your network", text(R.id.boost_subtitle));
        page.findViewById(R.id.layout_bottom_btn_container).performClick();
        // With no network, the same button opens the router page instead of the boost page.
        assertEquals(WifiActionRouterActivity.class.getName(), opened().getComponent().getClassName());
    }

    @Test
    public void mobileMaxSpeedShowsWithinSevenDays() throws Exception {
        PortalHost.mobile(TelephonyManager.NETWORK_TYPE_LTE);
        long now = System.currentTimeMillis();
        // The stored speed appears to be in bytes per second: 1,250,000 × 8 = 10,000,000 bit/s,
        // shown as 10.00 Mbps, and 1250 × 8 = 10,000, shown as 10.00 Kbps.
        store("mobile_max_speed", new JSONObject().put("speed", 1250000).put("time", now).toString());
        open(0);
        assertEquals("Top speed today: 10.00 Mbps", text(R.id.tv_extra_info));
        store("mobile_max_speed", new JSONObject().put("speed", 1250).put("time", now - 3 * 24 * HOUR).toString());
        open(0);
        assertEquals("Top speed 3 days ago: 10.00 Kbps", text(R.id.tv_extra_info));
        store("mobile_max_speed", new JSONObject().put("speed", 1250).put("time", now - 8 * 24 * HOUR).toString());
        open(0);
        // An 8-day-old record hides the line, while a 3-day-old one is still shown with its age.
        assertFalse(shown(R.id.tv_extra_info));
    }

    @Test
    public void startTestOpensTheSpeedTestOnWifiAndAsksFirstOnMobile() {
        PortalHost.wifi("Home", -50, true);
        open(9);
        page.findViewById(R.id.roundBtn).performClick();
        Intent test = opened();
        assertEquals(WifiSpeedTestActivity.class.getName(), test.getComponent().getClassName());
        assertEquals(9, test.getIntExtra("enter_from", 0));
        // Only the presence of the extra is checked, not its value.
        assertTrue(test.hasExtra("need_boost"));

        PortalHost.mobile(TelephonyManager.NETWORK_TYPE_UMTS);
        open(603);
        // On mobile data, tapping the SSID area opens a confirm dialog instead of a page.
        page.findViewById(R.id.layout_ssid_container).performClick();
        assertNull(opened());
        assertEquals("Wi-Fi is off", ((TextView) dialog().findViewById(R.id.dialog_title)).getText().toString());
        // Cancel closes the dialog and starts nothing.
        assertEquals("Cancel", click(dialog(), R.id.dialog_negative));
        assertNull(opened());
        page.findViewById(R.id.roundBtn).performClick();
        // The start button asks with the same dialog, and "Continue" goes on to the speed test.
        assertEquals("Continue", click(dialog(), R.id.dialog_positive));
        assertEquals(WifiSpeedTestActivity.class.getName(), opened().getComponent().getClassName());

        PortalHost.network(-1, 0);
        open(0);
        page.findViewById(R.id.roundBtn).performClick();
        // With no network at all, the start button opens the router page, not the speed test.
        assertEquals(WifiActionRouterActivity.class.getName(), opened().getComponent().getClassName());
    }

    @Test
    public void grantedLocationRegistersBothReceiversAndGoesOn() {
        PortalHost.wifi("Home", -50, true);
        PortalHost.grantLocation();
        open(0);
        List<String> actions = new ArrayList<>();
        for (org.robolectric.shadows.ShadowApplication.Wrapper receiver : shadowOf(app()).getRegisteredReceivers()) {
            // Only the first action of each filter is collected.
            actions.add(receiver.getIntentFilter().getAction(0));
        }
        assertTrue(actions.containsAll(List.of(WifiManager.RSSI_CHANGED_ACTION, ConnectivityManager.CONNECTIVITY_ACTION)));
        // Nothing was clicked here: with location granted on Wi-Fi, opening the page by itself
        // starts the speed test.
        assertEquals(WifiSpeedTestActivity.class.getName(), opened().getComponent().getClassName());
    }

    private void denyLocation(boolean mayAskAgain) {
        // A rationale of true stands for a denial the system may ask about again. False after a
        // denial stands for a permanent denial, which leads to the settings dialog.
        shadowOf(app().getPackageManager()).setShouldShowRequestPermissionRationale(LOCATION, mayAskAgain);
        ShadowActivity.PermissionsRequest request = shadowOf(page).getLastRequestedPermission();
        // Replays the system callback for the last request with its own code and permissions, and
        // one DENIED result for its single permission.
        page.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_DENIED});
    }

    @Test
    public void deniedLocationOffersToAskAgainOrOpensSettings() {
        PortalHost.wifi("Home", -50, true);
        open(0);
        ShadowActivity.PermissionsRequest first = shadowOf(page).getLastRequestedPermission();
        assertEquals(LOCATION, first.requestedPermissions[0]);
        denyLocation(true);
        click(dialog(), R.id.dialog_positive);
        // Compared by identity: the positive button must have issued a new permission request.
        assertNotSame(first, shadowOf(page).getLastRequestedPermission());
        // denied for good at the second prompt: the settings dialog follows at once
        denyLocation(false);
        assertTrue(dialog().isShowing());

        // A permanent denial at the first prompt shows the settings dialog. Its positive button
        // opens the app details settings, and its negative button finishes the page.
        open(0);
        denyLocation(false);
        assertTrue(dialog().isShowing());
        click(dialog(), R.id.dialog_positive);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, opened().getAction());

        open(0);
        denyLocation(false);
        click(dialog(), R.id.dialog_negative);
        assertTrue(page.isFinishing());
    }

    @Test
    public void leavingTakesTheExitPathOfTheEntrySourceAndFinishEventCloses() {
        PortalHost.network(-1, 0);
        open(1).onBackPressed();
        assertTrue(page.isFinishing());
        open(2).findViewById(R.id.portal_page_title_layout).performClick();
        assertTrue(page.isFinishing());
        open(0).onBackPressed();
        // Each entry source is logged with its exit path: 1 as notification (back), 2 as switch
        // (title tap), 0 as default (back).
        assertEquals(List.of("notification", "switch", "default"), logs("exit"));

        open(0);
        EventBus.getDefault().post(new ScanEvent("other"));
        // A ScanEvent with any other value is ignored, and only "finish" closes the page.
        assertFalse(page.isFinishing());
        EventBus.getDefault().post(new ScanEvent("finish"));
        assertTrue(page.isFinishing());
    }

    @Test
    public void recentSpeedResultNeedsNetworkRecentTimePositiveCountAndImprovement() throws Exception {
        long recent = System.currentTimeMillis() - HOUR;
        PortalHost.wifi("Home", -50, true);
        // A valid result needs a network, a time within the period, count > 0 and improve_percent
        // > 0. The cases below fail for a null object, a count of 0, an improvement of 0, a time
        // 25 hours back, a time of 0, and having no network.
        assertTrue(valid(recent, 1, 5));
        assertFalse(WifiSpeedTestPortalActivity.isRecentSpeedResultValid(app(), null));
        assertFalse(valid(recent, 0, 5));
        assertFalse(valid(recent, 1, 0));
        assertFalse(valid(System.currentTimeMillis() - 25 * HOUR, 1, 5));
        assertFalse(valid(0, 1, 5));
        PortalHost.network(-1, 0);
        assertFalse(valid(recent, 1, 5));
    }

    private static boolean valid(long time, int count, int improve) throws Exception {
        // Builds the same keys the page reads from the stored boost result.
        return WifiSpeedTestPortalActivity.isRecentSpeedResultValid(app(),
                new JSONObject().put("time", time).put("count", count).put("improve_percent", improve));
    }
}
