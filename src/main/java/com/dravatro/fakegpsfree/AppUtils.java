package com.dravatro.fakegpsfree;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AppUtils {
    /**
     * Haversine great-circle distance in meters on a sphere of radius 6,371 km. For example, one
     * degree of latitude along a meridian is about 111,195 m.
     */
    public static double distanceMeters(double lat1, double lon1, double lat2, double lon2) {
        double earthRadius = 6371000d; //meters
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) +
                Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) *
                        Math.sin(dLon / 2) * Math.sin(dLon / 2);
        double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
        return earthRadius * c;
    }

    public static float dpToPixels(float dp, Context context){
        // Scales by densityDpi/160, so 10 dp at 480 dpi gives 30 px.
        return dp * ((float) context.getResources().getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT);
    }

    /**
     * Returns the earlier setting so the caller can restore it with setMockLocation. Returns 1
     * without touching anything on M and above, and 1 when the read fails.
     */
    public static int enableMockLocation(Context context) {
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            return 1;
        }
        int result = 1;
        try {
            result = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION);
            // Writing this secure setting needs system-level permission, so the exception path
            // covers normal installs.
            Settings.Secure.putInt(context.getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION, 1);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    public static String formatDate(Context context, Date date, String pattern) {
      SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern, Locale.getDefault());
      return simpleDateFormat.format(date);
    }

    public static void setMockLocation(Context context, int value) {
        // On M and above the global mock-location setting is not written.
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            return;
        }
        try {
            Settings.Secure.putInt(context.getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void openMarketPage(Context context, String packageName) {
        boolean isActivity = context instanceof Activity;
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
            // Starting an activity from a non-Activity context needs a new task.
            if (!isActivity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (ActivityNotFoundException anfe) {
            AppLog.logInfo("ActivityNotFoundException " + anfe.getMessage());
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
            if (!isActivity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

  public static void createNotificationChannel(Context context, String id, String name, int importance) {
    // Notification channels exist only from O onward.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O){
      return;
    }

    NotificationChannel channel = new NotificationChannel(id, name, importance);
    NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
    // Creating a channel whose id already exists does not duplicate it.
    notificationManager.createNotificationChannel(channel);
  }

  /**
   * Writes the current value back unchanged, so the setting is left as it was. Success only shows
   * that this process may write secure settings.
   */
  public static boolean hasRootPermission(Context context) {
    try {
      int value = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION);
      Settings.Secure.putInt(context.getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION, value);
      AppLog.logInfo("has root permission");
      return true;
    } catch (Exception e) {
      e.printStackTrace();
      AppLog.logInfo("hasRootPermission " + e.getMessage());
      return false;
    }
  }

  public static Intent getFacebookIntent(Context context) {
    try {
      // getPackageInfo throws when the package is not installed, which selects the web link.
      context.getPackageManager().getPackageInfo("com.facebook.katana", 0);
      return new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/000000000000000"));
    } catch (Exception e) {
      return new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/examplepage"));
    }
  }
}
