/*
 * Shared fixtures for the Robolectric tests. They include shadows that replace Geocoder and
 * LocationManager with controllable in-memory versions, and a setUp that each test calls first.
 * There is also a recorder for messages sent to FakeGpsService, plus helpers to seed favorites,
 * build addresses, send touches and poll for background work. The shadows keep their state in
 * static fields that outlive a test, so setUp clears them before each one.
 */
package com.dravatro.fakegpsfree;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.dravatro.fakegpsfree.favorites.DatabaseHelper;
import com.dravatro.fakegpsfree.favorites.FavoriteItem;
import com.dravatro.fakegpsfree.favorites.FavoritesDao;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.function.BooleanSupplier;

/** The parts of the platform that the tests play, and small shared steps. */
public class TestSupport {
    /** Plays the geocoder: answers with {@link #addresses}, or fails when it is null. */
    @Implements(Geocoder.class)
    public static class GeocoderShadow {
        /**
         * Both lookups return this whole list, ignoring their arguments and the max count. Setting
         * it to null makes them throw IOException, as a network failure would.
         */
        static List<Address> addresses = new ArrayList<>();

        @Implementation
        protected List<Address> getFromLocation(double lat, double lng, int max) throws IOException {
            if (addresses == null) throw new IOException("no network");
            return addresses;
        }

        @Implementation
        protected List<Address> getFromLocationName(String name, int max) throws IOException {
            // A name lookup gets the same answer as a point lookup.
            return getFromLocation(0, 0, max);
        }
    }

    /** Plays the test location providers and records what is done to them. */
    @Implements(LocationManager.class)
    public static class LocationManagerShadow extends ShadowLocationManager {
        /**
         * The lists are synchronized because the app can call these methods from background
         * threads. calls keeps entries in order, such as "add gps", "post gps" and "remove gps".
         */
        static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
        static final List<Location> posted = Collections.synchronizedList(new ArrayList<Location>());
        static final Set<String> enabled = Collections.synchronizedSet(new HashSet<String>());

        @Implementation
        protected void addTestProvider(String name, boolean requiresNetwork, boolean requiresSatellite,
                                       boolean requiresCell, boolean hasMonetaryCost, boolean supportsAltitude,
                                       boolean supportsSpeed, boolean supportsBearing, int power, int accuracy) {
            // Only the provider name is recorded; all the capability flags are ignored.
            calls.add("add " + name);
        }

        @Implementation
        protected void setTestProviderEnabled(String name, boolean on) {
            if (on) enabled.add(name); else enabled.remove(name);
        }

        @Override
        @Implementation
        protected boolean isProviderEnabled(String name) {
            // A provider counts as enabled only after setTestProviderEnabled(name, true). After
            // setUp, none are enabled.
            return enabled.contains(name);
        }

        @Implementation
        protected void removeTestProvider(String name) {
            // Removing a provider also disables it.
            enabled.remove(name);
            calls.add("remove " + name);
        }

        @Implementation
        protected void setTestProviderLocation(String name, Location location) {
            calls.add("post " + name);
            posted.add(location);
        }
    }

    /** Fresh database and in-line AsyncTasks for each test. */
    static Application setUp() {
        // This clears the helper's static instance, so the next test does not reuse one from an
        // earlier test.
        DatabaseHelper.instance = null;
        // Each AsyncTask's work runs at once on the calling thread.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        GeocoderShadow.addresses = new ArrayList<>();
        LocationManagerShadow.calls.clear();
        LocationManagerShadow.posted.clear();
        LocationManagerShadow.enabled.clear();
        return RuntimeEnvironment.getApplication();
    }

    /** Binds the app's screens to a messenger that records what they send to the service. */
    static List<Message> recordServiceMessages(Application app) {
        final List<Message> messages = new ArrayList<>();
        Messenger messenger = new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // The message is copied because the original is recycled once handleMessage
                // returns.
                messages.add(Message.obtain(msg));
            }
        });
        ComponentName name = new ComponentName(app, FakeGpsService.class);
        // A bindService call with this intent connects to the recorder's binder.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, FakeGpsService.class),
                name, messenger.getBinder());
        return messages;
    }

    static void noRunningService(Application app) {
        // Binding to FakeGpsService fails, as when it is not running.
        shadowOf(app).declareComponentUnbindable(new ComponentName(app, FakeGpsService.class));
    }

    static FavoriteItem save(Application app, String id, String name, double lat, double lng, long time, int type) {
        FavoriteItem item = new FavoriteItem();
        item.itemId = id;
        item.name = name;
        item.latitude = lat;
        item.longitude = lng;
        item.time = time;
        item.type = type;
        // This writes through the DAO, the same path the app uses.
        FavoritesDao.getInstance().saveItem(app, item);
        return item;
    }

    static Address address(String line, String feature, String locality, String country, double lat, double lng) {
        Address address = new Address(Locale.US);
        address.setAddressLine(0, line);
        address.setFeatureName(feature);
        address.setLocality(locality);
        address.setCountryName(country);
        address.setLatitude(lat);
        address.setLongitude(lng);
        return address;
    }

    static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // The down time and event time are the same, and there is no meta state.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
        // The looper is idled so that anything the touch posts runs before the next step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void tap(View view, float x, float y) {
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_UP, x, y);
    }

    /** Runs the main looper until the condition holds, for work done on other threads. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The deadline is 5 s, and each round sleeps 20 ms, so the condition is polled about 250
        // times before failing.
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            // The looper is idled on every round so that results posted back to the main thread
            // arrive.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                if (condition.getAsBoolean()) return;
            } catch (IllegalStateException e) {
                // The app's threads close the shared database after each write; a read that meets
                // the close is tried again.
            }
            if (System.currentTimeMillis() > end) fail("condition not met in 5 s");
            Thread.sleep(20);
        }
    }
}
