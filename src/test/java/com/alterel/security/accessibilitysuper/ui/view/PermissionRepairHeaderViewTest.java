/*
 * Drives the permission-repair header view through its setters and reads back the texts,
 * visibilities and background colour of its child views. Each test gets a fresh view, since JUnit
 * makes a new instance per test method. Colour reads go through background(), which advances the
 * main looper first so timed colour changes have finished.
 */
package com.alterel.security.accessibilitysuper.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.special.permission.accessibilitysuper.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PermissionRepairHeaderViewTest {

    private final PermissionRepairHeaderView header =
            new PermissionRepairHeaderView(RuntimeEnvironment.getApplication());

    private String text(int id) {
        return ((TextView) header.findViewById(id)).getText().toString();
    }

    private int visibility(int id) {
        return header.findViewById(id).getVisibility();
    }

    /**
     * Moves the main-looper clock on by 1.1 s before reading, so pending colour changes have run.
     * The background must be a ColorDrawable or the cast fails.
     */
    private int background() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        return ((ColorDrawable) header.findViewById(R.id.permission_repair_header_bg).getBackground()).getColor();
    }

    @Test
    public void sceneNameShowsThePreTextRendered() {
        header.setSceneName("Wi-Fi");
        String des = text(R.id.tv_permission_repair_des);
        assertEquals("Wi-Fi needs these permissions to work", des);
        // The description comes from text that may carry markup. No "<" in the result shows it was
        // rendered, not shown raw.
        assertFalse(des.contains("<"));
    }

    @Test
    public void countStartsAtTheGivenNumberAndCountsUp() {
        // The number starts at the value given, and each upUp call adds one: 3, then 4, then 5.
        header.setPermissionNum(3);
        assertEquals("3", text(R.id.tv_permission_repair_head_num));
        header.upUp();
        assertEquals("4", text(R.id.tv_permission_repair_head_num));
        header.upUp();
        assertEquals("5", text(R.id.tv_permission_repair_head_num));
    }

    @Test
    public void warningShowsTheIconAndTextAndTurnsYellow() {
        header.setSceneName("Wi-Fi");
        header.setState(PermissionRepairHeaderView.STATE_WARNING);
        assertEquals(View.VISIBLE, visibility(R.id.iv_permission_repair_warning_icon));
        assertEquals("Wi-Fi may not work: permissions are missing", text(R.id.tv_permission_repair_des));
        assertEquals(0xFFF6A220, background());
    }

    @Test
    public void successHidesWarningAndCountAndTurnsBlueWhilePreAndUnknownChangeNothing() {
        header.setSceneName("Wi-Fi");
        // STATE_PRE and an unknown state 99 leave the warning icon hidden and the pre text in
        // place.
        header.setState(PermissionRepairHeaderView.STATE_PRE);
        header.setState(99);
        assertEquals(View.GONE, visibility(R.id.iv_permission_repair_warning_icon));
        assertEquals("Wi-Fi needs these permissions to work", text(R.id.tv_permission_repair_des));

        // Warning is set first so the move to success is a real colour change, from 0xFFF6A220 to
        // 0xFF2F6BD6.
        header.setState(PermissionRepairHeaderView.STATE_WARNING);
        assertEquals(0xFFF6A220, background());
        // Success hides both the warning icon and the count container, and shows the success icon
        // with its own text.
        header.setState(PermissionRepairHeaderView.STATE_SUCCESS);
        assertEquals(View.GONE, visibility(R.id.iv_permission_repair_warning_icon));
        assertEquals(View.GONE, visibility(R.id.rl_permission_repair_num_container));
        assertEquals(View.VISIBLE, visibility(R.id.iv_permission_repair_header_success));
        assertEquals("All permissions repaired", text(R.id.tv_permission_repair_des));
        assertEquals(0xFF2F6BD6, background());
    }
}
