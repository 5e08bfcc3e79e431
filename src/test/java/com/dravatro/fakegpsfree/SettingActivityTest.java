/*
 * Robolectric tests for the settings screen. Each checks three things for a control: the stored
 * preference, the on-screen state, and the message sent to the service. setUp routes the bind for
 * FakeGpsService to a recording messenger before the activity starts, so every message the screen
 * sends lands in messages in order. The click and drag helpers idle the main looper after acting,
 * because the recorder's handler runs on that looper and stored changes can also be posted there.
 */
package com.dravatro.fakegpsfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.view.MenuItem;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    private Application app;
    private List<Message> messages;
    private SettingActivity activity;

    @Before
    public void setUp() {
        app = TestSupport.setUp();
        // The recorder is set up before the activity is built, so a bind made while the activity
        // starts already reaches it.
        messages = TestSupport.recordServiceMessages(app);
        activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private boolean checked(int id) {
        // Checkable covers both the radio buttons and the switches.
        return ((Checkable) activity.findViewById(id)).isChecked();
    }

    /** Plays a user's drag of the loop-time seek bar. */
    private void drag(int progress) {
        SeekBar seekBar = activity.findViewById(R.id.seekBar);
        // setProgress reports the change with fromUser false. The listener is then called by hand
        // with true, as a real drag would report it.
        seekBar.setProgress(progress);
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, progress, true);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int lastMessage() {
        // This reads the "what" of the newest recorded message and fails if nothing has been sent
        // yet.
        return messages.get(messages.size() - 1).what;
    }

    @Test
    public void fakeOptionKeepsOneCheckedStoresItAndTellsService() {
        assertTrue(checked(R.id.modeGps));
        // Each row holds the view clicked, the fake_option value stored and the message "what"
        // sent. For example, Network stores 2 and sends 5.
        int[][] cases = {{R.id.modeNetwork, 2, 5}, {R.id.modeGpsAndNetwork, 0, 6}, {R.id.modeGps, 1, 4}};
        for (int[] c : cases) {
            click(c[0]);
            assertEquals(c[1], SharedPrefs.getInt(app, "fake_option", -1));
            assertEquals(c[2], lastMessage());
            // Exactly one of the three options may stay checked after each click.
            int count = (checked(R.id.modeGps) ? 1 : 0) + (checked(R.id.modeNetwork) ? 1 : 0)
                    + (checked(R.id.modeGpsAndNetwork) ? 1 : 0);
            assertTrue(checked(c[0]) && count == 1);
        }
    }

    @Test
    public void securityModeAsksFirstThenSwitchesAutoWalkOffAndTurnsOffAtOnce() {
        // Auto walk is turned on first, so that enabling security mode can be seen switching it
        // off.
        click(R.id.rlAutoWalk);
        click(R.id.rlMarchSecurity);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.enable_march_security_mode),
                ((TextView) dialog.findViewById(R.id.tvTitle)).getText().toString());
        // Nothing is stored while the confirmation dialog is open.
        assertFalse(SharedPrefs.getBoolean(app, "fake_security_mode", false));
        // tvRight is the confirming button.
        dialog.findViewById(R.id.tvRight).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertTrue(SharedPrefs.getBoolean(app, "fake_security_mode", false) && checked(R.id.swMarchSecurity));
        assertFalse(SharedPrefs.getBoolean(app, "auto_walk", true) || checked(R.id.swAutoWalk));
        assertFalse(activity.findViewById(R.id.rlAutoWalk).isEnabled());
        // Message 12 carries the new mode in its data under fake_security_mode.
        assertEquals(12, lastMessage());
        assertTrue(messages.get(messages.size() - 1).getData().getBoolean("fake_security_mode"));

        // Turning the mode off uses no dialog, and it makes the auto-walk row usable again.
        click(R.id.rlMarchSecurity);
        assertFalse(SharedPrefs.getBoolean(app, "fake_security_mode", true) || checked(R.id.swMarchSecurity));
        assertTrue(activity.findViewById(R.id.rlAutoWalk).isEnabled());
        assertFalse(messages.get(messages.size() - 1).getData().getBoolean("fake_security_mode"));
    }

    @Test
    public void joystickTurnsOffAndOnAfterOverlayPermissionIsGranted() {
        assertTrue(checked(R.id.swShowJoystick));
        click(R.id.rlShowJoyStick);
        assertEquals(3, lastMessage());
        assertFalse(SharedPrefs.getBoolean(app, "show_overlay", true) || checked(R.id.swShowJoystick));

        // Turning the joystick back on without overlay permission opens the system permission
        // screen for a result. It leaves the switch off, and the last message is still 3.
        click(R.id.rlShowJoyStick);
        assertEquals(3, lastMessage());
        Intent permission = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, permission.getAction());
        assertFalse(SharedPrefs.getBoolean(app, "show_overlay", true) || checked(R.id.swShowJoystick));
        ShadowSettings.setCanDrawOverlays(true);
        // The result is delivered as RESULT_CANCELED but the switch still turns on. This shows
        // that the screen checks canDrawOverlays, not the result code.
        shadowOf(activity).receiveResult(permission, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(SharedPrefs.getBoolean(app, "show_overlay", false) && checked(R.id.swShowJoystick));
        // Once permission is granted, the screen sends 2.
        assertEquals(2, lastMessage());
    }

    @Test
    public void autoWalkAndCloseWhenStartToggle() {
        click(R.id.rlAutoWalk);
        assertTrue(SharedPrefs.getBoolean(app, "auto_walk", false) && checked(R.id.swAutoWalk));
        // Auto walk sends 8 when turned on and 9 when turned off.
        assertEquals(8, lastMessage());
        click(R.id.rlAutoWalk);
        assertFalse(SharedPrefs.getBoolean(app, "auto_walk", true) || checked(R.id.swAutoWalk));
        assertEquals(9, lastMessage());
        click(R.id.rlCloseWhenStart);
        assertTrue(SharedPrefs.getBoolean(app, "close_when_start", false) && checked(R.id.swCloseWhenStart));
        // close_when_start sends nothing, so only the two auto-walk messages are recorded.
        assertEquals(2, messages.size());
    }

    @Test
    public void distancesAreCheckedThenSavedAndRestoreRefillsDefaults() {
        MenuItem save = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.actionSave);
        EditText distance = activity.findViewById(R.id.edtMoveDistance);
        EditText radius = activity.findViewById(R.id.edtRadius);
        // Save is hidden until a field is edited.
        assertFalse(save.isVisible());
        distance.setText("20");
        assertTrue(save.isVisible());
        radius.setText("");
        shadowOf(activity).clickMenuItem(R.id.actionSave);
        assertEquals(app.getString(R.string.please_input_all_field_required), ShadowToast.getTextOfLatestToast());
        // 1.5 is refused as an invalid number, and the screen stays open.
        radius.setText("1.5");
        shadowOf(activity).clickMenuItem(R.id.actionSave);
        assertEquals(app.getString(R.string.invalid_number), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        // The loop time is first set to 50, so that restoring it to 500 can be seen.
        drag(0);
        shadowOf(activity).clickMenuItem(R.id.actionRestore);
        assertEquals("15", distance.getText().toString());
        assertEquals("100", radius.getText().toString());
        assertEquals("500 ms", ((TextView) activity.findViewById(R.id.tvLoopTime)).getText().toString());
        // Restore stores the loop time at once, but it only refills the distance fields.
        assertEquals(500L, SharedPrefs.getLong(app, "loop_time", 0));

        radius.setText("300");
        // Saving stores both integers, sends message 10 carrying both, and closes the screen.
        shadowOf(activity).clickMenuItem(R.id.actionSave);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(15, SharedPrefs.getInt(app, "move_distance", 0));
        assertEquals(300, SharedPrefs.getInt(app, "radius", 0));
        Message message = messages.get(messages.size() - 1);
        assertEquals(10, message.what);
        assertEquals(300, message.getData().getInt("radius"));
        assertEquals(15, message.getData().getInt("move_distance"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void loopTimeSeekBarMapsTo50To1000Ms() {
        // Only the ends of the bar are checked: progress 100 gives 1000 ms and progress 0 gives 50
        // ms.
        drag(100);
        assertEquals("1000 ms", ((TextView) activity.findViewById(R.id.tvLoopTime)).getText().toString());
        assertEquals(1000L, SharedPrefs.getLong(app, "loop_time", 0));
        // Message 11 carries the new loop time under loop_time.
        assertEquals(11, lastMessage());
        assertEquals(1000L, messages.get(messages.size() - 1).getData().getLong("loop_time"));
        drag(0);
        assertEquals(50L, SharedPrefs.getLong(app, "loop_time", 0));
    }
}
