/*
 * Drives the screen shown before a network speed test. It reads the current connection type, fills
 * in the SSID or carrier name, the signal bars and the hint text, and sends taps to the speed
 * test, the boost page or the Wi-Fi router activity. onResume asks for fine location; once it is
 * granted, RSSI and connectivity receivers are registered, and their broadcasts feed
 * updateSignalLevel and refreshUi. refreshUi posts a delayed task that builds a pulsing-ring
 * AnimatorSet chosen by signalState, and a shared listener rebuilds and replays the set each time
 * it ends on its own. signalState also picks the button, status bar and background colours, and it
 * gates the polled device-count hint, while releaseResources, run from onDestroy, cancels pending
 * tasks and animations and unregisters the receivers.
 */
package com.special.wifi.lib.antivirus.scan.network.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.alterel.wifi.R;
import com.drarivik.cloudconfig.deepcloudconfig.CloudConfigFacade;
import com.special.base.application.BaseApplication;
import com.special.base.stat.SourceRecorder;
import com.special.common.launcher.ActivityLauncher;
import com.special.common.stat.PageReporter;
import com.special.connector.result.IResultProvider;
import com.special.utils.CalendarUtils;
import com.special.utils.DensityUtils;
import com.special.utils.DisplayUtils;
import com.special.utils.NetworkUtils;
import com.special.utils.ScreenUtils;
import com.special.utils.StringUtils;
import com.special.wifi.antivirus.common.ui.IconFontTextView;
import com.special.wifi.antivirus.common.ui.TypefacedButton;
import com.special.wifi.antivirus.common.ui.TypefacedTextView;
import com.special.wifi.antivirus.ui.ConfirmDialog;
import com.special.wifi.antivirus.util.AnimationConfig;
import com.special.wifi.antivirus.util.IntentStat;
import com.special.wifi.antivirus.util.TypefaceLoader;
import com.special.wifi.common.controls.dialog.AppDialog;
import com.special.wifi.common.controls.dialog.TypedDialog;
import com.special.wifi.common.controls.dynamicpermissions.permission.PermissionHelper;
import com.special.wifi.common.controls.dynamicpermissions.permission.PermissionResult;
import com.special.wifi.common.controls.dynamicpermissions.permission.PermissionSettings;
import com.special.wifi.common.db.query.CursorCallback;
import com.special.wifi.common.safe.bridge.ContextBridge;
import com.special.wifi.common.safe.bridge.KsBaseActivity;
import com.special.wifi.common.speed.core.task.SpeedTaskManager;
import com.special.wifi.common.util.IoUtils;
import com.special.wifi.common.util.ThemeColors;
import com.special.wifi.config.WifiPrefs;
import com.special.wifi.exit.ExitHelper;
import com.special.wifi.lib.antivirus.guide.BoostGuide;
import com.special.wifi.lib.antivirus.scan.ScanEvent;
import com.special.wifi.lib.antivirus.scan.WiFiBoostActivity;
import com.special.wifi.lib.antivirus.scan.network.BoostConfig;
import com.special.wifi.lib.antivirus.scan.network.DeviceScanner;
import com.special.wifi.lib.antivirus.scan.network.WifiUtils;
import com.special.wifi.lib.antivirus.scan.network.db.WifiDao;
import com.special.wifi.lib.antivirus.scan.network.db.WifiTable;
import com.special.wifi.lib.antivirus.scan.report.PortalReporter;
import com.special.wifi.lib.antivirus.view.ScanScreenView;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * Registered under a router path, so other modules can open it by path as well as through
 * launch(). The enter_from extra read in onCreate selects the title, the exit route and the report
 * source.
 */
@Route(path="/wifi/WifiSpeedTestPortalActivity")
public class WifiSpeedTestPortalActivity extends KsBaseActivity
{
	// Signal strength percentages separating the signal bar levels
	private static final int[] signalLevelThresholds = new int[] {
			40, 60, 80
	};
    /**
     * Null until the location permission is granted. The RSSI receiver skips its work while this
     * is null, and requestRssi falls back to the normal state.
     */
    private WifiManager wifiManager;
    private Button roundButton;
    private TextView textLine1;
    private TextView textLine2;
    private IconFontTextView networkTypeIcon;
    private View dynamicWifiSignalView;
    /**
     * Entry source from the enter_from extra, 0 when absent. It is forwarded to every activity
     * this page opens and to the reporters, and compared against 1, 2, 4, 5 and 603 to pick the
     * exit path, the title and the dialog text.
     */
    private int enterFrom = 0;
    private ImageView wifiEntryButton;
    private ImageView circleImage;
    private ScanScreenView scanScreen;
    private LinearLayout ssidContainer;
    private RelativeLayout circleContainer;
    private TextView portalTitle;
    private TextView redDot;
    private TextView ssidNameText;
    private TextView extraInfoText;
    private TextView boostTitle;
    /**
     * The three bar views recoloured by updateSignalLevel; bar i is lit when the computed level
     * exceeds i + 1.
     */
    private TextView[] signalBars = null;
    private AnimatorSet animatorSet;
    /**
     * Set by refreshBoostSection from the stored boost result and passed as the need_boost extra
     * to the speed test and boost pages.
     */
    private boolean needBoost = false;
    private boolean badSignalWarned = false;
    private boolean connectedToWifi = false;
    /**
     * Re-entry guard for checkAndProceed, set under the activity's monitor. It is cleared by the
     * mobile-data dialog's cancel and dismiss handlers and by onResume, so one tap leads to at
     * most one dialog or launch until the user comes back.
     */
    private boolean checkInProgress = false;
    private Typeface typeface;
    private int networkType = NetworkUtils.TYPE_NONE;
    private boolean smallScreen = false;
    private Handler handler = new Handler();
    /**
     * Set when checkAndProceed opens the speed test directly, telling onPause to leave the device
     * scan running; onPause clears it again.
     */
    private boolean navigatedToTest = false;
    private PermissionHelper permissionChecker;
    /**
     * True after onCreate and after the permission dialog's positive button. While it is true, a
     * granted location result calls checkAndProceed. onResume clears it after issuing its request.
     */
    private boolean permissionRequested = false;
    /**
     * Set by requestRssi and cleared at the start of each checkWifiSpeedHistory. updateSignalLevel
     * only judges a bad signal while this is true, so RSSI broadcasts arriving before requestRssi
     * only recolour the bars.
     */
    private boolean rssiRequested = false;
    private boolean badSignal = false;
    private boolean hideCircle = false;
    private boolean deviceCountShown = false;
    /**
     * Gates both receivers, so broadcasts that arrive while paused neither update the bars nor
     * refresh the UI.
     */
    private boolean resumed = true;
    private AppDialog permissionDialog;
    /**
     * -1 before any check, 1 for normal and 2 for danger, as set by updateSignalState. It picks
     * the animation variant, the colours and the background, and canShowDeviceCount requires 1.
     */
    private int signalState = -1;
    /**
     * Calendars reused by daysSinceSpeedTest. They are created in onCreate; before that,
     * daysSinceSpeedTest returns -1.
     */
    private Calendar nowCalendar;
    private Calendar testCalendar;
    private CircleView primaryCircle;
    private CircleView secondaryCircle;
    /**
     * Both time fields are written by shouldShowSpeedResult and read by daysSinceSpeedTest, so the
     * day count is only meaningful after shouldShowSpeedResult has run for the same result.
     */
    private long currentTime;
    private long testTime;
    private int screenWidth;
    private int screenHeight;
    /**
     * Side of the square entry button, 71% of the screen width. innerCircleSize is 75% of it and
     * sizes the ring drawable, the round button, the inner image and the base radius of both
     * circles.
     */
    private int circleSize;
    private float innerCircleSize;

    /**
     * Every condition must hold: a stored result, a live network, boost enabled, an age below the
     * valid duration, a count strictly above the minimum and a positive improve_percent. A missing
     * time reads as 0, so its age is the full epoch time. With a minimum count of 3, a count of 3
     * fails and 4 passes.
     */
    public static boolean isRecentSpeedResultValid(Context context, JSONObject testResult) {
        return null != testResult
                && NetworkUtils.isNetworkConnected(context)
                && BoostConfig.isEnabled()
                && (System.currentTimeMillis() - testResult.optLong("time")) < BoostConfig.getValidDuration()
                && testResult.optInt("count") > BoostConfig.getMinCount()
                && testResult.optInt("improve_percent") > 0;
    }

    /**
     * Result of queryLastSpeedTest. onResult gets the stored last speed-test time in milliseconds
     * for the matching SSID; onNoResult covers no match, an empty table or a database error.
     */
    interface SpeedTestCallback
    {
        void onNoResult();

        void onResult(long time);
    }

    /**
     * Invoked through WeakTimeoutTask when the delayed restart posted by refreshUi fires.
     */
    interface TimeoutCallback
    {
        void onTimeout();
    }

    /**
     * Shared by every AnimatorSet built here. A cancel also ends an animator, so the cancelled
     * flag separates a natural end from a cancelAnimations call. A natural end rebuilds and
     * restarts the set, which makes the pulse loop; a cancel must not restart it.
     */
    AnimatorListenerAdapter animatorListener = new AnimatorListenerAdapter()
    {

        private boolean cancelled = false;

        @Override
		public void onAnimationStart( Animator animation )
        {
            // Reset on each start, so a set replayed after a cancel can loop again.
            cancelled = false;
        }

        @Override
		public void onAnimationCancel( Animator animation )
        {
            cancelled = true;
        }

        @Override
		public void onAnimationEnd( Animator animation )
        {
            // isFinishing stops the loop from rebuilding animations while the activity is closing.
            if ( !cancelled && !isFinishing() )
            {
                // The ended set is dropped and a new one is built from the current signalState, so
                // a change between normal and danger takes effect on the next cycle.
                clearAnimations();
                startEntryAnimation();
                playAnimations();
            }
        }

    };

    /**
     * Handler task that holds its callback only through a WeakReference, so a queued task does not
     * by itself keep the callback reachable. If the callback has been collected, run does nothing.
     */
    private static final class WeakTimeoutTask implements Runnable
    {
        private final WeakReference<TimeoutCallback> callbackRef;

        protected WeakTimeoutTask( TimeoutCallback callback )
        {
            callbackRef = new WeakReference<TimeoutCallback>( callback );
        }

        @Override
        public void run()
        {
            TimeoutCallback callback = callbackRef.get();
            if ( null != callback )
            {
                callback.onTimeout();
            }
        }
    }

    /**
     * Restarts the ring animation from scratch 600 ms after refreshUi. It picks the variant from
     * whatever signalState holds at that moment.
     */
    TimeoutCallback callback = new TimeoutCallback()
    {
        @Override
        public void onTimeout()
        {
            clearAnimations();
            startEntryAnimation();
            playAnimations();
        }
    };

    /**
     * Translucent white fill, top to bottom, for the ring drawable.
     */
    private int[] gradientColors = {
            0x14ffffff, 0x33ffffff
    };

    private SignalRefreshTask refreshTask = null;
    private boolean locationPromptPending = true;
    /**
     * Sampled from the permission helper at each onResume. When it is false, the first granted
     * result afterwards calls checkAndProceed and sets it to true.
     */
    private boolean hasLocationPermission = false;

    /**
     * Builds the location rationale dialog and stores it in permissionDialog; both request methods
     * check that field so no request is made while the dialog is showing. allow chooses what the
     * positive button does: ask again through the permission helper, or open the system settings
     * page for the permission.
     */
    private AppDialog createPermissionDialog(final boolean allow) {
        permissionDialog = new TypedDialog( this, 13 );
        permissionDialog.setTitle( R.string.permission_dialog_title_for_permission_function );
        String text = this.getResources().getString(R.string.function_dialog_content_for_permission);
        permissionDialog.setMessage( String.format( text , "WIFI安全", "定位"));
        permissionDialog.setPositiveButtonText( R.string.permission_dialog_button_see );
        permissionDialog.setNegativeButtonText( R.string.permission_dialog_button_cannot_use );

        // Refusing closes the dialog and leaves the page through exitPage.
        permissionDialog.setNegativeClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View view) {
                permissionDialog.dismiss();
                onBackPressed();
            }
        });
        // Any key event on the dialog, including back, exits the page. Returning false also leaves
        // the event to the dialog's default handling.
        permissionDialog.setOnKeyListener(new android.content.DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                onBackPressed();
                return false;
            }
        });
        permissionDialog.setPositiveClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View view) {
                permissionDialog.dismiss();
                if (allow) {
                    requestLocationPermission();
                } else {
                    PermissionSettings.openSettings( WifiSpeedTestPortalActivity.this, "android.permission.ACCESS_FINE_LOCATION");
                }

                // Marks that the user took the dialog's action, so the next granted result,
                // possibly on return from settings, proceeds to checkAndProceed.
                permissionRequested = true;
            }

        });

        return permissionDialog;
    }
    /**
     * Same grant handling as requestLocationAndStart, without the locationPromptPending
     * bookkeeping. It is the retry path used by the dialog's positive button.
     */
    private void requestLocationPermission() {
        if (permissionDialog != null && permissionDialog.isShowing()) {
            return;
        }

        permissionChecker.request(new PermissionHelper.Callback() {
            @Override
            public void onResult(Map<String, PermissionResult> permissions) {
                PermissionResult locationResult = permissions.get("android.permission.ACCESS_FINE_LOCATION");

                // A rejection is checked again with checkPermission; the settings variant of the
                // dialog appears only if the permission is still missing.
                if (locationResult.isRejected()) {
                    boolean showDialog = !PermissionHelper.checkPermission(getContext(), "android.permission.ACCESS_FINE_LOCATION");
                    if (showDialog) {
                        showPermissionDialog(false);
                    }

                } else if (locationResult.isGranted()) {
                    wifiManager = (WifiManager)getApplicationContext().getSystemService(WIFI_SERVICE);
                    registerReceiver(wifiRssiReceiver, new IntentFilter(WifiManager.RSSI_CHANGED_ACTION));
                    registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
                    if (permissionRequested || !hasLocationPermission) {
                        checkAndProceed();
                        hasLocationPermission = true;
                    }
                } else {
                    // A result that is neither rejected nor granted gets the dialog variant that
                    // retries the request.
                    showPermissionDialog(true);
                }
            }
        }, "android.permission.ACCESS_FINE_LOCATION");
    }

    /**
     * Full-size overlay that strokes one white circle of the given radius at a fixed centre. The
     * entry animations scale and fade it to draw expanding rings.
     */
    private static class CircleView extends View
    {

        float centerX;
        float centerY;
        float radius;

        public CircleView(Context context, float centerX, float centerY, float radius )
        {
            super( context );
            this.centerX = centerX;
            this.centerY = centerY;
            this.radius = radius;
        }

        @Override
        protected void onDraw( Canvas canvas )
        {
            super.onDraw( canvas );
            Paint paint = new Paint();
            paint.setColor( Color.WHITE );
            paint.setAntiAlias( true );
            paint.setStyle( Paint.Style.STROKE );
            canvas.drawCircle( centerX, centerY, radius, paint );
        }
    }

    /**
     * Starts the portal with the given entry source and ignores a null context.
     * FLAG_ACTIVITY_NEW_TASK lets it start from a non-activity context.
     */
    public static void launch( Context context, int fromWhere )
    {
        if ( null == context )
        {
            return;
        }
        Intent intent = new Intent( context, WifiSpeedTestPortalActivity.class );
        intent.putExtra( "enter_from", fromWhere );
        intent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
        ActivityLauncher.startActivity( context, intent );
    }

	/**
	 * Replaces permissionDialog with a fresh dialog each time and shows it.
	 */
	private void showPermissionDialog(final boolean allow) {
		permissionDialog = createPermissionDialog(allow);
		permissionDialog.show();
    }

    /**
     * Binds views, sizes the ring layout from the screen metrics and wires the click handlers.
     * Permission requests, receivers and the first UI refresh wait for onResume.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wifi_scan_activity_wifi_speed_test_portal);

        IntentStat.report( getIntent() );

        // Must run before reportShow and the title selection, which both read enterFrom.
        readEnterFrom();

        PortalReporter.reportShow(enterFrom, (byte) 1 );
        // Must precede the layout maths below, which reads smallScreen.
        detectSmallScreen();
        permissionChecker = new PermissionHelper(this);

        nowCalendar = Calendar.getInstance();
        testCalendar = Calendar.getInstance();

        // Registers for the ScanEvent handled in onEvent; releaseResources unregisters it.
        EventBus.getDefault().register(this);

        circleContainer = (RelativeLayout) findViewById( R.id.circle_view );
        scanScreen = (ScanScreenView) findViewById( R.id.layout_parent );

        int paddingTop = DensityUtils.dp2px( this, 26f );
        scanScreen.setContentOffset( 0f, paddingTop );

        applyStatusColor(ThemeColors.getNormalColor());
        ssidNameText = (TypefacedTextView) findViewById( R.id.tv_ssid_name );
        extraInfoText = (TypefacedTextView) findViewById( R.id.tv_extra_info );

        textLine1 = (TypefacedTextView) findViewById( R.id.text_line_1 );
        textLine2 = (TypefacedTextView) findViewById( R.id.text_line_2 );

        boostTitle = (TextView) findViewById( R.id.boost_title );
        networkTypeIcon = (IconFontTextView) findViewById( R.id.network_type_icon );
        dynamicWifiSignalView = findViewById( R.id.dynamic_wifi_signal );
        signalBars = new TextView[] {
                (TextView) findViewById( R.id.wifi_comp_02 ), (TextView) findViewById( R.id.wifi_comp_03 ),
                (TextView) findViewById( R.id.wifi_comp_04 ),
        };

        wifiEntryButton = (ImageView) findViewById( R.id.wifi_entry_btn );
        circleImage = (ImageView) findViewById( R.id.circle1 );
        roundButton = (TypefacedButton) findViewById( R.id.roundBtn );

        screenWidth = ScreenUtils.getScreenWidth( this );
        screenHeight = ScreenUtils.getScreenHeight( this );
        
        // Example: a 1080 x 1920 screen gives circleSize 766 and innerCircleSize 574.5.
        // ringCenterY is 0.415 * 1920 = 796.8, and the top margin is (int)(796.8 - 383) = 413,
        // which places the button's centre on the ring centre.
        circleSize = (int) (screenWidth * 0.71f);
        innerCircleSize = circleSize * 0.75f;
        final float percentage = smallScreen ? 0.35f : 0.415f;
        float ringCenterY = percentage * screenHeight;
        int ringYMargin = (int) (ringCenterY - circleSize / 2);

        RelativeLayout.LayoutParams entryButtonParam = (RelativeLayout.LayoutParams) wifiEntryButton.getLayoutParams();
        entryButtonParam.setMargins( 0, ringYMargin, 0, 0 );
        entryButtonParam.addRule( RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE );
        wifiEntryButton.setLayoutParams( entryButtonParam );
        wifiEntryButton.getLayoutParams().width = circleSize;
        wifiEntryButton.getLayoutParams().height = circleSize;
        // The CENTER scale type draws the ring drawable at its intrinsic inner size in the middle
        // of the larger button, leaving a margin around it.
        wifiEntryButton.setScaleType( ImageView.ScaleType.CENTER );
        wifiEntryButton.setImageDrawable( createRingDrawable( (int) innerCircleSize, (int) innerCircleSize ) );

        // The view spans the full width and twice ringCenterY in height, so its default pivot, the
        // view centre, coincides with the circle centre, and the scale animations grow the ring
        // around it.
        primaryCircle = new CircleView(this, screenWidth / 2, ringCenterY, innerCircleSize / 2 );
        circleContainer.addView( primaryCircle );
        primaryCircle.getLayoutParams().width = screenWidth;
        primaryCircle.getLayoutParams().height = (int) (ringCenterY * 2);
        primaryCircle.setVisibility( View.INVISIBLE );
        
        // Second ring, identical to the first; only the danger animation shows and animates it.
        secondaryCircle = new CircleView(this, screenWidth / 2, ringCenterY, innerCircleSize / 2 );
        circleContainer.addView( secondaryCircle );
        secondaryCircle.getLayoutParams().width = screenWidth;
        secondaryCircle.getLayoutParams().height = (int) (ringCenterY * 2);
        secondaryCircle.setVisibility( View.INVISIBLE );

        ssidContainer = (LinearLayout) findViewById( R.id.layout_ssid_container );

        // Small screens give the SSID row a larger share of the height.
        float ssidHeightRatio = smallScreen ? 0.2f : 0.12f;
        ssidContainer.getLayoutParams().height = (int) (ssidHeightRatio * screenHeight);

		// When true, circleImage stays hidden both during touches and in the entry animations.
		this.hideCircle = AnimationConfig.shouldHideCircle( this );

        // Pauses the pulse and hides the inner image while the button is held. Returning false
        // lets the click listener still receive the tap, and that listener runs after the
        // ACTION_UP handling here.
        roundButton.setOnTouchListener( new View.OnTouchListener()
        {

            @Override
			public boolean onTouch( View v, MotionEvent event )
            {
                if ( event.getAction() == MotionEvent.ACTION_DOWN )
                {
                   if ( !hideCircle )
                   {
                       circleImage.setVisibility( View.INVISIBLE );
                   }
                   cancelAnimations();
                }
                if ( event.getAction() == MotionEvent.ACTION_UP )
                {
                   if ( !hideCircle )
                   {
                       circleImage.setVisibility( View.VISIBLE );
                   }
                   // Restarts the existing set from its beginning; a cancelled set replays from
                   // the start.
                   playAnimations();
                }
                return false;
            }
        } );

        // The SSID row and the round button report the same click value and start the same check.
        ssidContainer.setOnClickListener( new View.OnClickListener()
        {

            @Override
            public void onClick( View v )
            {
            	PortalReporter.reportClick( enterFrom, (byte)1);
            	checkAndProceed();
            }
        } );

        roundButton.setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick( View v )
            {
            	PortalReporter.reportClick( enterFrom, (byte)1);
            	checkAndProceed();
            }
        } );
        View bottomBtnContainer = findViewById(R.id.layout_bottom_btn_container);
        // The bottom button opens the boost page when a network is connected, otherwise the Wi-Fi
        // router activity.
        bottomBtnContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelAnimations();
                PortalReporter.reportClick( enterFrom, (byte)2);
                if (NetworkUtils.isNetworkConnected( WifiSpeedTestPortalActivity.this ))
                {
                    Intent intent = new Intent( WifiSpeedTestPortalActivity.this, WiFiBoostActivity.class );
                    intent.putExtra( "need_boost", needBoost );
                    intent.putExtra( "from", 3 );
                    intent.putExtra(
                            "ssid",
                            WifiUtils.getCurrentSsid( ContextBridge.getContext() ) );
                    intent.putExtra( "enter_from", enterFrom );
                    ActivityLauncher.startActivity( WifiSpeedTestPortalActivity.this, intent );
                }
                else
                {
                    openWifiActionRouter( enterFrom );
                }
                // Once the boost entry count reaches 5, each further tap enables the boost guide.
                if (WifiPrefs.getInstance().getBoostEntryCount() >= 5){
                    BoostGuide.setEnabled(true);
                }
            }
        });
        findViewById(R.id.portal_page_title_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        portalTitle = (TextView) findViewById(R.id.portal_page_title_layout);
        // Entry sources 4 and 5 get their own titles; every other value gets the default setting
        // title.
        if (4 == enterFrom){
            portalTitle.setText(R.string.wifi_safe_check_title);
        }else if (5 == enterFrom){
            portalTitle.setText(R.string.wifi_speed_test_title);
        }else{
            portalTitle.setText(R.string.intl_wifi_safe_setting_title);
        }
        redDot = (TextView) findViewById(R.id.red_dot);
        // Set so that the first granted location result after creation proceeds to
        // checkAndProceed.
        permissionRequested = true;
        // Thin typeface for the first text line. refreshUi applies it in bold, except in the
        // default branch for unrecognised networks.
        typeface = TypefaceLoader.load(ContextBridge.getContext(), "MPLUS_1P_THIN.TTF");
        
        openResultService();
        PageReporter.report(6);
    }

    /**
     * Looks up the result service by router path and asks it to preload result 11.
     */
    private void openResultService(){
        IResultProvider iResultProvider = (IResultProvider)
                ARouter.getInstance().build("/result/service").navigation();
        iResultProvider.preloadResult(11);
    }

    /**
     * Location request made on every onResume. A granted result fetches the WifiManager and
     * registers the RSSI and connectivity receivers. It runs checkAndProceed once when the dialog
     * was just used or the permission was missing at the last onResume.
     */
    private void requestLocationAndStart() {
        if (permissionDialog != null && permissionDialog.isShowing()) {
            return;
        }

        permissionChecker.request(new PermissionHelper.Callback() {
            @Override
            public void onResult(Map<String, PermissionResult> permissions) {
                PermissionResult locationResult = permissions.get("android.permission.ACCESS_FINE_LOCATION");

                if (locationResult.isRejected()) {
                    boolean granted = PermissionHelper.checkPermission(getApplicationContext(), "android.permission.ACCESS_FINE_LOCATION");
                    if (!granted) {
                        showPermissionDialog(false);
                        if (locationPromptPending) {
                            locationPromptPending = false;
                        }
                    }

                } else if (locationResult.isGranted()) {
                    locationPromptPending = false;
                    wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                    registerReceiver(wifiRssiReceiver, new IntentFilter(WifiManager.RSSI_CHANGED_ACTION));
                    registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
                    if (permissionRequested || (!hasLocationPermission)) {
                        checkAndProceed();
                        hasLocationPermission = true;
                    }
                } else {
                    showPermissionDialog(true);
                }
            }
        }, "android.permission.ACCESS_FINE_LOCATION");
    }

    /**
     * Oval filled with the vertical gradient and a 1-pixel translucent grey stroke. setSize gives
     * it an intrinsic size, which ImageView.ScaleType.CENTER respects.
     */
    private GradientDrawable createRingDrawable( int ringWidth, int ringHeight )
    {
        GradientDrawable gradientDrawable = new GradientDrawable( GradientDrawable.Orientation.TOP_BOTTOM,
                gradientColors );
        gradientDrawable.setGradientType( GradientDrawable.LINEAR_GRADIENT );
        gradientDrawable.setShape( GradientDrawable.OVAL );
        gradientDrawable.setUseLevel( false );
        gradientDrawable.setStroke( 1, 0x80e4e4e4 );
        gradientDrawable.setSize( ringWidth, ringHeight );
        return gradientDrawable;
    }

    /**
     * Small means a density of at most 1.0 and a screen size level of at most 2; both must hold.
     */
    private void detectSmallScreen()
    {
        final float threshold = 1.0f;
        float xDensity = DisplayUtils.getDensity( BaseApplication.getAppContext() );
        int screenSizeLevel = DisplayUtils.getScreenSizeLevel( this );

        if ( xDensity <= threshold && screenSizeLevel <= 2 )
        {
            smallScreen = true;
        }
    }

    /**
     * Entry point for the main tap. It resets the speed task manager, claims checkInProgress and
     * refreshes the UI if the network type changed since the last refresh. It then warns about
     * mobile data, opens the speed test on other connections, or sends a disconnected user to the
     * Wi-Fi router activity.
     */
    private void checkAndProceed()
    {
        SpeedTaskManager.reset();
        // The check and the set happen under the monitor, so two callers cannot both pass; a
        // second tap returns here until the flag is cleared.
        synchronized ( this )
        {
            if ( checkInProgress )
            {
                return;
            }
            checkInProgress = true;
        }

        cancelAnimations();

        int newNetworkType = NetworkUtils.getNetworkType( this );
        if ( networkType != newNetworkType )
        {
            refreshUi();
        }

        if ( NetworkUtils.isNetworkConnected( this ) )
        {
            if ( NetworkUtils.isMobileNetwork( newNetworkType ) )
            {
                int titleId, msgId;
                // Entry source 603 gets its own title and message pair.
                if ( 603 == enterFrom )
                {
                    titleId = R.string.intl_mobile_network_data_usage_wifi_to_3g_title;
                    msgId = R.string.intl_mobile_network_data_usage_wifi_to_3g_subtitle;
                }
                else
                {
                    titleId = R.string.intl_mobile_network_data_usage_warning_title;
                    msgId = R.string.intl_mobile_network_data_usage_warning_subtitle;
                }
                final ConfirmDialog dialog = new ConfirmDialog( this, false );
                dialog.setTitle( titleId );
                dialog.setMessage( msgId );
                dialog.setPositiveButton( this.getString( R.string.intl_menu_clean_dialog_btn_continue ),
                        new View.OnClickListener()
                        {

                            @Override
                            public void onClick( View v )
                            {
                                // Launches before dismissing; the dismiss listener then restarts
                                // the pulse and clears checkInProgress.
                                openSpeedTest();
                                dialog.dismiss();
                            }
                        }, 1 );
                dialog.setNegativeButton( this.getString( R.string.intl_general_btn_cancel ), new View.OnClickListener()
                {

                    @Override
                    public void onClick( View v )
                    {
                        playAnimations();
                        checkInProgress = false;
                        dialog.dismiss();
                    }
                }, 0 );
                // Runs however the dialog closes, including back with setCancelable(true), so
                // checkInProgress does not stay set after the dialog goes away.
                dialog.setOnDismissListener( new DialogInterface.OnDismissListener()
                {

                    @Override
                    public void onDismiss( DialogInterface dialogInterface )
                    {
                        playAnimations();
                        checkInProgress = false;
                    }
                } );
                dialog.setCancelable( true );
                dialog.show();
            }
            else
            {
                openSpeedTest();
                // Tells onPause to keep the device scan running for the test page.
                navigatedToTest = true;
            }
        }
        else
        {
            cancelAnimations();
            openWifiActionRouter( enterFrom );
        }
    }

    /**
     * Connectivity is read again here, so a network lost while the mobile-data dialog was open
     * leads to the router activity instead of the test.
     */
    private void openSpeedTest()
    {
        cancelAnimations();
        Intent intent;
        if ( NetworkUtils.isNetworkConnected( this ) )
        {
            intent = new Intent( WifiSpeedTestPortalActivity.this, WifiSpeedTestActivity.class );
            intent.putExtra( "enter_from", enterFrom );
            intent.putExtra( "need_boost", needBoost );        
        }
        else
        {
            intent = new Intent( WifiSpeedTestPortalActivity.this, WifiActionRouterActivity.class );
            intent.putExtra( "enter_from", enterFrom );
        }
        intent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
        ActivityLauncher.startActivity( WifiSpeedTestPortalActivity.this, intent );
    }

    /**
     * Recomputes the page from the current network type. It centres and sizes the inner image and
     * the button, schedules the animation restart, refreshes the boost section, starts or stops
     * the device scan, runs the signal check and fills the texts. It is called from onResume, from
     * the connectivity receiver, and from checkAndProceed when the type changed.
     */
    void refreshUi()
    {
        // Returns early once releaseResources has nulled the views.
        if ( null == circleImage || null == roundButton || null == handler || null == dynamicWifiSignalView )
        {
            return;
        }

        int innerSize = (int) innerCircleSize;
        RelativeLayout.LayoutParams circleParam = (RelativeLayout.LayoutParams) circleImage.getLayoutParams();

        circleParam.addRule( RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE );
        circleImage.setLayoutParams( circleParam );
        RelativeLayout.LayoutParams buttonParam = (RelativeLayout.LayoutParams) roundButton.getLayoutParams();

        buttonParam.addRule( RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE );
        roundButton.setLayoutParams( buttonParam );
        circleImage.getLayoutParams().width = innerSize;
        circleImage.getLayoutParams().height = innerSize;
        roundButton.getLayoutParams().width = innerSize;
        roundButton.getLayoutParams().height = innerSize;

        int delay = 600;
        // The animation is rebuilt after 600 ms rather than now; releaseResources removes the task
        // if the page is destroyed first.
        handler.postDelayed( new WeakTimeoutTask( callback ), delay );

		this.refreshBoostSection();

        // Stored so that checkAndProceed can detect a later change and canShowDeviceCount can test
        // for Wi-Fi.
        networkType = NetworkUtils.getNetworkType( this );

        // The device scan runs only on Wi-Fi and is stopped on every other network.
        if ( NetworkUtils.TYPE_WIFI == networkType )
        {
            DeviceScanner.getInstance().startScan();
        }
        else
        {
            DeviceScanner.getInstance().stopScan();
        }

        // The signal check runs before the switch. For types other than Wi-Fi it only sets the
        // normal state, and the switch then fills the texts.
        checkWifiSpeedHistory();

        // Both signal widgets are hidden first; each case shows again only the one it needs.
        dynamicWifiSignalView.setVisibility( View.GONE );
        networkTypeIcon.setVisibility( View.GONE );

        textLine1.setTypeface( typeface, Typeface.BOLD );
        // 2G and 3G share the 3G text and 4G shows 4G. TYPE_NONE comes after default and leaves
        // connectedToWifi untouched; every case except TYPE_NONE and TYPE_WIFI resets
        // badSignalWarned.
        switch ( networkType )
        {
            case NetworkUtils.TYPE_WIFI:
                connectedToWifi = true;
                ssidNameText.setText( WifiUtils.getCurrentSsid( ContextBridge.getContext() ) );
                this.boostTitle.setText( getString( R.string.intl_wifi_speed_booster_title,
                        getString( R.string.intl_applock_switch_wifi ) ) );
                textLine1.setText( R.string.intl_applock_switch_wifi );
                textLine2.setText( R.string.intl_wifi_securitycheck_noti_btn );
                dynamicWifiSignalView.setVisibility( View.VISIBLE );

                break;
            case NetworkUtils.TYPE_4G:
                connectedToWifi = false;
                badSignalWarned = false;
                ssidNameText.setText( NetworkUtils.getOperatorName( this, "" ) );
                textLine1.setText( R.string.mobile_network_type_4g );
                this.boostTitle.setText( getString( R.string.intl_wifi_speed_booster_title,
                        getString( R.string.mobile_network_type_4g ) ) );
                textLine2.setText( R.string.intl_wifi_entry_scan );
                networkTypeIcon.setText( R.string.iconfont_cellsignalbars );
                networkTypeIcon.setVisibility( View.VISIBLE );
                break;
            case NetworkUtils.TYPE_2G:
            case NetworkUtils.TYPE_3G:
                connectedToWifi = false;
                badSignalWarned = false;
                ssidNameText.setText( NetworkUtils.getOperatorName( this, "" ) );
                textLine1.setText( R.string.mobile_network_type_3g );
                this.boostTitle.setText( getString( R.string.intl_wifi_speed_booster_title,
                        getString( R.string.mobile_network_type_3g ) ) );
                textLine2.setText( R.string.intl_wifi_entry_scan );
                networkTypeIcon.setText( R.string.iconfont_cellsignalbars );
                networkTypeIcon.setVisibility( View.VISIBLE );
                break;
            default:
                connectedToWifi = false;
                badSignalWarned = false;
                ssidNameText.setText( "" );
                textLine1.setTypeface( typeface, Typeface.NORMAL );
                textLine1.setText( R.string.intl_wifi_landingpage_other_network );
                this.boostTitle.setText( getString( R.string.intl_wifi_speed_booster_title, "" ).trim() );
                textLine2.setText( R.string.intl_wifi_securitycheck_noti_btn );
                break;
            case NetworkUtils.TYPE_NONE:
                ssidNameText.setText( "" );
                textLine1.setText( R.string.intl_applock_switch_wifi );
                this.boostTitle.setText( getString( R.string.intl_wifi_speed_booster_title,
                        getString( R.string.intl_applock_switch_wifi ) ) );
                textLine2.setText( R.string.intl_wifi_securitycheck_noti_btn );
                networkTypeIcon.setText( R.string.iconfont_wifi_stop );
                networkTypeIcon.setVisibility( View.VISIBLE );
                extraInfoText.setVisibility(View.VISIBLE);
                // A previous Wi-Fi connection means the signal was lost rather than never present
                if (connectedToWifi) {
                    extraInfoText.setText(R.string.intl_wifi_landingpage_speedtest_signal_disconnect);
                } else {
                    extraInfoText.setText(R.string.intl_wifi_landingpage_speedtest_no_wifi);
                }
                break;
        }

        // Mobile networks then show the last stored maximum mobile speed in the hint line, or hide
        // that line.
        if ( NetworkUtils.isMobileNetwork( networkType ) )
        {
            refreshSpeedResult();
        }
    }

    @Override
    public void onBackPressed()
    {
        // Back always goes through exitPage instead of the default handling.
        exitPage();
    }

    /**
     * enterFrom 1 uses exitFromNotification, 2 uses exitFromSwitch and anything else uses
     * exitDefault; the page finishes in every case.
     */
    private void exitPage()
    {
        cancelAnimations();
        if ( 1 == enterFrom )
        {
            ExitHelper.exitFromNotification( this );
            finish();
        }
        else if ( 2 == enterFrom )
        {
            ExitHelper.exitFromSwitch();
            finish();
        }
        else
        {
            ExitHelper.exitDefault();
            finish();
        }
    }

    /**
     * Reads the stored boost result. When isRecentSpeedResultValid accepts it, needBoost is set
     * and the red dot and subtitle show its count, so a count of 4 puts 4 on the dot. Otherwise
     * the dot is hidden and the default subtitle is shown.
     */
    private void refreshBoostSection()
    {
        JSONObject testResult = WifiPrefs.getInstance().getBoostResult();
        if ( isRecentSpeedResultValid( this, testResult ) )
        {
            this.needBoost = true;
            int count = testResult.optInt( "count" );
            this.redDot.setVisibility( View.VISIBLE );
            this.redDot.setText( Integer.toString( count ) );
            ( (TextView) findViewById( R.id.boost_subtitle ) ).setText( getString(
                    R.string.intl_wifi_speed_booster_subtitle, count ) );
        }
        else
        {
            this.needBoost = false;
            this.redDot.setVisibility( View.GONE );
            ( (TextView) findViewById( R.id.boost_subtitle ) ).setText( R.string.intl_wifi_speed_up_no_subtitle );
        }
    }

    /**
     * Order matters. Animations stop and checkInProgress clears first, and the permission state is
     * sampled before the request that compares against it. refreshUi then rebuilds the page, and
     * permissionRequested is cleared last, so a result delivered during the request call still
     * sees it.
     */
    @Override
    protected void onResume()
    {
        super.onResume();
        cancelAnimations();
        resumed = true;
        checkInProgress = false;

        hasLocationPermission = permissionChecker.hasPermission(getApplicationContext(),"android.permission.ACCESS_FINE_LOCATION");
        requestLocationAndStart();

        refreshUi();

        if (permissionRequested) {
            permissionRequested = false;
        }

        // Stores this process id in preferences.
        int pid = android.os.Process.myPid();
        WifiPrefs.getInstance().setPortalPid(pid);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // Marks the page as paused, so both receivers ignore broadcasts until onResume.
        resumed = false;
        if ( !navigatedToTest )
        {
            DeviceScanner.getInstance().stopScan();
        }
        navigatedToTest = false;
    }

    /**
     * Reads the RSSI again from the WifiManager on each RSSI change broadcast and passes it on as
     * a broadcast update, which uses the hysteresis thresholds.
     */
    private BroadcastReceiver wifiRssiReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive( Context context, Intent intent )
        {
            if ( null != wifiManager && resumed )
            {
                int rssi = wifiManager.getConnectionInfo().getRssi();
                updateSignalLevel( rssi, true );
            }
        }
    };

    private BroadcastReceiver connectivityReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive( Context context, Intent intent )
        {
            // Ignored while paused, as refreshUi would restart the scan; onResume refreshes.
            if ( resumed )
            {
                refreshUi();
            }
        }
    };

    /**
     * Shows the stored maximum mobile speed only when shouldShowSpeedResult accepts it. Otherwise,
     * or with no record, the hint line is made INVISIBLE and keeps its space.
     */
    private void refreshSpeedResult()
    {
        long testTime = 0;
        JSONObject testResult = WifiPrefs.getInstance().getMobileMaxSpeed();
        if ( null != testResult )
        {
            long speed = testResult.optLong( "speed" );
            testTime = testResult.optLong( "time" );
            if ( shouldShowSpeedResult( speed, testTime ) )
            {
                showSpeedText( speed );
            }
            else
            {
                extraInfoText.setVisibility( View.INVISIBLE );
            }
        }
        else
        {
            extraInfoText.setVisibility( View.INVISIBLE );
        }
    }

    /**
     * Rejects a zero speed, a test time later than now, a disabled cloud switch, and tests more
     * than 7 calendar days old. A test 7 days ago passes and one 8 days ago fails. It also stores
     * both times for daysSinceSpeedTest.
     */
    private boolean shouldShowSpeedResult(long speed, long testTime)
    {    	
        currentTime = System.currentTimeMillis();
        this.testTime = testTime;
        if ( speed == 0 )
        {
            return false;
        }

        if ( currentTime < this.testTime )
        {
            return false;
        }
        
        boolean mobileMaxSpeed = CloudConfigFacade.getBooleanValue(9, "wifi", "wifi_speed_test_mobile_max_speed", true);
        if(!mobileMaxSpeed){
            return false;
        }

        long dayRange = daysSinceSpeedTest();
        if ( dayRange > 7 )
        {
            return false;
        }

        return true;
    }

    @SuppressLint("StringFormatMatches")
    private void showSpeedText(long speed)
    {
        // The stored speed is multiplied by 8 before SpeedValue picks the unit.
        WifiUtils.SpeedValue value = new WifiUtils.SpeedValue( speed * 8 );
        DecimalFormat format = new DecimalFormat( "0.00" );
        format.setRoundingMode( RoundingMode.HALF_UP );
        // The display string is parsed with the default locale and printed again with two
        // decimals, rounding half up, so 3.456 shows as 3.46. If parsing fails, the string is kept
        // as SpeedValue produced it.
        String display = value.getValue( value.getUnit().contains( "M" ) );

        try
        {
            NumberFormat nf = NumberFormat.getInstance( Locale.getDefault() );
            Number num = nf.parse( display );
            display = format.format( num.doubleValue() );
        }
        catch ( Exception ignored )
        {
        }

        SpannableString speedStr = new SpannableString( display
                + " " + value.getUnit() );
        // Valid because shouldShowSpeedResult ran just before and stored both times. A result of 0
        // selects the today string; any other count selects the days-ago string.
        int days = daysSinceSpeedTest();

        String subFormat = 0 == days ? getString(
                R.string.intl_wifi_landingpage_speedtest_hightspeed_today, days, speedStr ) : getString( R.string.intl_wifi_landingpage_speedtest_hightspeed, days,
                        speedStr );
        extraInfoText.setText( subFormat );
        extraInfoText.setVisibility( View.VISIBLE );
    }

    /**
     * Counts the calendar days between testTime and currentTime with CalendarUtils.daysBetween. It
     * returns -1 only when the calendars do not exist yet.
     */
    private int daysSinceSpeedTest()
    {

        if ( null == nowCalendar || null == testCalendar )
        {
            return -1;
        }
        else
        {
            nowCalendar.setTimeInMillis( currentTime );
            testCalendar.setTimeInMillis( testTime );
            long delta = CalendarUtils.daysBetween( testCalendar, nowCalendar );
            return (int) delta;
        }
    }

    /**
     * Builds a new AnimatorSet for the current state without starting it; playAnimations starts
     * it. Danger (state 2) shows both rings with the two-ring animation; any other state,
     * including -1 before a check, shows one ring.
     */
    private void startEntryAnimation()
    {
        if ( null == primaryCircle || null == secondaryCircle || null == circleImage )
        {
            return;
        }

        animatorSet = new AnimatorSet();
        if ( signalState == 2 )
        {
            primaryCircle.setVisibility( View.VISIBLE );
            secondaryCircle.setVisibility( View.VISIBLE );
            startSecondAnimation();
        }
        else
        {
            primaryCircle.setVisibility( View.VISIBLE );
            startFirstAnimation();
        }

		if ( !hideCircle )
		{
		    circleImage.setVisibility( View.VISIBLE );
		}
    }

    /**
     * One-ring pulse over 1666 ms. The circle holds scale 1 until 767 ms, doubles in size by 1600
     * ms and then holds. Its alpha rises from 0 to 1 by 767 ms and falls back to 0 by 1600 ms, so
     * the ring fades out as it expands. The inner image fades up to 0.2 by 833 ms and back to 0 at
     * the end.
     */
    private void startFirstAnimation()
    {
        int duration = 1666;
        Keyframe k0 = Keyframe.ofFloat( 0f, 1 );
        // Keyframe times are fractions of the duration: 767/1666 is about 0.46 and 1600/1666 about
        // 0.96.
        Keyframe k1 = Keyframe.ofFloat( 767f / duration, 1 );
        Keyframe k2 = Keyframe.ofFloat( 1600f / duration, 2 );
        PropertyValuesHolder propertyScaleYHolder = PropertyValuesHolder.ofKeyframe( "scaleY", k0, k1, k2 );
        PropertyValuesHolder propertyScaleXHolder = PropertyValuesHolder.ofKeyframe( "scaleX", k0, k1, k2 );
        ObjectAnimator scaleXAnimator = ObjectAnimator.ofPropertyValuesHolder( primaryCircle, propertyScaleXHolder );
        scaleXAnimator.setDuration( duration );
        ObjectAnimator scaleYAnimator = ObjectAnimator.ofPropertyValuesHolder( primaryCircle, propertyScaleYHolder );
        scaleYAnimator.setDuration( duration );

        Keyframe k4 = Keyframe.ofFloat( 0, 0 );
        Keyframe k5 = Keyframe.ofFloat( 767f / duration, 1 );
        Keyframe k6 = Keyframe.ofFloat( 1600f / duration, 0 );
        PropertyValuesHolder propertyAlphaHolder = PropertyValuesHolder.ofKeyframe( "alpha", k4, k5, k6 );
        ObjectAnimator alphaAnimator = ObjectAnimator.ofPropertyValuesHolder( primaryCircle, propertyAlphaHolder );
        alphaAnimator.setDuration( duration );

        Keyframe b1 = Keyframe.ofFloat( 0, 0 );
        Keyframe b2 = Keyframe.ofFloat( 833f / duration, 0.2f );
        Keyframe b3 = Keyframe.ofFloat( 1666f / duration, 0.0f );
        b1.setInterpolator( new AccelerateInterpolator() );
        b2.setInterpolator( new DecelerateInterpolator() );
        PropertyValuesHolder propertyAlphaHolder1 = PropertyValuesHolder.ofKeyframe( "alpha", b1, b2, b3 );
        ObjectAnimator alphaAnimator1 = ObjectAnimator.ofPropertyValuesHolder( circleImage, propertyAlphaHolder1 );
        alphaAnimator1.setDuration( duration );

        // All four animators run in parallel in the shared set.
        animatorSet.addListener( animatorListener );
        animatorSet.playTogether( scaleXAnimator, scaleYAnimator, alphaAnimator, alphaAnimator1 );
    }

    /**
     * Two-ring danger pulse over 2000 ms. The primary ring holds until 767 ms and doubles by 1666
     * ms, with its alpha peaking at 0.6 at 767 ms. The secondary ring holds until 1100 ms and
     * doubles by the end, peaking at 0.6 at 1000 ms, so the two rings expand one after the other.
     */
    private void startSecondAnimation()
    {
        int duration = 2000;

        Keyframe k1 = Keyframe.ofFloat( 0, 1 );
        Keyframe k2 = Keyframe.ofFloat( 767f / duration, 1 );
        Keyframe k3 = Keyframe.ofFloat( 1666f / duration, 2 );
        k2.setInterpolator( new AccelerateInterpolator() );

        PropertyValuesHolder propertyXHolder = PropertyValuesHolder.ofKeyframe( "scaleX", k1, k2, k3 );
        PropertyValuesHolder propertyYHolder = PropertyValuesHolder.ofKeyframe( "scaleY", k1, k2, k3 );
        ObjectAnimator xAnim = ObjectAnimator.ofPropertyValuesHolder( primaryCircle, propertyXHolder );
        xAnim.setDuration( duration );
        ObjectAnimator yAnim = ObjectAnimator.ofPropertyValuesHolder( primaryCircle, propertyYHolder );
        yAnim.setDuration( duration );

        Keyframe kA1 = Keyframe.ofFloat( 0, 0 );
        Keyframe kA2 = Keyframe.ofFloat( 767f / duration, 0.6f );
        Keyframe kA3 = Keyframe.ofFloat( 1666f / duration, 0 );

        PropertyValuesHolder propertyAlphaHolder = PropertyValuesHolder.ofKeyframe( "alpha", kA1, kA2, kA3 );
        ObjectAnimator alphaAnim = ObjectAnimator.ofPropertyValuesHolder( primaryCircle, propertyAlphaHolder );
        alphaAnim.setDuration( duration );

        Keyframe k21 = Keyframe.ofFloat( 0, 1 );
        Keyframe k22 = Keyframe.ofFloat( 1100f / duration, 1 );
        Keyframe k23 = Keyframe.ofFloat( 1, 2 );
        k22.setInterpolator( new AccelerateInterpolator() );

        PropertyValuesHolder propertyHolder2 = PropertyValuesHolder.ofKeyframe( "scaleX", k21, k22, k23 );
        PropertyValuesHolder propertyHolder3 = PropertyValuesHolder.ofKeyframe( "scaleY", k21, k22, k23 );
        ObjectAnimator xAnim2 = ObjectAnimator.ofPropertyValuesHolder( secondaryCircle, propertyHolder2 );
        xAnim2.setDuration( duration );
        ObjectAnimator yAnim2 = ObjectAnimator.ofPropertyValuesHolder( secondaryCircle, propertyHolder3 );
        yAnim2.setDuration( duration );

        Keyframe kA21 = Keyframe.ofFloat( 0, 0 );
        Keyframe kA22 = Keyframe.ofFloat( 1000f / duration, 0.6f );
        Keyframe kA23 = Keyframe.ofFloat( 1, 0 );
        PropertyValuesHolder propertyAlphaHolder2 = PropertyValuesHolder.ofKeyframe( "alpha", kA21, kA22, kA23 );
        ObjectAnimator alphaAnim2 = ObjectAnimator.ofPropertyValuesHolder( secondaryCircle, propertyAlphaHolder2 );
        alphaAnim2.setDuration( duration );

        // Double flash on the inner image: four chained fades go 0 to 0.2, back to 0, to 0.2 and
        // to 0 again. They last 833 + 167 + 167 + 833 = 2000 ms, matching the ring duration.
        PropertyValuesHolder propertyAlphaHolder3 = PropertyValuesHolder.ofFloat( "alpha", 0f, 0.2f );
        ObjectAnimator innerAlphaAnim = ObjectAnimator.ofPropertyValuesHolder( circleImage, propertyAlphaHolder3 );
        // The durations are kept as fractions of duration; with 2000 this gives 833 ms. Integer
        // arithmetic truncates for other durations.
        innerAlphaAnim.setDuration( duration * 833 / 2000 );
        innerAlphaAnim.setInterpolator( new AccelerateInterpolator() );

        PropertyValuesHolder propertyAlphaHolder4 = PropertyValuesHolder.ofFloat( "alpha", 0.2f, 0f );
        ObjectAnimator innerAlphaAnim2 = ObjectAnimator.ofPropertyValuesHolder( circleImage, propertyAlphaHolder4 );
        innerAlphaAnim2.setDuration( duration * 167 / 2000 );

        PropertyValuesHolder propertyAlphaHolder5 = PropertyValuesHolder.ofFloat( "alpha", 0, 0.2f );
        ObjectAnimator innerAlphaAnim3 = ObjectAnimator.ofPropertyValuesHolder( circleImage, propertyAlphaHolder5 );
        innerAlphaAnim3.setDuration( duration * 167 / 2000 );

        PropertyValuesHolder propertyAlphaHolder6 = PropertyValuesHolder.ofFloat( "alpha", 0.2f, 0 );
        ObjectAnimator innerAlphaAnim4 = ObjectAnimator.ofPropertyValuesHolder( circleImage, propertyAlphaHolder6 );
        innerAlphaAnim4.setDuration( duration * 833 / 2000 );
        innerAlphaAnim4.setInterpolator( new DecelerateInterpolator() );

        animatorSet.addListener( animatorListener );
        // The first inner fade starts with the ring animators and the others follow in order
        // through before(), so the set ends when both the rings and the chain have finished.
        animatorSet.play( xAnim ).with( yAnim ).with( alphaAnim ).with( xAnim2 ).with( yAnim2 ).with( alphaAnim2 )
                .with( innerAlphaAnim );

        animatorSet.play( innerAlphaAnim ).before( innerAlphaAnim2 );
        animatorSet.play( innerAlphaAnim2 ).before( innerAlphaAnim3 );
        animatorSet.play( innerAlphaAnim3 ).before( innerAlphaAnim4 );
    }

    private void playAnimations()
    {
        // Does nothing until startEntryAnimation has built a set.
        if ( null != animatorSet )
        {
            animatorSet.start();
        }
    }

    /**
     * Stops the set but keeps it and its listener, so playAnimations can replay it; the listener
     * sees the cancel and does not loop.
     */
    private void cancelAnimations()
    {
        if ( null != animatorSet )
        {
            for ( Animator child : animatorSet.getChildAnimations() )
            {
                if ( child.isRunning() || child.isStarted() )
                {
                    child.cancel();
                }
            }
            animatorSet.cancel();
        }
    }

    /**
     * Unlike cancelAnimations, it removes the listeners before cancelling so no callback restarts
     * the loop, then drops the set. playAnimations does nothing until startEntryAnimation builds a
     * new one.
     */
    public void clearAnimations()
    {
        if ( null != animatorSet )
        {
            for ( Animator child : animatorSet.getChildAnimations() )
            {
                if ( child.isRunning() || child.isStarted() )
                {
                    child.removeAllListeners();
                    child.cancel();
                }
            }
            animatorSet.removeAllListeners();
            animatorSet.cancel();
            animatorSet = null;
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        releaseResources();
    }

    /**
     * Reads enter_from, which is 0 without an intent or extra, and records it with SourceRecorder
     * under 10.
     */
    private void readEnterFrom()
    {
        Intent intent = this.getIntent();
        if ( null != intent )
        {
            enterFrom = intent.getIntExtra( "enter_from", 0 );
        }

        SourceRecorder.getInstance().record( 10, enterFrom );
    }

    /**
     * Opens the Wi-Fi router activity with the entry source; it is used whenever no network is
     * connected.
     */
    private void openWifiActionRouter( int enterFrom )
    {
        Intent intent = new Intent( this, WifiActionRouterActivity.class );
        intent.putExtra( "enter_from", enterFrom );
        intent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
        ActivityLauncher.startActivityCompat( this, intent );
    }

    /**
     * Shows or hides the open-network hint and stores the choice in preferences. Hiding uses
     * INVISIBLE, which keeps the line's space.
     */
    private void showPublicHint( boolean visible )
    {
        WifiPrefs.getInstance().setPublicHintShown( visible );
        if ( visible )
        {
            this.extraInfoText.setText( R.string.intl_wifi_landingpage_speedtest_public );
            this.extraInfoText.setVisibility( View.VISIBLE );
        }
        else
        {
            this.extraInfoText.setVisibility( View.INVISIBLE );
        }
    }

    /**
     * Sets signalState and the hint for Wi-Fi. It resets rssiRequested and badSignal first, so
     * each refresh starts from a good-signal baseline. Types other than Wi-Fi get the normal
     * state; a Wi-Fi with no stored configuration leaves the state and the hint unchanged.
     */
    private void checkWifiSpeedHistory()
    {
        rssiRequested = false;
        badSignal = false;
        if ( !NetworkUtils.isWifiNetwork( networkType ) )
        {
            updateSignalState( false );
            return;
        }

        WifiConfiguration wifiConfig = WifiUtils.getCurrentConfiguration( this );

        if ( null != wifiConfig )
        {
            int security = WifiUtils.getSecurityType( wifiConfig );

            // Open networks are checked against the time of their last speed test
            if ( security == WifiUtils.SECURITY_NONE )
            {
                final String ssid = WifiUtils.removeQuotes( wifiConfig.SSID );
                queryLastSpeedTest( ssid, new SpeedTestCallback()
                {

                    @Override
                    public void onResult( long time )
                    {
                        // The window comes from cloud config in hours, default 8. With the
                        // default, a test 3 hours ago counts as recent, so the hint is hidden and
                        // the signal check runs. A test 10 hours ago sets danger and shows the
                        // open-network hint.
                        long timePeriod = DateUtils.HOUR_IN_MILLIS * CloudConfigFacade.getLongValue(9,
                                "wifi", "wifi_speed_test_portal_tested_time_period_gap", 8);
                        if ((System.currentTimeMillis() - time) <= timePeriod)
	                    {
                            showPublicHint( false );
                            requestRssi();
                            scheduleDeviceCountRefresh();
	                    }
                        else
                        {
                            updateSignalState( true );
                            showPublicHint( true );
                        }
                    }

                    @Override
                    public void onNoResult()
                    {
                        // An open network that was never tested is shown as danger, but without
                        // the hint.
                        showPublicHint( false );
                        updateSignalState( true );
                    }
                } );
            }
            else
            {
                // Secured networks skip the history check and go straight to the signal check.
                showPublicHint( false );
                requestRssi();
                scheduleDeviceCountRefresh();
            }
        }
    }

    private boolean canShowDeviceCount()
    {
        // The device count appears only on Wi-Fi networks in the normal state. Because of the
        // signalState check, this stays false until a signal check has run.
        return networkType == NetworkUtils.TYPE_WIFI
                && !WifiPrefs.getInstance().isDeviceCountDisabled()
                && !WifiPrefs.getInstance().isDeviceCountExpired()
                && signalState == 1;
    }

    /**
     * At most one polling task exists, because refreshTask stays non-null until the task stops
     * polling. It must run after requestRssi, because canShowDeviceCount needs signalState 1.
     * Posting to extraInfoText runs it on the UI thread.
     */
    private void scheduleDeviceCountRefresh()
    {
        if ( null == refreshTask && canShowDeviceCount() )
        {
            refreshTask = new SignalRefreshTask();
            this.extraInfoText.post( refreshTask );
        }
    }

    /**
     * Reads the current RSSI once after setting rssiRequested, so updateSignalLevel judges a bad
     * signal with the single direct-request criterion. Without a WifiManager or connection info,
     * the state falls back to normal.
     */
    private void requestRssi()
    {
        rssiRequested = true;

        if ( null != wifiManager )
        {
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            if ( null != wifiInfo )
            {
                int rssi = wifiInfo.getRssi();
                updateSignalLevel( rssi, false );
            }
            else
            {
                updateSignalState( false );
            }
        }
        else
        {
            updateSignalState( false );
        }
    }

    /**
     * Converts the RSSI to a 0-100 percent, derives a bar level from the thresholds and recolours
     * the bars. When a check was requested, it also decides whether the signal is bad and updates
     * the state, the hint text and the stored bad-signal flag.
     */
    private void updateSignalLevel( int rssiValue, boolean broadcastUpdate )
    {
        int signalLevel = 1;
        int percent = WifiUtils.calculateSignalLevel( rssiValue, 100 );
        // Each threshold passed adds one level. At 70% the thresholds 40 and 60 are passed, giving
        // level 3, which lights the first two bars. At 85% all three are passed and the last index
        // sets level 4, lighting every bar; at 30% the level stays 1 and no bar is lit.
        for ( int i = 0, j = signalLevelThresholds.length; i < j; i++ )
        {
            if ( percent >= signalLevelThresholds[i] )
            {
                if ( i == j - 1 )
                {
                    signalLevel = j + 1;
                }
                else
                {
                    signalLevel++;
                }
            }
        }

        for ( int i = 0; i < signalBars.length; i++ )
        {
            // Bar i is bright when the level exceeds i + 1, dim otherwise.
            signalBars[i].setTextColor( getResources().getColor( signalLevel > i + 1 ? R.color.gen_txt_desc_white
                    : R.color.color_33ffffff ) );
        }

        if ( rssiRequested )
        {
            int criteria;
            // Signal broadcasts use a hysteresis band around the bad-signal threshold
            if ( broadcastUpdate )
             {
                // While the signal is bad it must reach 70% to count as good again; while good it
                // must drop below 50% to count as bad. A reading of 65% keeps whichever state
                // already holds.
                if ( badSignal )
                {
                    criteria = CloudConfigFacade.getIntValue(9,
                    		"wifi", "wifi_speed_test_portal_bad_signal_upper_criteria", 70);
                }
                else
                {
                    criteria = CloudConfigFacade.getIntValue(9,
                    		"wifi", "wifi_speed_test_portal_bad_signal_lower_criteria", 50);
                }
            }
            else
            {
                // A direct request from requestRssi uses a single threshold, default 60%.
                criteria = CloudConfigFacade.getIntValue(9,
                		"wifi", "wifi_speed_test_portal_bad_signal_criteria", 60);
            }
            
            badSignal = percent < criteria;
            updateSignalState( badSignal );

            // Once set, badSignalWarned keeps the warning text even after the signal recovers;
            // only refreshUi on a network other than Wi-Fi clears it again.
            if ( badSignal )
            {
                badSignalWarned = true;
                this.extraInfoText.setVisibility( View.VISIBLE );
                this.extraInfoText.setText( R.string.intl_wifi_landingpage_speedtest_signal_des );
                WifiPrefs.getInstance().setBadSignal( true );
            }
            else
            {
                if ( badSignalWarned )
                {
                    this.extraInfoText.setVisibility( View.VISIBLE );
                    this.extraInfoText.setText( R.string.intl_wifi_landingpage_speedtest_signal_des );
                    WifiPrefs.getInstance().setBadSignal( true );
                }
                else
                {
                    // A device count already shown is left in place; otherwise the hint is
                    // blanked.
                    if ( !deviceCountShown )
                    {
                        this.extraInfoText.setVisibility( View.INVISIBLE );
                        this.extraInfoText.setText( "" );
                    }
                    WifiPrefs.getInstance().setBadSignal( false );
                }
            }
        }

    }

    /**
     * Maps danger to state 2 and anything else to 1, then sets the round button background, the
     * status bar colour and the screen background to match.
     */
    private void updateSignalState( boolean danger )
    {
        signalState = danger ? 2 : 1;
        if ( signalState == 2 )
        {
            roundButton.setBackgroundDrawable( getResources().getDrawable(
                    R.drawable.wifi_scan_entry_push_btn_danger_bg ) );
        }
        else
        {
            roundButton.setBackgroundDrawable( getResources().getDrawable(
                    R.drawable.wifi_scan_entry_push_btn_bg ) );
        }
        applyStatusColor( getStatusColor( signalState ) );
        scanScreen.setBackgroundDrawable( getResources().getDrawable( getBackgroundRes( signalState ) ) );
    }

    /**
     * Only state 1 gives the normal colour; 2 and any other value, such as the initial -1, give
     * the danger colour.
     */
    private int getStatusColor( int state )
    {
        if ( state == 2 )
        {
            return ThemeColors.getDangerColor();
        }
        else if ( state == 1 )
        {
            return ThemeColors.getNormalColor();
        }
        else
        {
            return ThemeColors.getDangerColor();
        }
    }

    /**
     * Same mapping as getStatusColor, applied to the background drawable.
     */
    private int getBackgroundRes( int state )
    {
        if ( state == 2 )
        {
            return R.drawable.wifi_scan_help_danger_whole_bg_color;
        }
        else if ( state == 1 )
        {
            return R.drawable.wifi_scan_help_whole_bg_color;
        }
        else
        {
            return R.drawable.wifi_scan_help_danger_whole_bg_color;
        }

    }

    /**
     * Scans every stored network row and reports the last speed-test time of the first row whose
     * decoded SSID equals ssid. The return inside the loop still runs finally, so the cursor is
     * closed on every path, and an SQLiteException is reported as no result.
     */
    private void queryLastSpeedTest( final String ssid, final SpeedTestCallback speedTestCallback )
    {
        WifiDao.getInstance().queryAll( new CursorCallback()
        {

            @Override
            public void onCursor( Cursor cursor )
            {
                try
                {
                    if ( cursor.getCount() > 0 )
                    {
                        while ( cursor.moveToNext() )
                        {
                            String ssidName = WifiUtils.decodeSsid( cursor.getString( WifiTable.Column.SSID.ordinal() ) );
                            long lastSpeedTestTime = cursor.getLong( WifiTable.Column.LAST_SPEED_TEST_TIME.ordinal() );
                            if ( ssidName.equals( ssid ) )
                            {
                                speedTestCallback.onResult( lastSpeedTestTime );
                                return;
                            }
                        }
                    }
                    speedTestCallback.onNoResult();
                }
                catch ( SQLiteException e )
                {
                    speedTestCallback.onNoResult();
                }
                finally
                {
                    IoUtils.closeQuietly( cursor );
                }
            }

        } );
    }

    /**
     * Teardown from onDestroy. It unregisters from the event bus, removes pending handler tasks
     * such as the delayed animation restart, clears the animations and drops view references,
     * after which refreshUi and startEntryAnimation return early.
     */
    private void releaseResources()
    {
        EventBus.getDefault().unregister( this );
        handler.removeCallbacksAndMessages( null );
        clearAnimations();
        wifiManager = null;
        roundButton = null;
        wifiEntryButton = null;
        circleImage = null;
        scanScreen = null;
        circleContainer = null;
        ssidNameText = null;
        textLine1 = null;
        textLine2 = null;
        boostTitle = null;
        primaryCircle = null;
        secondaryCircle = null;
        // unregisterReceiver throws IllegalArgumentException for a receiver that was never
        // registered, which happens when location was never granted. The exception is swallowed,
        // and the field is nulled either way.
        if ( null != wifiRssiReceiver )
        {
            try
            {
                unregisterReceiver( wifiRssiReceiver );
                wifiRssiReceiver = null;
            }
            catch ( Exception e )
            {
                wifiRssiReceiver = null;
            }
        }

        if ( null != connectivityReceiver )
        {
            try
            {
                unregisterReceiver( connectivityReceiver );
                connectivityReceiver = null;
            }
            catch ( Exception e )
            {
                connectivityReceiver = null;
            }
        }
    }

    /**
     * EventBus handler: a ScanEvent with the action finish closes this page; any other action is
     * ignored.
     */
    public void onEvent( ScanEvent event )
    {
        String action = event.getAction();

        if ( !StringUtils.isEmpty( action ) && "finish".equals( action ) )
        {
            finish();
        }
    }

    /**
     * Polls the device scanner every 500 ms on the UI thread while the count may be shown and a
     * scan is running. Once the count exceeds 1, it writes the count into the hint.
     */
    private class SignalRefreshTask implements Runnable
    {
        @Override
        public void run()
        {
            boolean keepPolling = false;
            int deviceCount = 0;

            boolean showDeviceCount = canShowDeviceCount();

            if ( showDeviceCount && DeviceScanner.getInstance().isScanning() )
            {
                keepPolling = true;
            }

            // The count is read even when it will not be shown; a count of 0 or 1 leaves the hint
            // untouched.
            deviceCount = DeviceScanner.getInstance().getDeviceCount();
            if ( deviceCount > 1 )
            {
                if ( showDeviceCount )
                {
                    WifiSpeedTestPortalActivity.this.extraInfoText.setVisibility( View.VISIBLE );
                    WifiSpeedTestPortalActivity.this.extraInfoText.setText( getString(
                            R.string.intl_wifi_landingpage_speedtest_device, deviceCount ) );
                    // Stops updateSignalLevel from blanking the hint on later good readings.
                    deviceCountShown = true;

                }
            }

            // Keep polling while the device scan is still running
            if ( keepPolling )
            {
                WifiSpeedTestPortalActivity.this.extraInfoText.postDelayed( this, 500 );
            }
            else
            {
                // Clearing it lets scheduleDeviceCountRefresh start a new task on a later refresh.
                refreshTask = null;
            }
        }
    }
}
