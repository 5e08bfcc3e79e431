/*
 * Drives FakeGpsService under Robolectric with a shadowed location manager. The tests read back
 * its recorded provider calls (strings such as "add gps") and its posted Locations. Each test
 * builds a FakeConfig, starts the service through the "location_settings" extra, then idles the
 * main looper and polls with waitFor, because ticks keep arriving at the loopTime interval after
 * start returns. The tests cover provider setup for each fake option, the foreground notification
 * and the two-view overlay, Messenger commands, joystick drag limits, the receiver that persists
 * positions, task removal and auto-walk geometry.
 */
package com.dravatro.fakegpsfree;

import static com.dravatro.fakegpsfree.TestSupport.LocationManagerShadow.calls;
import static com.dravatro.fakegpsfree.TestSupport.LocationManagerShadow.posted;
import static com.dravatro.fakegpsfree.TestSupport.touch;
import static com.dravatro.fakegpsfree.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.Arrays;
import java.util.List;

/**
 * The shadow is installed for every test, so provider add, remove and post calls land in the
 * TestSupport lists that the assertions read.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestSupport.LocationManagerShadow.class)
public class FakeGpsServiceTest {
    /**
     * Action of the position broadcast; the receiver test sends it to the app directly, with
     * latitude and longitude as double extras.
     */
    private static final String LOCATION = "com.dravatro.fakegpsfree.broadcast.fakegpsservice.location";
    private Application app;
    private ServiceController<FakeGpsService> controller;

    @Before
    public void setUp() {
        app = TestSupport.setUp();
    }

    @After
    public void tearDown() {
        // Only tests that called start set controller; destroying the service here ends its
        // ticking before the next test's shadow lists are read.
        if (controller != null) controller.destroy();
    }

    /**
     * Every config starts at latitude 10, longitude 20, so posted coordinates can be compared with
     * fixed values; only the fake option and the tick interval vary.
     */
    private static FakeConfig config(int fakeOption, long loopTime) {
        FakeConfig config = new FakeConfig();
        config.latitude = 10;
        config.longitude = 20;
        config.fakeOption = fakeOption;
        config.loopTime = loopTime;
        return config;
    }

    private FakeGpsService start(FakeConfig config) {
        // The whole FakeConfig travels as one serializable extra under "location_settings".
        Intent intent = new Intent(app, FakeGpsService.class).putExtra("location_settings", config);
        // create followed by startCommand mirrors a real start; the flags are 0 and the start id
        // is 1.
        controller = Robolectric.buildService(FakeGpsService.class, intent).create().startCommand(0, 1);
        // Idling runs the work the service queued on the main looper during start, such as adding
        // overlay views, before the assertions look at it.
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /**
     * Builds a Message with only what and an optional Bundle; idling afterwards lets the service's
     * handler act on it before the caller checks the effect.
     */
    private static void send(Messenger messenger, int what, Bundle data) throws Exception {
        Message message = Message.obtain(null, what);
        if (data != null) message.setData(data);
        messenger.send(message);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Throws IndexOutOfBoundsException when nothing has been posted yet, so callers first wait
     * until posted is non-empty.
     */
    private static Location last() {
        return posted.get(posted.size() - 1);
    }

    private static List<View> overlay(FakeGpsService service) {
        // Robolectric's window manager shadow keeps the added views in insertion order; the tests
        // treat index 0 as the frame and index 1 as the knob.
        ShadowWindowManagerImpl windowManager = Shadow.extract(service.getSystemService(Context.WINDOW_SERVICE));
        return windowManager.getViews();
    }

    /**
     * Sleeps 200 ms and then counts. Two calls returning the same count show that no tick arrived
     * in that window, which a 50 ms loop would otherwise fill with several posts.
     */
    private static int sizeAfterWaiting() throws InterruptedException {
        Thread.sleep(200);
        return posted.size();
    }

    @Test
    public void startAddsProvidersGoesForegroundAndTicksBroadcastTheMovingPosition() throws Exception {
        // Granting overlay permission is what lets showOverlay actually add the two views.
        ShadowSettings.setCanDrawOverlays(true);
        FakeConfig config = config(1, 50);
        config.showOverlay = true;
        FakeGpsService service = start(config);
        assertTrue(calls.containsAll(Arrays.asList("add gps", "add network")));
        assertEquals(app.getString(R.string.fake_gps_running),
                shadowOf(shadowOf(service).getLastForegroundNotification()).getContentTitle());
        assertEquals(2, overlay(service).size());

        // Waits for two ticks and also for the receiver to persist the broadcast latitude.
        waitFor(() -> posted.size() >= 2 && SharedPrefs.getString(app, "latitude", null) != null);
        // The first post is the start point shifted by metersToDegrees(0.0005): latitude 10 -
        // drift and longitude 20 + drift.
        double drift = FakeGpsService.metersToDegrees(0.0005);
        assertEquals(10 - drift, posted.get(0).getLatitude(), 1e-12);
        assertEquals(20 + drift, posted.get(0).getLongitude(), 1e-12);
        // A lower latitude on the second tick shows the point keeps moving between ticks and is
        // not reposted unchanged.
        assertTrue(posted.get(1).getLatitude() < posted.get(0).getLatitude());
        // The stored value equals 10 within 1e-6 because the drift is far smaller than that
        // tolerance.
        assertEquals(10, Double.parseDouble(SharedPrefs.getString(app, "latitude", null)), 1e-6);
        // The position broadcast is addressed to the app's own package.
        assertEquals(app.getPackageName(), shadowOf(app).getBroadcastIntents().get(0).getPackage());
    }

    @Test
    public void eachFakeOptionPostsToItsProviders() throws Exception {
        // Expected calls per tick for each option: option 0 posts to both providers, option 1
        // removes network and posts gps, option 2 removes gps and posts network.
        String[][] expected = {{"post gps", "post network"}, {"remove network", "post gps"}, {"remove gps", "post network"}};
        for (int option = 0; option < 3; option++) {
            calls.clear();
            // A 100000 ms loop means only the first tick runs while the test is waiting.
            start(config(option, 100000));
            // && binds tighter than ||, so this waits for "post network", or for both "post gps"
            // and "remove network".
            waitFor(() -> calls.contains("post network") || calls.contains("post gps") && calls.contains("remove network"));
            // Gives any remaining call of the same tick time to land before the slice is taken.
            Thread.sleep(50);
            // The slice holds the calls made after provider setup. If "add network" were missing,
            // indexOf would return -1 and the slice would start at 0.
            List<String> tick = calls.subList(calls.indexOf("add network") + 1, calls.size());
            assertEquals(Arrays.asList(expected[option]), tick);
            // Destroys each service before the next option starts a fresh one; tearDown only
            // destroys the last.
            controller.destroy();
        }
    }

    @Test
    public void messagesFromBoundScreensChangeTheNextTicks() throws Exception {
        FakeGpsService service = start(config(1, 50));
        // onBind's IBinder backs a Messenger, so the messages below reach the service's handler
        // the way a bound screen's would.
        Messenger messenger = new Messenger(service.onBind(null));
        Bundle point = new Bundle();
        point.putDouble("latitude", 30);
        point.putDouble("longitude", 40);
        // what 7 with a latitude/longitude Bundle moves the faked point; the next ticks report
        // about 30.
        send(messenger, 7, point);
        waitFor(() -> Math.abs(last().getLatitude() - 30) < 1e-6);

        // what 5 without data makes the latest recorded call "post network".
        send(messenger, 5, null);
        waitFor(() -> calls.get(calls.size() - 1).equals("post network"));

        Bundle distances = new Bundle();
        distances.putInt("move_distance", 1000);
        distances.putInt("radius", 100);
        // what 10 sets move_distance 1000 and radius 100; after what 8 (below), two consecutive
        // posts are more than 10 m apart.
        send(messenger, 10, distances);
        send(messenger, 8, null);
        int from = posted.size();
        waitFor(() -> posted.size() > from + 1);
        Location a = posted.get(from), b = posted.get(from + 1);
        assertTrue(AppUtils.distanceMeters(a.getLatitude(), a.getLongitude(), b.getLatitude(), b.getLongitude()) > 10);

        Bundle security = new Bundle();
        security.putBoolean("fake_security_mode", true);
        // what 12 with fake_security_mode true stops the posting while the service stays up; the
        // two equal counts prove it.
        send(messenger, 12, security);
        int stopped = sizeAfterWaiting();
        assertEquals(stopped, sizeAfterWaiting());

        // what 1 makes the service stop itself and remove its network provider.
        send(messenger, 1, null);
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertTrue(calls.contains("remove network"));
    }

    @Test
    public void joystickFrameStaysOnScreenAndKnobStaysInItsCircleAndSteersOnlyWhileHeld() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        FakeConfig config = config(1, 50);
        config.showOverlay = true;
        // Security mode on means the point posts only while the knob is held, as the later flat
        // counts show.
        config.fakeSecurityMode = true;
        FakeGpsService service = start(config);
        View frame = overlay(service).get(0), knob = overlay(service).get(1);
        WindowManager.LayoutParams frameParams = (WindowManager.LayoutParams) frame.getLayoutParams();
        WindowManager.LayoutParams knobParams = (WindowManager.LayoutParams) knob.getLayoutParams();

        // Dragging from (1,1) to (5001,1) pushes the frame as far right as it may go; that x
        // becomes "right".
        touch(frame, MotionEvent.ACTION_DOWN, 1, 1);
        touch(frame, MotionEvent.ACTION_MOVE, 5001, 1);
        int right = frameParams.x;
        // Dragging 100 px further leaves x unchanged, so the frame is clamped; the knob's x
        // follows the frame.
        touch(frame, MotionEvent.ACTION_MOVE, 5101, 1);
        assertTrue(right > 0 && frameParams.x == right && knobParams.x == right);
        // The frame's clamped x is persisted as param_x during the drag.
        assertEquals(right, SharedPrefs.getInt(app, "param_x", 0));
        // A far negative drag stops at -right, so the left limit mirrors the right one.
        touch(frame, MotionEvent.ACTION_MOVE, -9000, -9000);
        assertEquals(-right, frameParams.x);
        assertEquals(frameParams.y, SharedPrefs.getInt(app, "param_y", 0));

        waitFor(() -> posted.size() >= 1);
        // With the knob untouched, no further ticks arrive after the first post.
        int still = sizeAfterWaiting();
        assertEquals(still, sizeAfterWaiting());
        // The knob moves by the raw touch delta from its down point: a move to (3,4) puts it at
        // frame + (3,4).
        touch(knob, MotionEvent.ACTION_DOWN, 0, 0);
        touch(knob, MotionEvent.ACTION_MOVE, 3, 4);
        assertEquals(Arrays.asList(frameParams.x + 3, frameParams.y + 4), Arrays.asList(knobParams.x, knobParams.y));
        // Dragging up 1000 px stops the knob at some distance "limit" above the frame; dragging
        // 2000 px keeps the same limit, so the knob is clamped to a circle smaller than 1000 px.
        touch(knob, MotionEvent.ACTION_MOVE, 0, -1000);
        int limit = frameParams.y - knobParams.y;
        touch(knob, MotionEvent.ACTION_MOVE, 0, -2000);
        assertTrue(limit > 0 && limit < 1000 && frameParams.y - knobParams.y == limit);
        // While the knob is held upward, new ticks report a higher latitude than the last still
        // tick.
        waitFor(() -> posted.size() > still + 2);
        assertTrue(last().getLatitude() > posted.get(still - 1).getLatitude());
        // Release snaps the knob back onto the frame, and ticks stop again below.
        touch(knob, MotionEvent.ACTION_UP, 0, -2000);
        assertEquals(frameParams.y, knobParams.y);
        int released = sizeAfterWaiting();
        assertEquals(released, sizeAfterWaiting());
    }

    @Test
    public void receiverKeepsLastPositionAndJoystickPositionButNotAPartialOne() {
        // A full position broadcast is persisted; the following one carries only a latitude and
        // must not overwrite it.
        app.sendBroadcast(new Intent(LOCATION).putExtra("latitude", 1.5).putExtra("longitude", 2.5));
        app.sendBroadcast(new Intent(LOCATION).putExtra("latitude", 9.5));
        // The joystick broadcast stores param_x and param_y as ints, negative values included.
        app.sendBroadcast(new Intent("com.dravatro.fakegpsfree.broadcast.fakegpsservice.param.joystick")
                .putExtra("param_x", 12).putExtra("param_y", -7));
        // Idling delivers the queued broadcasts to the receiver before the prefs are read.
        shadowOf(Looper.getMainLooper()).idle();
        // Values are stored as their String.valueOf text, so 1.5 becomes "1.5".
        assertEquals("1.5", SharedPrefs.getString(app, "latitude", null));
        assertEquals("2.5", SharedPrefs.getString(app, "longitude", null));
        assertEquals(12, SharedPrefs.getInt(app, "param_x", 0));
        assertEquals(-7, SharedPrefs.getInt(app, "param_y", 0));
    }

    @Test
    public void taskRemovedStopsServiceAndRemovesProviders() throws Exception {
        // Option 0 uses both providers, so removal of both can be checked.
        FakeGpsService service = start(config(0, 50));
        waitFor(() -> posted.size() >= 1);
        // onTaskRemoved is called with a null Intent, and the service still stops itself.
        service.onTaskRemoved(null);
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertTrue(calls.containsAll(Arrays.asList("remove gps", "remove network")));
        int stopped = sizeAfterWaiting();
        assertEquals(stopped, sizeAfterWaiting());
    }

    @Test
    public void autoWalkStepsAlongItsCircleAndMetersToDegreesMatchesTheEarth() throws Exception {
        // A 1000 ms loop leaves only the first auto-walk step to inspect.
        FakeConfig config = config(1, 1000);
        config.latitude = 0;
        config.longitude = 0;
        config.autoWalk = true;
        config.radius = 100;
        config.moveDistance = 10;
        start(config);
        waitFor(() -> posted.size() >= 1);
        Location step = posted.get(0);
        // The walk circle's centre lies radius metres west of the start, on the same latitude, so
        // the start itself is on the circle.
        double centreLng = -FakeGpsService.metersToDegrees(100);
        // The step stays 100 m from the centre, within 0.01 m.
        assertEquals(100, AppUtils.distanceMeters(0, centreLng, step.getLatitude(), step.getLongitude()), 0.01);
        // A step of 10 m along a 100 m radius turns 0.1 rad, so the chord from the start is
        // 2·100·sin(0.05) ≈ 9.996 m.
        assertEquals(2 * 100 * Math.sin(0.05), AppUtils.distanceMeters(0, 0, step.getLatitude(), step.getLongitude()), 0.01);
        // At the equator metersToDegrees inverts distanceMeters: the metres in 1° of longitude
        // convert back to 1.
        assertEquals(1, FakeGpsService.metersToDegrees(AppUtils.distanceMeters(0, 0, 0, 1)), 1e-9);
    }
}
