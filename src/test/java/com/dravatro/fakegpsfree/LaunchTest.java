/*
 * Launches MainActivity as the launcher would. It checks the toolbar icon, the map fragment and
 * the drawer header, then draws the decor view into a PNG. It also checks the start-up requests:
 * location permissions, overlay settings, and the guide dialog that appears when the mock-location
 * app op is errored. The service is declared unbindable, so the screen starts without a live
 * service.
 */
package com.dravatro.fakegpsfree;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app as the launcher does (the README's start command) and writes the first screen to
 * target/main-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchTest {
    @Test
    public void launchOpensMainScreenAndGuidesWhenMockLocationsAreRefused() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Makes binding to FakeGpsService fail, so the activity cannot connect to a running
        // service.
        shadowOf(app).declareComponentUnbindable(new ComponentName(app, FakeGpsService.class));
        // An errored mock-location app op is what makes the activity show its guide dialog.
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_MOCK_LOCATION,
                Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idling runs the work the activity posted at start, such as the map callback and the
        // dialogs checked below.
        shadowOf(Looper.getMainLooper()).idle();

        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertNotNull(toolbar.getNavigationIcon());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.map) instanceof SupportMapFragment);
        NavigationView nav = activity.findViewById(R.id.nav_view);
        // The drawer header's version text is read from the first header view.
        assertEquals("version 1.0", ((TextView) nav.getHeaderView(0).findViewById(R.id.tvVersion)).getText().toString());

        View root = activity.getWindow().getDecorView();
        // The bitmap takes the laid-out decor view's size; native graphics mode draws real pixels.
        // The target folder must already exist, or FileOutputStream throws.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(new File("target", "main-screen.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        ShadowActivity shadow = shadowOf(activity);
        // Fine and coarse location are requested together, in that order.
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION}, shadow.getLastRequestedPermission().requestedPermissions);
        // The first started activity is skipped; the second one opens the overlay-permission
        // settings.
        shadow.getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadow.getNextStartedActivity().getAction());

        Dialog guide = ShadowDialog.getLatestDialog();
        assertTrue(guide.isShowing());
        // Tapping the open-settings link launches development settings and dismisses the guide.
        guide.findViewById(R.id.tvOpenSettings).performClick();
        assertEquals("android.settings.APPLICATION_DEVELOPMENT_SETTINGS", shadow.getNextStartedActivity().getAction());
        assertTrue(!guide.isShowing());
    }
}
