/*
 * Shows a map where the user picks a point to mock and forwards it to FakeGpsService, which this
 * activity starts, binds and stops. A point comes from a map tap, typed coordinates, a geocoder
 * search result or an item returned from SaveActivity. Most of these paths end in
 * sendLocationToService, which moves the single marker and, when bound, messages the service.
 * Whether serviceMessenger is null decides if the floating button starts or stops mocking. A
 * counter shared by the button and three drawer items makes every third action wait for an
 * interstitial ad; pendingAction carries that action to onAdClosed. The service broadcasts its
 * positions back, and those only move the marker.
 */
package com.dravatro.fakegpsfree;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;

import com.dravatro.fakegpsfree.favorites.FavoriteItem;
import com.dravatro.fakegpsfree.favorites.FavoritesDao;
import com.dravatro.fakegpsfree.fcm.NewAppDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MainActivity extends BaseActivity implements View.OnClickListener, OnMapReadyCallback,
        NavigationView.OnNavigationItemSelectedListener {
    /**
     * Null until onMapReady runs; every use outside the map callbacks checks for null first.
     */
    private GoogleMap googleMap;
    private FloatingActionButton playPauseButton;
    private FloatingActionButton favoriteButton;
    /**
     * Set in onServiceConnected and cleared in onServiceDisconnected; onClick reads null as "not
     * running, start" and non-null as "running, stop".
     */
    private Messenger serviceMessenger;
    /**
     * Built once in onCreate, before onStart binds with it; startMocking replaces its
     * location_settings extra before each start.
     */
    private Intent serviceIntent;
    private SupportMapFragment mapFragment;
    /**
     * The one marker on the map; its position is the point that startMocking mocks and that the
     * favorite button saves.
     */
    private Marker marker;
    public static int requestCodeDefault = 1234;
    /**
     * Favorites and history both open with this code, so onActivityResult treats a result from
     * either list the same way.
     */
    private static int saveRequestCode = 100;
    private Dialog inputDialog;
    private Dialog progressDialog;
    private InterstitialAd interstitialAd;
    private DrawerLayout drawerLayout;
    /**
     * Set only where an interstitial is shown and read in onAdClosed; its default of 0 equals
     * actionStart.
     */
    private int pendingAction;
    /**
     * Opened from the drawer with the never button hidden; exitRateDialog shows that button and
     * finishes the activity when dismissed.
     */
    private RateDialog rateDialog;
    private RateDialog exitRateDialog;
    private Dialog guideDialog;
    /**
     * Meters: a point within this distance of any saved favorite counts as already saved, so the
     * favorite button stays hidden.
     */
    private double minDistance = 200;
    /**
     * True while a favorite is being saved; applyLocation and refreshFavoriteButton then leave the
     * favorite button hidden so the same point is not saved twice.
     */
    private boolean favoriteInProgress = false;
    /**
     * The four action codes are compile-time constants, which lets onAdClosed use them as switch
     * labels.
     */
    private final int actionStart = 0;
    private final int actionFavorite = 1;
    private final int actionHistory = 2;
    private final int actionSettings = 3;
    /**
     * Favorites (type 1) loaded in the background by refreshFavoriteButton and appended to when a
     * favorite is saved; while it is null the favorite button is never shown.
     */
    private ArrayList<FavoriteItem> savedLocations;

    /**
     * Keeps at most one marker by removing the previous one before adding the new one; without a
     * map no new marker is added.
     */
    private void updateMarker(LatLng latLng) {
        if (marker != null)
            marker.remove();

        if (googleMap != null) {
            MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.position(latLng);
            marker = googleMap.addMarker(markerOptions);
        }
    }

    /**
     * The dialog lists the geocoder matches; a null or empty list hides the list and shows the
     * tvTitle text instead.
     */
    private void showSearchResults(final List<Address> addresses) {
        final Dialog dialog = new Dialog(this, R.style.Theme_Dialog);
        dialog.setContentView(R.layout.search_result_layout);
        RecyclerView recyclerView = (RecyclerView) dialog.findViewById(R.id.recyclerView);
        TextView emptyText = (TextView) dialog.findViewById(R.id.tvTitle);
        if (addresses != null && addresses.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            emptyText.setVisibility(View.GONE);
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            recyclerView.setAdapter(new AddressAdapter(this, addresses, new AddressAdapter
                    .OnAddressSelectedListener() {
                @Override
                public void onAddressSelected(Address item) {
                    // Choosing a match only moves the camera to zoom 14; the marker, stored point
                    // and service stay unchanged until the user taps the map.
                    dialog.dismiss();
                    if (googleMap != null) {
                        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(item.getLatitude(), item
                                .getLongitude()), 14f));
                    }
                }
            }));
        } else {
            recyclerView.setVisibility(View.GONE);
            emptyText.setVisibility(View.VISIBLE);
        }
        dialog.show();
    }

    /**
     * Stores the point as strings so onMapReady can parse it back on the next launch, then moves
     * the marker and notifies the service.
     */
    private void applyLocation(LatLng latLng) {
        SharedPrefs.putString(this, "latitude", String.valueOf(latLng.latitude));
        SharedPrefs.putString(this, "longitude", String.valueOf(latLng.longitude));
        sendLocationToService(latLng);
        // Hidden first, so every early return below leaves it hidden.
        favoriteButton.setVisibility(View.GONE);

        // Example with minDistance 200: a favorite 150 m away returns and keeps the button hidden;
        // if every favorite is more than 200 m away, say 250 m, the loop finishes and the button
        // appears.
        if (savedLocations != null && !favoriteInProgress) {
            for (FavoriteItem item : savedLocations) {
                // This reads the new point itself: before the map is ready there is no marker.
                if (AppUtils.distanceMeters(item.latitude, item.longitude, latLng.latitude,
                        latLng.longitude) <= minDistance)
                    return;
            }

            favoriteButton.setVisibility(View.VISIBLE);
        }
    }

    private void sendLocationToService(LatLng latLng) {
        // The marker moves even when the service is not bound, so the chosen point shows before
        // mocking starts.
        updateMarker(latLng);

        // Unbound means nothing to tell; startMocking later reads the point from the marker.
        if (serviceMessenger == null)
            return;

        // Message code 7 with the coordinates in a Bundle under "latitude" and "longitude"; the
        // service side reads it.
        Message msg = Message.obtain(null, 7, 0, 0);

        try {
            Bundle bundle = new Bundle();
            bundle.putDouble("latitude", latLng.latitude);
            bundle.putDouble("longitude", latLng.longitude);
            msg.setData(bundle);
            serviceMessenger.send(msg);
        } catch (RemoteException e) {
            // A failed send is only logged and not retried; the marker has already moved.
            e.printStackTrace();
        }
    }

    /**
     * Loads the next interstitial; onCreate calls it and onAdClosed calls it again, so a loaded ad
     * is usually ready for the third counted action.
     */
    private void requestAd() {
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        interstitialAd.loadAd(adRequest);
    }

    private void openFavorites() {
        Intent saveIntent = new Intent(this, SaveActivity.class);
        // data_type 1 lists favorites and 0 lists history, the same type values this class writes
        // to FavoriteItem.type.
        saveIntent.putExtra("data_type", 1);
        startActivityForResult(saveIntent, saveRequestCode);
    }

    private void openHistory() {
        Intent saveIntent = new Intent(this, SaveActivity.class);
        saveIntent.putExtra("data_type", 0);
        startActivityForResult(saveIntent, saveRequestCode);
    }

    private void refreshFavoriteButton() {
        // The DAO read runs on a worker thread and the button update runs in onPostExecute on the
        // UI thread.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                FavoritesDao dao = FavoritesDao.getInstance();
                savedLocations = dao.getItemsByType(MainActivity.this, 1);
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // With no marker there is no point to compare, so the button keeps whatever
                // visibility it has.
                if (marker == null)
                    return;

                try {
                    favoriteButton.setVisibility(View.GONE);

                    if (savedLocations != null && !favoriteInProgress) {
                        for (FavoriteItem item : savedLocations) {
                            // Same 200 m rule as applyLocation, but measured from the current
                            // marker position.
                            if (AppUtils.distanceMeters(item.latitude, item.longitude, marker.getPosition()
                                            .latitude, marker.getPosition().longitude) <= minDistance)
                                return;
                        }

                        favoriteButton.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.execute();
    }

    /**
     * Mocking may start when this app may mock locations, or on a rooted device below Android M;
     * otherwise the settings guide opens instead.
     */
    private void startMocking() {
        if (isMockLocationEnabled()
                || (AppUtils.hasRootPermission(this) && Build.VERSION
                        .SDK_INT < Build.VERSION_CODES.M)) {
            if (marker == null) {
                Toast.makeText(this, getString(R.string.please_select_location_to_mock), Toast
                        .LENGTH_LONG).show();
                return;
            }

            // Built from preferences, using their defaults when unset: fake_option 1, radius 100,
            // move_distance 15, loop_time 500 ms, overlay on, auto walk and security mode off.
            final FakeConfig config = new FakeConfig();
            config.autoWalk = SharedPrefs.getBoolean(this, "auto_walk", false);
            config.latitude = marker.getPosition().latitude;
            config.longitude = marker.getPosition().longitude;
            config.showOverlay = SharedPrefs.getBoolean(this, "show_overlay", true);
            config.fakeOption = SharedPrefs.getInt(this, "fake_option", 1);
            config.paramX = SharedPrefs.getInt(this, "param_x", 0);
            config.paramY = SharedPrefs.getInt(this, "param_y", 0);
            config.radius = SharedPrefs.getInt(this, "radius", 100);
            config.moveDistance = SharedPrefs.getInt(this, "move_distance", 15);
            config.loopTime = SharedPrefs.getLong(this, "loop_time", 500L);
            config.fakeSecurityMode = SharedPrefs.getBoolean(this, "fake_security_mode", false);
            serviceIntent.putExtra("location_settings", config);
            // The service is started before binding because bindService here passes flag 0, which
            // does not create the service; the start also keeps it running after the activity
            // unbinds in onStop.
            startService(serviceIntent);
            bindService(serviceIntent, serviceConnection, 0);
            // Switched to pause at once, without waiting for onServiceConnected.
            playPauseButton.setImageResource(R.drawable.ic_pause_white_24dp);

            // The reverse geocode can block on the network, so the history entry is written on a
            // plain background thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Geocoder geocoder = new Geocoder(MainActivity.this, Locale.getDefault());
                    try {
                        List<Address> results = geocoder.getFromLocation(config.latitude, config.longitude, 1);
                        // Parts start as "unknown", so with no geocoder result the name becomes
                        // "unknown, unknown, unknown"; a null or empty locality or country is left
                        // out of the name.
                        String addressLine = "unknown", locality = "unknown", countryName = "unknown";

                        if (results != null && results.size() > 0) {
                            addressLine = results.get(0).getAddressLine(0);
                            locality = results.get(0).getLocality();
                            countryName = results.get(0).getCountryName();
                        }
                        FavoriteItem item = new FavoriteItem();
                        // The id is the current time in milliseconds as a string.
                        item.itemId = String.valueOf(System.currentTimeMillis());
                        item.latitude = config.latitude;
                        item.longitude = config.longitude;
                        item.name = addressLine;

                        if (!TextUtils.isEmpty(locality))
                            item.name = item.name + ", " + locality;

                        if (!TextUtils.isEmpty(countryName))
                            item.name = item.name + ", " + countryName;

                        item.time = System.currentTimeMillis();
                        item.type = 0;
                        FavoritesDao favoritesDao = FavoritesDao.getInstance();
                        ArrayList<FavoriteItem> histories = favoritesDao.getItemsByType
                                (MainActivity.this, 0);

                        // Exactly 100 stored entries: the one at index 99 of the DAO list is
                        // deleted before saving, so the count stays at 100.
                        if (histories != null && histories.size() == 100) {
                            //history is capped at 100 entries
                            String deleteId = histories.get(99).itemId;
                            favoritesDao.deleteItem(MainActivity.this, deleteId);
                        }

                        favoritesDao.saveItem(MainActivity.this, item);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();

            // The service was started with startService, so finishing here leaves it running.
            if (SharedPrefs.getBoolean(this, "close_when_start", false)) {
                finish();
            }
        } else {
            showDeveloperOptionsGuide();
            AppLog.logInfo("not enabled mock setting");
        }
    }

    private void showDeveloperOptionsGuide() {
        // Posted to the UI thread so any thread may call it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Called from onCreate and from every refused start, so an already visible guide
                // is not stacked with another.
                if ((guideDialog != null && guideDialog.isShowing()))
                    return;

                guideDialog = new Dialog(MainActivity.this, R.style.Theme_Dialog);
                guideDialog.setContentView(R.layout.dialog_guide_setting);
                TextView openSettings = (TextView) guideDialog.findViewById(R.id.tvOpenSettings);
                openSettings.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // The developer options screen is where the mock location app is
                            // chosen; when no activity handles this action, a toast explains how
                            // to enable developer mode.
                            startActivity(new Intent("android.settings" +
                                    ".APPLICATION_DEVELOPMENT_SETTINGS"));
                        } catch (ActivityNotFoundException e) {
                            AppLog.logInfo("Exception " + e.getMessage());
                            e.printStackTrace();
                            Toast.makeText(MainActivity.this, getString(R.string
                                    .text_guide_enable_developer_mode), Toast.LENGTH_LONG).show();
                        }
                        // The guide closes whether or not the settings screen opened.
                        guideDialog.dismiss();
                    }
                });
                guideDialog.show();
            }
        });
    }

    /**
     * Called from locationReceiver with positions the service reports; it only moves the marker on
     * the UI thread and does not store the point or send it back to the service.
     */
    public void setMockLocation(final double latitude, final double longitude) {
        try {
            MainActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LatLng latLng = new LatLng(latitude, longitude);
                    updateMarker(latLng);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            AppLog.logInfo("exception " + e.getMessage());
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap1) {
        AppLog.logInfo("onMapReady");
        this.googleMap = googleMap1;

        // My-location is turned on only with fine or coarse location granted;
        // onRequestPermissionsResult turns it on if the grant comes later.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission
                .ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(this, Manifest.permission
                .ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            googleMap.setMyLocationEnabled(true);
        }

        googleMap.getUiSettings().setZoomControlsEnabled(true);

        // Every map tap becomes the new mocked point through applyLocation.
        googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                if (latLng != null)
                    applyLocation(latLng);
            }
        });

        // A missing preference parses as 0.0.
        double latitude = Double.parseDouble(SharedPrefs.getString(this, "latitude", "0"));
        double longitude = Double.parseDouble(SharedPrefs.getString(this, "longitude", "0"));

        // The last point is restored only if both values are non-zero, so a saved point with
        // latitude 0 or longitude 0, for example 0 and 10, is not shown on start.
        if (latitude != 0 && longitude != 0) {
            LatLng latLng = new LatLng(latitude, longitude);
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 14.0f));
            updateMarker(latLng);
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        Intent intent = null;

        switch (item.getItemId()) {
            case R.id.nav_favorite:
                // The admob_cd counter is shared with the play button and the other drawer items.
                // Example: 0 opens and stores 1, 1 opens and stores 2, and 2 with a loaded ad
                // shows the ad, resets to 0 and defers the action to onAdClosed. If no ad is
                // loaded, the count keeps rising and the ad shows at the first call that finds one
                // loaded.
                int adCount = SharedPrefs.getInt(this, "admob_cd", 0);

                if (adCount >= 2 && interstitialAd.isLoaded()) {
                    interstitialAd.show();
                    SharedPrefs.putInt(this, "admob_cd", 0);
                    pendingAction = actionFavorite;
                    drawerLayout.closeDrawer(Gravity.START);
                    break;
                } else {
                    SharedPrefs.putInt(this, "admob_cd", adCount + 1);
                }

                openFavorites();
                drawerLayout.closeDrawer(Gravity.START);
                break;
            case R.id.nav_history:
                int adCount2 = SharedPrefs.getInt(this, "admob_cd", 0);

                if (adCount2 >= 2 && interstitialAd.isLoaded()) {
                    interstitialAd.show();
                    SharedPrefs.putInt(this, "admob_cd", 0);
                    pendingAction = actionHistory;
                    drawerLayout.closeDrawer(Gravity.START);
                    break;
                } else {
                    SharedPrefs.putInt(this, "admob_cd", adCount2 + 1);
                }

                openHistory();
                drawerLayout.closeDrawer(Gravity.START);
                break;
            case R.id.nav_settings:
                int adCount1 = SharedPrefs.getInt(this, "admob_cd", 0);

                if (adCount1 >= 2 && interstitialAd.isLoaded()) {
                    interstitialAd.show();
                    SharedPrefs.putInt(this, "admob_cd", 0);
                    pendingAction = actionSettings;
                    // The settings activity waits for onAdClosed; the drawer is still closed at
                    // the end of this method.
                    break;
                } else {
                    SharedPrefs.putInt(this, "admob_cd", adCount1 + 1);
                }

                intent = new Intent(this, SettingActivity.class);
                break;
            case R.id.nav_rate:
                if (rateDialog == null)
                    rateDialog = new RateDialog(this);
                // Shown from the menu without the never button, unlike the dialog offered on exit.
                rateDialog.hideNeverButton();
                if (!rateDialog.isShowing())
                    rateDialog.show();
                break;
            case R.id.follow_us_on_facebook:
                intent = AppUtils.getFacebookIntent(this);
                break;
            case R.id.nav_more_app:
                try {
                    // The store app link is tried first; when no app handles it, the web link is
                    // started at the end of the method.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://dev?id=YOUR_DEVELOPER_ID")));
                } catch (ActivityNotFoundException e) {
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(
                            "https://play.google.com/store/apps/dev?id=YOUR_DEVELOPER_ID"));
                }
                break;
            case R.id.nav_up_to_pro:
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" +
                            "com.dravatro.flygpspro")));
                } catch (ActivityNotFoundException e) {
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google" +
                            ".com/store/apps/details?id=com.dravatro.flygpspro"));
                }
                break;
            case R.id.nav_QA:
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://faq.example/"));
                break;
            case R.id.nav_contact_us:
                // message/rfc822 makes the chooser offer mail apps; with none installed a short
                // toast explains it.
                Intent it = new Intent(Intent.ACTION_SEND);
                it.setType("message/rfc822");
                it.putExtra(Intent.EXTRA_EMAIL, new String[]{"developer@mail.example"});
                it.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));

                try {
                    startActivity(Intent.createChooser(it, "Send mail..."));
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(MainActivity.this, "There are no email clients installed.",
                            Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.privacy_policy:
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://privacy.example/"));
                break;
            case R.id.nav_share:
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_description,
                        "https://play.google.com/store/apps/details?id=com.dravatro.fakegpsfree"));
                // Wrapped in a chooser so the user picks the share target each time.
                intent = Intent.createChooser(shareIntent, getResources().getString(R.string.share));
                break;
        }

        // Only the branches that leave an intent start it here; the others already acted or
        // deferred to the ad.
        if (intent != null)
            startActivity(intent);

        // Every item, including the ad branches, closes the drawer here; returning true marks the
        // item as handled.
        drawerLayout.closeDrawer(Gravity.START);
        return true;
    }

    /**
     * Reports whether this app may provide mock locations; the activity checks it in onCreate and
     * before each start.
     */
    public boolean isMockLocationEnabled() {
        boolean isMockLocation = false;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                //if marshmallow
                AppOpsManager opsManager = (AppOpsManager) getSystemService(Context.APP_OPS_SERVICE);
                // From Android M the mock location app op for this uid and package decides; only
                // MODE_ALLOWED counts, and any exception leaves the result false.
                int result = opsManager.checkOp(AppOpsManager.OPSTR_MOCK_LOCATION,
                        android.os.Process.myUid(), "com.dravatro.fakegpsfree");
                //allowed  or not
                isMockLocation = result == AppOpsManager.MODE_ALLOWED;
                AppLog.logInfo("AppOpsManager op = " + result);
            } catch (Exception e) {
                e.printStackTrace();
                AppLog.logInfo("exception " + e.getMessage());
            }
        } else {
            // Before Android M the secure setting "mock_location" must be "1".
            isMockLocation = "1".equals(Settings.Secure.getString(getContentResolver(),
                    "mock_location"));
        }

        return isMockLocation;
    }

    /**
     * Bound in onStart with flag 0, so it connects only when the service is already running,
     * including one started in an earlier session.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            AppLog.logInfo("onServiceConnected");
            // Wraps the binder for messages; from here on the play button stops and new points are
            // sent to the service.
            serviceMessenger = new Messenger(service);
            // Reconnecting to a running service shows the pause icon.
            playPauseButton.setImageResource(R.drawable.ic_pause_white_24dp);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            AppLog.logInfo("onServiceDisconnected");
            // A null messenger makes the next play button press a start again.
            serviceMessenger = null;
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both lists use saveRequestCode; back or cancel gives another result code and is ignored.
        if (requestCode == saveRequestCode && resultCode == Activity.RESULT_OK) {
            // Without a map the returned item is dropped.
            if (googleMap == null || data == null)
                return;

            FavoriteItem itemInfo = (FavoriteItem) data.getSerializableExtra("data_item_info");
            if (itemInfo != null) {
                LatLng latLng = new LatLng(itemInfo.latitude, itemInfo.longitude);
                // The item moves the marker and the service but, unlike applyLocation, is not
                // stored as the last point and the favorite button is not updated.
                sendLocationToService(latLng);
                googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 14.0f));
            }
        }
    }

    @Override
    public void onBackPressed() {
        AppLog.logInfo("onBackPressed ");
        // An open drawer absorbs the back press.
        if (drawerLayout != null && drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
            return;
        }

        // Unless never_rate is set, every third back press shows the exit rate dialog instead of
        // leaving. Example: 0 stores 1 and exits, 1 stores 2 and exits, 2 resets to 0 and shows
        // the dialog, whose dismissal finishes the activity.
        boolean never = SharedPrefs.getBoolean(this, "never_rate", false);
        int rateDialogCountdown = SharedPrefs.getInt(this, "rate_dialog_countdown", 0);

        AppLog.logInfo("never " + never);
        AppLog.logInfo("rateDialogCountdown " + rateDialogCountdown);
        if (!never) {
            if (rateDialogCountdown == 2) {
                SharedPrefs.putInt(this, "rate_dialog_countdown", 0);

                // The dismiss listener is attached once, when the dialog is first created, so
                // every later dismissal also finishes.
                if (exitRateDialog == null) {
                    exitRateDialog = new RateDialog(this);
                    exitRateDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                            finish();
                        }
                    });
                }
                exitRateDialog.showNeverButton();

                if (!exitRateDialog.isShowing()) {
                    exitRateDialog.show();
                }

                // The super call is skipped, so the activity stays until the dialog is dismissed.
                return;
            } else {
                rateDialogCountdown++;
                SharedPrefs.putInt(this, "rate_dialog_countdown", rateDialogCountdown);
            }
        }

        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fab:
                // With no messenger, a press starts mocking, behind an ad when the shared counter
                // allows one.
                if (serviceMessenger == null) {//start
                    int adCount = SharedPrefs.getInt(this, "admob_cd", 0);

                    if (adCount >= 2 && interstitialAd.isLoaded()) {
                        interstitialAd.show();
                        SharedPrefs.putInt(this, "admob_cd", 0);
                        pendingAction = actionStart;
                    } else {
                        SharedPrefs.putInt(this, "admob_cd", adCount + 1);
                        startMocking();
                    }
                } else {//stop
                    // Message code 1 goes to the service; if sending fails the service is stopped
                    // directly, and the icon returns to play either way.
                    Message msg = Message.obtain(null, 1, 0, 0);
                    try {
                        serviceMessenger.send(msg);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                        stopService(serviceIntent);
                        AppLog.logInfo("RemoteException " + e.getMessage());
                    }
                    playPauseButton.setImageResource(R.drawable.ic_play_arrow_white_24dp);
                }
                break;
            case R.id.favorite:
                // A press with no marker does nothing.
                if (marker != null) {
                    // Set before the button is hidden, so applyLocation and refreshFavoriteButton
                    // keep it hidden until onPostExecute clears the flag.
                    favoriteInProgress = true;
                    final double latitude = marker.getPosition().latitude;
                    final double longitude = marker.getPosition().longitude;
                    favoriteButton.setVisibility(View.GONE);

                    new AsyncTask<Void, Void, Void>() {
                        @Override
                        protected Void doInBackground(Void... voids) {
                            Geocoder geocoder = new Geocoder(MainActivity.this, Locale
                                    .getDefault());
                            try {
                                List<Address> results = geocoder.getFromLocation(latitude,
                                        longitude, 1);
                                String addressLine = "unknown", locality = "unknown", countryName = "unknown";

                                if (results != null && results.size() > 0) {
                                    addressLine = results.get(0).getAddressLine(0);
                                    locality = results.get(0).getLocality();
                                    countryName = results.get(0).getCountryName();
                                }
                                FavoriteItem item = new FavoriteItem();
                                item.itemId = String.valueOf(System.currentTimeMillis());
                                item.latitude = latitude;
                                item.longitude = longitude;
                                item.name = addressLine;

                                if (!TextUtils.isEmpty(locality))
                                    item.name = item.name + ", " + locality;

                                if (!TextUtils.isEmpty(countryName))
                                    item.name = item.name + ", " + countryName;

                                item.time = System.currentTimeMillis();
                                item.type = 1;
                                FavoritesDao favoritesDao = FavoritesDao.getInstance();
                                favoritesDao.saveItem(MainActivity.this, item);

                                if (savedLocations != null) {
                                    // The new favorite is added to the list read by the 200 m
                                    // check, so the same spot no longer shows the button.
                                    savedLocations.add(item);
                                }
                            } catch (Exception e) {
                                // On failure a toast runs on the UI thread and the button
                                // reappears so the user can retry.
                                e.printStackTrace();
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            Toast.makeText(MainActivity.this, getString(R.string.favorite_coordinate_fail),
                                                    Toast.LENGTH_LONG).show();
                                            favoriteButton.setVisibility(View.VISIBLE);
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }
                                    }
                                });
                            }
                            return null;
                        }

                        @Override
                        protected void onPostExecute(Void aVoid) {
                            super.onPostExecute(aVoid);
                            // Runs after both success and failure, since the catch sits inside
                            // doInBackground.
                            favoriteInProgress = false;
                        }
                    }.execute();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.drawer_main_layout);

        // A package name passed in the extra opens NewAppDialog after a 300 ms delay.
        if (getIntent() != null) {
            final String newAppPackage = getIntent().getStringExtra("extra_new_app_package");
            if (!TextUtils.isEmpty(newAppPackage)) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        new NewAppDialog(MainActivity.this, newAppPackage).show();
                    }
                }, 300);
            }
        }

        //init admob
        MobileAds.initialize(getApplicationContext(), getString(R.string
                .admob_app_id));

        // The banner loads once here; the interstitial is created next, and its listener carries
        // out deferred actions.
        AdView adView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        adView.loadAd(adRequest);

        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.admob_interstitial));
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // The next interstitial is requested before the deferred action runs, so the
                // following counted action can show it.
                requestAd();

                // Runs the action whose ad just closed, the step that onClick and
                // onNavigationItemSelected skipped.
                switch (pendingAction) {
                    case actionStart:
                        startMocking();
                        break;
                    case actionFavorite:
                        openFavorites();
                        break;
                    case actionHistory:
                        openHistory();
                        break;
                    case actionSettings:
                        startActivity(new Intent(MainActivity.this, SettingActivity.class));
                        break;
                }
            }
        });

        requestAd();
        mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        favoriteInProgress = false;
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        View headerView = navigationView.getHeaderView(0);

        TextView tvVersion = (TextView) headerView.findViewById(R.id.tvVersion);
        // The header shows the installed version name, or the unknown text if the package lookup
        // fails.
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            tvVersion.setText(getString(R.string.version_sbody, packageInfo.versionName));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            tvVersion.setText(getString(R.string.unknown));
        }

        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.empty,
                R.string.empty);
        drawerLayout.addDrawerListener(toggle);
        drawerLayout.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
        toggle.syncState();

        playPauseButton = (FloatingActionButton) findViewById(R.id.fab);
        favoriteButton = (FloatingActionButton) findViewById(R.id.favorite);
        favoriteButton.setOnClickListener(this);
        playPauseButton.setOnClickListener(this);

        // Must exist before onStart, which binds with it right after onCreate.
        serviceIntent = new Intent(this, FakeGpsService.class);
        // Same condition as startMocking, so the guide shows at launch when mocking could not
        // start.
        if (!(isMockLocationEnabled() || (AppUtils.hasRootPermission(this) && Build.VERSION
                .SDK_INT < Build.VERSION_CODES.M))) {
            showDeveloperOptionsGuide();
        }

        mapFragment.getMapAsync(this);
        // Starts loading favorites before the map is ready; with no marker yet, the result only
        // fills savedLocations.
        refreshFavoriteButton();

        // From Android M, the overlay settings screen opens at each launch until the permission is
        // granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this)) {
            //require permission
            Intent myIntent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse(
                    "package:" + getPackageName()));
            startActivity(myIntent);
        }

        // Only the location permissions not yet granted are requested, under request code 12,
        // which onRequestPermissionsResult checks.
        List<String> permissions = new ArrayList<>();

        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }

        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        }

        if (!permissions.isEmpty()) {
            //request permission
            ActivityCompat.requestPermissions(this, permissions.toArray(new String[permissions
                    .size()]), 12);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        MenuItem searchMenu = menu.findItem(R.id.action_search);
        SearchView searchView = (SearchView) searchMenu.getActionView();
        // Connects the search view to this activity's searchable configuration.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(final String query) {
                // An empty query returns false and starts no lookup.
                if (TextUtils.isEmpty(query))
                    return false;

                new AsyncTask<Void, Void, List<Address>>() {
                    @Override
                    protected List<Address> doInBackground(Void... voids) {
                        try {
                            Geocoder geocoder = new Geocoder(MainActivity.this);
                            // Up to 100 matches for the typed name; an IOException returns null,
                            // which showSearchResults shows as the empty view.
                            return geocoder.getFromLocationName(query, 100);
                        } catch (IOException e) {
                            e.printStackTrace();
                            return null;
                        }
                    }

                    @Override
                    protected void onPostExecute(List<Address> addresses) {
                        super.onPostExecute(addresses);
                        // Closes the non-cancelable spinner from onPreExecute before showing
                        // results, so it cannot stay on screen.
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        try {
                            showSearchResults(addresses);
                        } catch (Exception e) {
                            AppLog.logDebug("Exception " + e.getMessage());
                            e.printStackTrace();
                        }
                    }

                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                        progressDialog = new Dialog(MainActivity.this);
                        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        progressDialog.setCancelable(false);
                        progressDialog.setContentView(R.layout.progress_dialog);
                        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable
                                (Color.TRANSPARENT));
                        progressDialog.show();
                    }
                }.execute();
                // Returning false lets the search view also run its default submit handling.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                return false;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_input) {
            // A dialog is built only when none is showing; otherwise the call falls through to the
            // super class.
            if (inputDialog == null || !inputDialog.isShowing()) {
                inputDialog = new Dialog(MainActivity.this, R.style.Theme_Dialog);
                inputDialog.setContentView(R.layout.dialog_input_location);
                final EditText latEdit = (EditText) inputDialog.findViewById(R.id.edtLat);
                final EditText lngEdit = (EditText) inputDialog.findViewById(R.id.edtLng);
                TextView ok = (TextView) inputDialog.findViewById(R.id.tvOk);
                TextView cancel = (TextView) inputDialog.findViewById(R.id.tvCancel);
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        inputDialog.dismiss();
                    }
                });
                ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String lat = latEdit.getText().toString();
                        String lng = lngEdit.getText().toString();

                        // Both fields must be non-empty numbers. Otherwise a toast is shown and
                        // the dialog stays open.
                        if (!TextUtils.isEmpty(lat) && !TextUtils.isEmpty(lng)) {
                            LatLng latLng;
                            try {
                                // LatLng clamps latitude to between -90 and 90 and wraps
                                // longitude, so a typed longitude of 190 becomes -170.
                                latLng = new LatLng(Double.parseDouble(lat), Double
                                        .parseDouble(lng));
                            } catch (NumberFormatException e) {
                                Toast.makeText(MainActivity.this, getString(R.string
                                        .please_input_latitude_and_longitude), Toast.LENGTH_LONG)
                                        .show();
                                return;
                            }
                            // Treated like a map tap, then the camera moves to zoom 14 when the
                            // map exists.
                            applyLocation(latLng);

                            if (googleMap != null)
                                googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 14.0f));
                        } else {
                            Toast.makeText(MainActivity.this, getString(R.string
                                    .please_input_latitude_and_longitude), Toast.LENGTH_LONG)
                                    .show();
                            return;
                        }
                        inputDialog.dismiss();
                    }
                });
                inputDialog.show();

                return true;
            }
        } else if (id == R.id.action_search) {
            // The search menu item is handled by its action view, so the tap is consumed here.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // If the map is not ready yet, onMapReady runs the same permission check itself.
        if (requestCode == 12 && googleMap != null) {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission
                    .ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                    || ActivityCompat.checkSelfPermission(this, Manifest.permission
                    .ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                googleMap.setMyLocationEnabled(true);
            }

        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Flag 0 only attaches to a service that is already running; the matching unbind and
        // unregister run in onStop.
        bindService(serviceIntent, serviceConnection, 0);
        // Receives the positions the service broadcasts while the activity is visible.
        registerReceiver(locationReceiver, new IntentFilter("com.dravatro.fakegpsfree.broadcast.fakegpsservice.location"));
    }

    @Override
    protected void onStop() {
        super.onStop();
        unbindService(serviceConnection);
        unregisterReceiver(locationReceiver);
    }

    private BroadcastReceiver locationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null)
                return;
            // NaN defaults tell a missing extra apart from a real 0 coordinate; both extras must
            // be present to move the marker.
            double latitude = intent.getDoubleExtra("latitude", Double.NaN);
            double longitude = intent.getDoubleExtra("longitude", Double.NaN);

            if (!Double.isNaN(latitude) && !Double.isNaN(longitude)) {
                setMockLocation(latitude, longitude);
            }
        }
    };
}
