package com.special.wifi.lib.antivirus.scan;

import com.special.wifi.common.safe.bridge.KsBaseActivity;

/**
 * A page that the speed-test portal opens; its content is outside this code.
 */
public class WiFiBoostActivity extends KsBaseActivity {
}
