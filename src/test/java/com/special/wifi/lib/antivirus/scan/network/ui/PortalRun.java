/*
 * Runs the portal page once under Robolectric for the network picked by system properties. It then
 * prints what a user would see: the visible non-empty texts, a showing dialog's title and message,
 * the activity the page started, and a PNG of the page drawn with native graphics. The screen is
 * 360×640 dp at xhdpi.
 */
package com.special.wifi.lib.antivirus.scan.network.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alterel.wifi.R;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the portal page under Robolectric, the Android host, and prints what it shows:
 * mvn -q test -Dtest=PortalRun -Dnetwork=wifi|4g|3g|none [-Dssid=Home -Drssi=-50 -Dsecured=true] [-DenterFrom=5]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PortalRun {

    @Test
    public void run() throws Exception {
        // Any value other than wifi, 4g or 3g, "none" included, sets no active network.
        switch (System.getProperty("network", "wifi")) {
            case "wifi":
                // The defaults are SSID "Home", RSSI -50 and a secured network.
                PortalHost.wifi(System.getProperty("ssid", "Home"), Integer.getInteger("rssi", -50),
                        Boolean.parseBoolean(System.getProperty("secured", "true")));
                break;
            case "4g":
                PortalHost.mobile(TelephonyManager.NETWORK_TYPE_LTE);
                break;
            case "3g":
                PortalHost.mobile(TelephonyManager.NETWORK_TYPE_UMTS);
                break;
            default:
                PortalHost.network(-1, 0);
        }
        // The grant comes before open(), so the page has the permission from its first start.
        PortalHost.grantLocation();
        WifiSpeedTestPortalActivity page = PortalHost.open(Integer.getInteger("enterFrom", 0)).get();
        // Moves the main-looper clock on by one second, so delayed work posted at start has run
        // before the views are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        for (int id : new int[] {R.id.portal_page_title_layout, R.id.network_type_icon, R.id.text_line_1,
                R.id.text_line_2, R.id.tv_ssid_name, R.id.tv_extra_info, R.id.boost_title, R.id.boost_subtitle,
                R.id.red_dot}) {
            // Each listed id must resolve to a TextView, or the cast fails.
            TextView view = page.findViewById(id);
            if (view.isShown() && view.getText().length() > 0) {
                System.out.println(page.getResources().getResourceEntryName(id) + ": " + view.getText());
            }
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only the latest dialog is checked, and only while it is still showing.
        if (dialog != null && dialog.isShowing()) {
            System.out.println("dialog: " + ((TextView) dialog.findViewById(R.id.dialog_title)).getText()
                    + " / " + ((TextView) dialog.findViewById(R.id.dialog_message)).getText());
        }
        // Takes the first activity the page has started, or reports "nothing" when none was
        // started.
        Intent opened = shadowOf(page).getNextStartedActivity();
        System.out.println("opened: " + (opened == null ? "nothing" : opened.getComponent().getClassName()));

        View root = page.findViewById(R.id.layout_parent);
        // The bitmap takes the root's laid-out size. Drawing into it with NATIVE graphics gives
        // real pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory.
        File png = new File("target/portal.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + png.getAbsolutePath());
    }
}
