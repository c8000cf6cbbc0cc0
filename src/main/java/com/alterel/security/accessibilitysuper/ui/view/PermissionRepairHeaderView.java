/*
 * Shows a header that displays a permission count and switches between a starting, a warning and a
 * success look. Each constructor runs init, which inflates the layout, binds the child views,
 * prepares one reusable background-color animator and loads a custom font for the count. Call
 * setSceneName before setState(STATE_WARNING), because the warning text is formatted from
 * mSceneName. setPermissionNum and upUp share mNum, so upUp counts on from the last value set.
 * STATE_PRE and unknown states change nothing.
 */
package com.alterel.security.accessibilitysuper.ui.view;

import android.animation.ObjectAnimator;
import android.animation.TypeEvaluator;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.special.permission.accessibilitysuper.R;

/**
 * 修复界面的头
 */
public class PermissionRepairHeaderView extends FrameLayout {
    public static final int STATE_PRE = 0;
    public static final int STATE_WARNING = 1;
    public static final int STATE_SUCCESS = 2;
    private static final int COLOR_BLUE = 0xFF2F6BD6;
    private static final int COLOR_YELLOW = 0xFFF6A220;
    private static final int TIME_WARNING_ANIM = 1000;
    private Context mContext;
    private View mRootView;
    private View mNumContainer;
    private TextView mTvPermissionNum;
    private TextView mTvDes;
    private ImageView mIvSuccess;
    private View mIvWarning;

    /**
     * Starts at 0, so calling upUp without setPermissionNum first shows 1.
     */
    private int mNum = 0;
    /**
     * A single animator is reused: its start and end colors are replaced before each start, so
     * warning runs blue to yellow and success runs yellow to blue.
     */
    private ObjectAnimator mColorAnim;
    private String mSceneName;

    public PermissionRepairHeaderView(Context context) {
        super(context);
        init(context);
    }

    public PermissionRepairHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PermissionRepairHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context){
        this.mContext = context;

        LayoutInflater.from(mContext).inflate(R.layout.view_permission_repair_header,this);
        mRootView =  findViewById(R.id.permission_repair_header_bg);
        mNumContainer = findViewById(R.id.rl_permission_repair_num_container);
        mTvPermissionNum = (TextView) findViewById(R.id.tv_permission_repair_head_num);
        mTvDes = (TextView) findViewById(R.id.tv_permission_repair_des);
        mIvSuccess = (ImageView) findViewById(R.id.iv_permission_repair_header_success);
        mIvWarning = findViewById(R.id.iv_permission_repair_warning_icon);

        initAnim();
        initView();
    }

    private void initView() {
        Typeface typeface = Typeface.createFromAsset(mContext.getAssets(), "fonts/cm_main_percent.ttf");
        mTvPermissionNum.setTypeface(typeface);
    }

    private void initAnim() {
        // ObjectAnimator.ofArgb only exists from Lollipop (API 21), so older devices use the local
        // evaluator on plain ints. The initial values are replaced in showWarningView and
        // showSuccessView.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            mColorAnim = ObjectAnimator.ofObject(mRootView, "backgroundColor", new ArgbEvaluator(), 0, 0);
        } else {
            mColorAnim = ObjectAnimator.ofArgb(mRootView, "backgroundColor", 0, 0);
        }
        mColorAnim.setDuration(TIME_WARNING_ANIM);

    }

    public void setSceneName(String sceneName){
        this.mSceneName = sceneName;
        // The scene name is passed as a format argument to the string resource, and the result is
        // parsed as HTML so markup in the resource is rendered.
        String pre = getContext().getString(R.string.permission_repair_pre, mSceneName);
        mTvDes.setText(Html.fromHtml(pre));
    }

    public void setPermissionNum(int num){
        this.mNum = num;
        mTvPermissionNum.setText(num + "");
    }

    public void setState(int state){
        switch (state){
            case STATE_PRE:
                break;
            case STATE_WARNING:
                showWarningView();
                 break;
            case STATE_SUCCESS:
                showSuccessView();
                break;
            default:
                 break;
        }
    }

    private void showWarningView() {
        mColorAnim.setIntValues(COLOR_BLUE, COLOR_YELLOW);
        mColorAnim.start();

        mIvWarning.setVisibility(VISIBLE);
        // Alpha is reset to 0 so the icon fades in from transparent over the same 1000 ms as the
        // color change, even if it was already visible.
        mIvWarning.setAlpha(0);
        mIvWarning.animate().alpha(1).setDuration(TIME_WARNING_ANIM).start();

        String warning = getContext().getString(R.string.permission_repair_warning, mSceneName);
        mTvDes.setText(Html.fromHtml(warning));
    }

    private void showSuccessView() {
        mColorAnim.setIntValues(COLOR_YELLOW, COLOR_BLUE);
        mColorAnim.start();

        // Success hides both the warning icon and the count, shows the success image and sets
        // plain text, not HTML.
        mIvWarning.setVisibility(GONE);
        mNumContainer.setVisibility(GONE);
        mIvSuccess.setVisibility(VISIBLE);
        mTvDes.setText(getContext().getString(R.string.permission_repair_head_success));
    }

    /**
     * Adds one to the shared count and redraws it.
     */
    public void upUp(){
        mNum++ ;
        mTvPermissionNum.setText(mNum + "");
    }

    /**
     * 按 A、R、G、B 各通道线性插值颜色
     */
    private static class ArgbEvaluator  implements TypeEvaluator {
        @Override
        public Object evaluate(float fraction, Object startValue, Object endValue) {
            // Each color is split into four 0..255 channels so they can be interpolated
            // separately. Example at fraction 0.5 from blue 0xFF2F6BD6 to yellow 0xFFF6A220: alpha
            // stays 255, and red goes 47 + (int)(199 * 0.5) = 146.
            int startA = (Integer) startValue;
            int startRC = (startA >> 16) & 0xFF;
            int startGC = (startA >> 8) & 0xFF;
            int startBC = startA & 0xFF;
            startA = (startA >> 24) & 0xFF;

            int endA = (Integer) endValue;
            int endRC = (endA >> 16) & 0xFF;
            int endGC = (endA >> 8) & 0xFF;
            int endBC = endA & 0xFF;
            endA = (endA >> 24) & 0xFF;

            // The (int) casts truncate toward zero, and each channel stays within 0..255, so the
            // shifted parts never overlap when they are OR-ed together.
            return (startA + (int)((endA - startA) * fraction)) << 24 |
                    (startRC + (int)((endRC - startRC) * fraction)) << 16 |
                    (startGC + (int)((endGC - startGC) * fraction)) << 8 |
                    (startBC + (int)((endBC - startBC) * fraction));
        }
    }
}
