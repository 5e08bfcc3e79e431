/*
 * Exercises MainActivity with a shadowed geocoder whose address list the tests set. TestSupport
 * helpers record Messages sent to the service, seed favorites and tap views. Tests write
 * SharedPrefs before launch because the activity reads its stored point and settings at start.
 * They then act on the UI and check the marker (read by reflection), the Messages (what 7 carries
 * a point, what 1 stops), prefs, the favorites DAO, started intents and dialogs. Also covered are
 * the ad and rating countdowns, back-press, broadcast updates and the push-launch offer.
 */
package com.dravatro.fakegpsfree;

import static com.dravatro.fakegpsfree.TestSupport.address;
import static com.dravatro.fakegpsfree.TestSupport.recordServiceMessages;
import static com.dravatro.fakegpsfree.TestSupport.save;
import static com.dravatro.fakegpsfree.TestSupport.tap;
import static com.dravatro.fakegpsfree.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.dravatro.fakegpsfree.favorites.FavoriteItem;
import com.dravatro.fakegpsfree.favorites.FavoritesDao;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestSupport.GeocoderShadow.class)
public class MainActivityTest {
    private Application app;

    @Before
    public void setUp() {
        app = TestSupport.setUp();
    }

    /**
     * setup runs create through resume; idling then lets the map-ready callback place the marker.
     */
    private MainActivity launch() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * The point is stored as strings, the same form the service's receiver writes.
     */
    private void keepPoint(double lat, double lng) {
        SharedPrefs.putString(app, "latitude", String.valueOf(lat));
        SharedPrefs.putString(app, "longitude", String.valueOf(lng));
    }

    /**
     * The private marker field is read by reflection; null means the map has not placed a marker
     * yet.
     */
    private static LatLng marker(MainActivity activity) throws Exception {
        Field field = MainActivity.class.getDeclaredField("marker");
        field.setAccessible(true);
        Marker marker = (Marker) field.get(activity);
        return marker == null ? null : marker.getPosition();
    }

    /**
     * The camera is centred on the current point, so dx 0 taps that point and a positive dx taps
     * east of it.
     */
    private static void tapMapCentre(MainActivity activity, float dx) {
        View map = activity.getSupportFragmentManager().findFragmentById(R.id.map).getView();
        tap(map, map.getWidth() / 2f + dx, map.getHeight() / 2f);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void assertPoint(double lat, double lng, LatLng point) {
        assertEquals(lat, point.latitude, 1e-6);
        assertEquals(lng, point.longitude, 1e-6);
    }

    private static void assertMessage7(double lat, double lng, Message message) {
        assertEquals(7, message.what);
        assertEquals(lat, message.getData().getDouble("latitude"), 1e-6);
        assertEquals(lng, message.getData().getDouble("longitude"), 1e-6);
    }

    /**
     * performIdentifierAction fires the drawer's item listener just as tapping the row would.
     */
    private void nav(MainActivity activity, int id) {
        NavigationView nav = activity.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(id, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The resource id the FAB drawable was created from tells the play icon from the pause icon.
     */
    private int drawable(MainActivity activity, int viewId) {
        return shadowOf(((FloatingActionButton) activity.findViewById(viewId)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void tapOnMapKeepsPointTellsServiceAndShowsFavoriteUnlessOneIsNear() throws Exception {
        // Collects every Message the activity sends to the service, in order.
        List<Message> messages = recordServiceMessages(app);
        keepPoint(48.85, 2.35);
        // The favorite lies 0.0005° north of the kept point, about 55 m away.
        save(app, "f", "near", 48.8505, 2.35, 1, 1);
        MainActivity activity = launch();
        assertPoint(48.85, 2.35, marker(activity));

        // A tap on the kept point resends it as what 7 and hides the favorite button, because a
        // saved favorite is that close.
        tapMapCentre(activity, 0);
        assertPoint(48.85, 2.35, marker(activity));
        assertMessage7(48.85, 2.35, messages.get(0));
        assertEquals(View.GONE, activity.findViewById(R.id.favorite).getVisibility());

        // 300 px east lands more than 200 m away; the new latitude is stored via String.valueOf,
        // and the button reappears because no favorite is near.
        tapMapCentre(activity, 300);
        LatLng far = marker(activity);
        assertTrue(AppUtils.distanceMeters(48.85, 2.35, far.latitude, far.longitude) > 200);
        assertEquals(String.valueOf(far.latitude), SharedPrefs.getString(app, "latitude", null));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.favorite).getVisibility());
    }

    @Test
    public void inputDialogAsksForBothFieldsThenMovesMarkerAndCamera() throws Exception {
        List<Message> messages = recordServiceMessages(app);
        MainActivity activity = launch();
        shadowOf(activity).clickMenuItem(R.id.action_input);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edtLat)).setText("10.5");
        // With only the latitude filled in, OK shows a toast and leaves the dialog open.
        dialog.findViewById(R.id.tvOk).performClick();
        assertEquals(app.getString(R.string.please_input_latitude_and_longitude), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        ((EditText) dialog.findViewById(R.id.edtLng)).setText("-");
        dialog.findViewById(R.id.tvOk).performClick();
        assertEquals(2, ShadowToast.shownToastCount());
        assertTrue(dialog.isShowing());

        ((EditText) dialog.findViewById(R.id.edtLng)).setText("-20.25");
        // Valid values close the dialog, move the marker and camera, and store the latitude as
        // "10.5".
        dialog.findViewById(R.id.tvOk).performClick();
        assertFalse(dialog.isShowing());
        assertPoint(10.5, -20.25, marker(activity));
        assertEquals("10.5", SharedPrefs.getString(app, "latitude", null));
        tapMapCentre(activity, 0);
        // The centre tap lands on the new point, so its message carries it; it is the second
        // recorded message.
        assertMessage7(10.5, -20.25, messages.get(1));
    }

    @Test
    public void inputBeforeTheMapIsReadyChecksFavoritesAndLeavesThePointForTheMap() throws Exception {
        save(app, "f", "far", 1, 1, 1, 1);
        // Only create runs, so the map is not ready when the input is confirmed.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().get();
        shadowOf(activity).clickMenuItem(R.id.action_input);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edtLat)).setText("10.5");
        ((EditText) dialog.findViewById(R.id.edtLng)).setText("-20.25");
        dialog.findViewById(R.id.tvOk).performClick();
        // The favorite check does not wait for the map: the saved point at (1,1) is far away, so
        // the button shows at once.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.favorite).getVisibility());
        // Idling delivers the map, which then places the marker at the point entered earlier.
        shadowOf(Looper.getMainLooper()).idle();
        assertPoint(10.5, -20.25, marker(activity));
    }

    @Test
    public void searchListsPlacesAndMovesCameraToTheChosenOne() throws Exception {
        List<Message> messages = recordServiceMessages(app);
        MainActivity activity = launch();
        SearchView search = (SearchView) ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu()
                .findItem(R.id.action_search).getActionView();
        // Submitting with no addresses set shows the dialog's empty title and hides its list.
        search.setQuery("nowhere", true);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog empty = ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, empty.findViewById(R.id.tvTitle).getVisibility());
        assertEquals(View.GONE, empty.findViewById(R.id.recyclerView).getVisibility());

        TestSupport.GeocoderShadow.addresses = Arrays.asList(address("x", "Eiffel Tower", "Paris", "France", 48.8584, 2.2945));
        search.setQuery("eiffel", true);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog results = ShadowDialog.getLatestDialog();
        RecyclerView list = results.findViewById(R.id.recyclerView);
        // Robolectric creates RecyclerView rows only after an explicit measure and layout.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        View row = list.getChildAt(0);
        // A row joins the address parts after the first one with ", " and prefixes the latitude
        // with "Lat: ".
        assertEquals("Eiffel Tower, Paris, France", ((TextView) row.findViewById(R.id.tvAddress)).getText().toString());
        assertEquals("Lat: 48.8584", ((TextView) row.findViewById(R.id.tvLat)).getText().toString());
        // Choosing a row closes the dialog and moves the camera, so a centre tap sends that
        // place's point.
        row.performClick();
        assertFalse(results.isShowing());
        tapMapCentre(activity, 0);
        assertMessage7(48.8584, 2.2945, messages.get(0));
    }

    @Test
    public void startIsRefusedWithoutMockPermissionOrPoint() {
        // With no running service, the FAB starts the service instead of stopping one.
        TestSupport.noRunningService(app);
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_MOCK_LOCATION,
                Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);
        MainActivity activity = launch();
        // Dismisses the guide shown at launch so the FAB's own dialog can be told apart.
        ShadowDialog.getLatestDialog().dismiss();
        // While mock locations are refused, the FAB shows the dialog again and starts no service.
        activity.findViewById(R.id.fab).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(app).getNextStartedService());

        // Allowed, but with no stored point, the FAB shows a toast and still starts nothing.
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_MOCK_LOCATION,
                Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        activity.findViewById(R.id.fab).performClick();
        assertEquals(app.getString(R.string.please_select_location_to_mock), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void startRunsServiceWithSettingsSavesHistoryAndClosesWhenAsked() throws Exception {
        TestSupport.noRunningService(app);
        // Fills history with 100 entries; h0 gets the smallest of the 1000 + i values.
        for (int i = 0; i < 100; i++) save(app, "h" + i, "old", 1, 1, 1000 + i, 0);
        // Every setting stored here must reach the FakeConfig that the start intent carries.
        keepPoint(12.5, 45.25);
        SharedPrefs.putBoolean(app, "auto_walk", true);
        SharedPrefs.putBoolean(app, "show_overlay", false);
        SharedPrefs.putInt(app, "fake_option", 2);
        SharedPrefs.putInt(app, "param_x", 30);
        SharedPrefs.putInt(app, "param_y", -40);
        SharedPrefs.putInt(app, "radius", 70);
        SharedPrefs.putInt(app, "move_distance", 9);
        SharedPrefs.putLong(app, "loop_time", 250L);
        SharedPrefs.putBoolean(app, "fake_security_mode", true);
        SharedPrefs.putBoolean(app, "close_when_start", true);
        MainActivity activity = launch();

        activity.findViewById(R.id.fab).performClick();
        Intent started = shadowOf(app).getNextStartedService();
        FakeConfig config = (FakeConfig) started.getSerializableExtra("location_settings");
        assertEquals(12.5, config.latitude, 0);
        assertEquals(45.25, config.longitude, 0);
        assertTrue(config.autoWalk && !config.showOverlay && config.fakeSecurityMode);
        assertEquals(Arrays.asList(2, 30, -40, 70, 9, 250L), Arrays.<Object>asList(config.fakeOption,
                config.paramX, config.paramY, config.radius, config.moveDistance, config.loopTime));
        // After start the FAB shows pause, and close_when_start finishes the activity.
        assertEquals(R.drawable.ic_pause_white_24dp, drawable(activity, R.id.fab));
        assertTrue(activity.isFinishing());

        // History stays at 100 entries. The new point comes first, named "unknown, unknown,
        // unknown" because the geocoder shadow has no address, and h0 is gone.
        waitFor(() -> {
            List<FavoriteItem> history = FavoritesDao.getInstance().getItemsByType(app, 0);
            return history.size() == 100 && "unknown, unknown, unknown".equals(history.get(0).name)
                    && history.get(0).latitude == 12.5 && history.stream().noneMatch(item -> "h0".equals(item.itemId));
        });
    }

    @Test
    public void stopTellsServiceAndShowsPlay() {
        // No noRunningService here, so the activity starts with the service running and the FAB
        // showing pause.
        List<Message> messages = recordServiceMessages(app);
        MainActivity activity = launch();
        assertEquals(R.drawable.ic_pause_white_24dp, drawable(activity, R.id.fab));
        activity.findViewById(R.id.fab).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The tap sends what 1 and switches the icon to play.
        assertEquals(1, messages.get(0).what);
        assertEquals(R.drawable.ic_play_arrow_white_24dp, drawable(activity, R.id.fab));
    }

    @Test
    public void favoriteSavesGeocodedPointAndHidesButtonOrShowsItAgainOnFailure() throws Exception {
        keepPoint(40.5, -3.5);
        TestSupport.noRunningService(app);
        // The saved name is built from the first, third and fourth address parts; the "f" part is
        // left out.
        TestSupport.GeocoderShadow.addresses = Arrays.asList(address("1 Main St", "f", "Springfield", "Canada", 0, 0));
        MainActivity activity = launch();
        View favorite = activity.findViewById(R.id.favorite);
        assertEquals(View.VISIBLE, favorite.getVisibility());
        favorite.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Type 1 holds favorites; the first item is the geocoded point just saved.
        FavoriteItem saved = FavoritesDao.getInstance().getItemsByType(app, 1).get(0);
        assertEquals("1 Main St, Springfield, Canada", saved.name);
        assertPoint(40.5, -3.5, new LatLng(saved.latitude, saved.longitude));
        // Once saved, tapping the same point hides the button, because a favorite now sits there.
        tapMapCentre(activity, 0);
        assertEquals(View.GONE, favorite.getVisibility());

        // A null address list makes geocoding fail: a toast appears, the button stays visible and
        // no second favorite is saved.
        TestSupport.GeocoderShadow.addresses = null;
        tapMapCentre(activity, 300);
        favorite.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.favorite_coordinate_fail), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, favorite.getVisibility());
        assertEquals(1, FavoritesDao.getInstance().getItemsByType(app, 1).size());
    }

    @Test
    public void drawerOpensListsTakesChosenRowBackAndShares() throws Exception {
        List<Message> messages = recordServiceMessages(app);
        // A countdown of -10 keeps the interstitial from showing during this test's drawer taps.
        SharedPrefs.putInt(app, "admob_cd", -10);
        MainActivity activity = launch();
        nav(activity, R.id.nav_favorite);
        // Favorites open for a result, with data_type 1.
        Intent favorites = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(SaveActivity.class.getName(), favorites.getComponent().getClassName());
        assertEquals(1, favorites.getIntExtra("data_type", -1));
        FavoriteItem item = new FavoriteItem();
        item.latitude = 1.5;
        item.longitude = 2.5;
        // A returned FavoriteItem under "data_item_info" moves the marker and sends its point as
        // what 7.
        shadowOf(activity).receiveResult(favorites, Activity.RESULT_OK, new Intent().putExtra("data_item_info", item));
        shadowOf(Looper.getMainLooper()).idle();
        assertPoint(1.5, 2.5, marker(activity));
        assertMessage7(1.5, 2.5, messages.get(0));

        nav(activity, R.id.nav_history);
        // History opens the same list screen with data_type 0.
        assertEquals(0, shadowOf(activity).getNextStartedActivity().getIntExtra("data_type", -1));
        nav(activity, R.id.nav_settings);
        assertEquals(SettingActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        nav(activity, R.id.nav_contact_us);
        // Contact and share are wrapped in a chooser, so the real intent sits in EXTRA_INTENT.
        Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", mail.getType());
        nav(activity, R.id.nav_share);
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("details?id=com.dravatro.fakegpsfree"));
        nav(activity, R.id.privacy_policy);
        // The privacy item opens the policy page as a data URI.
        assertEquals("https://privacy.example/", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void rateDialogKeepsRatingAndOpensStoreOnlyForFourStarsOrMore() {
        TestSupport.noRunningService(app);
        MainActivity activity = launch();
        nav(activity, R.id.nav_rate);
        Dialog rate = ShadowDialog.getLatestDialog();
        // Opened from the drawer, the rate dialog hides its never option.
        assertEquals(View.GONE, rate.findViewById(R.id.tvNever).getVisibility());
        ((RatingBar) rate.findViewById(R.id.ratingBar)).setRating(3);
        rate.findViewById(R.id.tvRateNow).performClick();
        assertEquals(3, SharedPrefs.getInt(app, "rate", 0));
        assertFalse(SharedPrefs.getBoolean(app, "never_rate", false));
        assertFalse(rate.isShowing());
        for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null; )
            assertFalse(String.valueOf(started.getData()).startsWith("market:"));

        // Reopening the dialog resets the bar to 0 stars.
        nav(activity, R.id.nav_rate);
        assertEquals(0f, ((RatingBar) rate.findViewById(R.id.ratingBar)).getRating(), 0);
        ((RatingBar) rate.findViewById(R.id.ratingBar)).setRating(4);
        rate.findViewById(R.id.tvRateNow).performClick();
        assertEquals("market://details?id=com.dravatro.fakegpsfree", shadowOf(app).getNextStartedActivity().getDataString());
        assertTrue(SharedPrefs.getBoolean(app, "never_rate", false));
    }

    @Test
    public void everyThirdTapOfStartOrListsShowsInterstitialThenRunsTheAction() {
        TestSupport.noRunningService(app);
        MainActivity activity = launch();
        List<Intent> opened = new ArrayList<>();
        // The countdown goes 1, 2 and then back to 0 on the third tap, when the interstitial
        // shows; all three taps still open favorites.
        for (int i = 0; i < 3; i++) {
            nav(activity, R.id.nav_favorite);
            Intent intent = shadowOf(activity).getNextStartedActivity();
            if (intent != null) opened.add(intent);
            assertEquals(i == 2 ? 0 : i + 1, SharedPrefs.getInt(app, "admob_cd", -1));
        }
        assertEquals(3, opened.size());
        // At count 2 a settings tap is the third one: the count resets to 0 and settings still
        // open.
        SharedPrefs.putInt(app, "admob_cd", 2);
        nav(activity, R.id.nav_settings);
        assertEquals(SettingActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(0, SharedPrefs.getInt(app, "admob_cd", -1));
    }

    @Test
    public void backClosesDrawerFirstAndEveryThirdPressAsksForRatingBeforeClosing() {
        TestSupport.noRunningService(app);
        MainActivity activity = launch();
        DrawerLayout drawer = activity.findViewById(R.id.drawerLayout);
        // With the drawer open, back only closes it and leaves rate_dialog_countdown unset.
        drawer.openDrawer(Gravity.START, false);
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertEquals(-1, SharedPrefs.getInt(app, "rate_dialog_countdown", -1));
        // The next back finishes the activity and sets the countdown to 1.
        activity = launch();
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals(1, SharedPrefs.getInt(app, "rate_dialog_countdown", -1));

        // At countdown 2, back shows the rate dialog with its never option instead of finishing;
        // tapping never finishes the activity.
        SharedPrefs.putInt(app, "rate_dialog_countdown", 2);
        activity = launch();
        activity.onBackPressed();
        Dialog rate = ShadowDialog.getLatestDialog();
        assertTrue(rate.isShowing() && !activity.isFinishing());
        assertEquals(View.VISIBLE, rate.findViewById(R.id.tvNever).getVisibility());
        rate.findViewById(R.id.tvNever).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());

        // After never is chosen, the same countdown no longer shows the dialog and back finishes
        // at once.
        SharedPrefs.putInt(app, "rate_dialog_countdown", 2);
        activity = launch();
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void servicePositionsMoveMarkerOnlyWhileVisible() throws Exception {
        TestSupport.noRunningService(app);
        // While the activity is resumed, a position broadcast moves the marker.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        Intent position = new Intent("com.dravatro.fakegpsfree.broadcast.fakegpsservice.location");
        app.sendBroadcast(position.putExtra("latitude", 5.5).putExtra("longitude", 6.5));
        shadowOf(Looper.getMainLooper()).idle();
        assertPoint(5.5, 6.5, marker(controller.get()));

        // After pause and stop, the broadcast is ignored. The reused Intent now has latitude 7.5
        // and still has longitude 6.5, and the marker stays at 5.5, 6.5.
        controller.pause().stop();
        app.sendBroadcast(position.putExtra("latitude", 7.5));
        shadowOf(Looper.getMainLooper()).idle();
        assertPoint(5.5, 6.5, marker(controller.get()));
    }

    @Test
    public void pushLaunchOffersTheNewAppOnItsStorePage() {
        TestSupport.noRunningService(app);
        // The new-app extra makes the activity show an offer dialog after a delay; idleFor(300 ms)
        // runs that delayed work.
        Intent intent = new Intent(app, MainActivity.class).putExtra("extra_new_app_package", "com.example.newapp");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Get-now closes the dialog and opens the store page for the offered package.
        dialog.findViewById(R.id.tvGetNow).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("market://details?id=com.example.newapp", shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
