package com.dravatro.fakegpsfree;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class FakeGpsReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        if ("com.dravatro.fakegpsfree.broadcast.fakegpsservice.location".equals(intent.getAction())) {
            // NaN as the default tells a missing extra apart from a real 0.0 coordinate. Nothing
            // is stored unless both extras are present.
            double latitude = intent.getDoubleExtra("latitude", Double.NaN);
            double longitude = intent.getDoubleExtra("longitude", Double.NaN);
            if (!Double.isNaN(latitude) && !Double.isNaN(longitude)) {
                SharedPrefs.putString(context, "latitude", String.valueOf(latitude));
                SharedPrefs.putString(context, "longitude", String.valueOf(longitude));
            }
        } else if ("com.dravatro.fakegpsfree.broadcast.fakegpsservice.param.joystick".equals(intent.getAction())) {
            // Missing extras default to 0 and are still stored, which recentres the joystick.
            int paramX = intent.getIntExtra("param_x", 0);
            int paramY = intent.getIntExtra("param_y", 0);
            AppLog.logInfo("onStartCommandBR_FAKE_GPS_SERVICE_PARAM_JOYSTICK " + paramX + " " + paramY);
            SharedPrefs.putInt(context, "param_x", paramX);
            SharedPrefs.putInt(context, "param_y", paramY);
        }
    }
}
