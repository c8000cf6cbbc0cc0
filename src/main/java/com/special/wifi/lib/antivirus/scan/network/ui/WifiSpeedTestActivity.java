package com.special.wifi.lib.antivirus.scan.network.ui;

import com.special.wifi.common.safe.bridge.KsBaseActivity;

/**
 * A page that the speed-test portal opens; its content is outside this code.
 */
public class WifiSpeedTestActivity extends KsBaseActivity {
}
