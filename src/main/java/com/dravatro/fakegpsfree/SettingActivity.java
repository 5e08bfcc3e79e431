/*
 * Edits the location-faking settings and stores each one in SharedPrefs. Changes are forwarded to
 * FakeGpsService through a Messenger as integer message codes, some carrying a Bundle. onStart
 * binds without flags, so the Messenger exists only while the service is running; until
 * onServiceConnected sets it, changes are only stored. Mode buttons, switches and the loop-time
 * bar take effect at once. Move distance and radius are stored and sent only when Save is chosen
 * from the menu, after which the screen closes. The overlay toggle may pass through the system
 * overlay permission screen and complete in onActivityResult.
 */
package com.dravatro.fakegpsfree;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

public class SettingActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request code for the overlay permission screen. onActivityResult matches on it.
     */
    public static int overlayRequestCode = 1234;
    /**
     * Set on connect and cleared on disconnect. Every send checks it for null, so changes made
     * while unbound are only saved to prefs.
     */
    private Messenger serviceMessenger;
    private RadioButton modeGpsButton;
    private RadioButton modeNetworkButton;
    private RadioButton modeGpsAndNetworkButton;
    private RelativeLayout marchSecurityLayout;
    private RelativeLayout joyStickLayout;
    private RelativeLayout autoWalkLayout;
    private RelativeLayout closeWhenStartLayout;
    private Switch marchSecuritySwitch;
    private Switch joyStickSwitch;
    private Switch autoWalkSwitch;
    private Switch closeWhenStartSwitch;
    private EditText moveDistanceEdit;
    private EditText radiusEdit;
    private TextView loopTimeText;
    private SeekBar loopTimeSeekBar;
    /**
     * The label's original colors, read in onCreate before any greying, so the auto-walk label can
     * be restored after the security mode is turned off.
     */
    private ColorStateList defaultTextColors;
    private TextView autoWalkLabel;
    /**
     * Null until onCreateOptionsMenu runs, which is why the text watcher checks it first.
     */
    private MenuItem saveMenuItem;

    /**
     * Loop time in milliseconds, shared by onCreate, the seek bar listener and the restore action.
     */
    private long loopTime;

    /**
     * Turning the mode on disables the auto-walk row, greys its label, and forces auto_walk to
     * false on the switch and in prefs. Turning it off only re-enables the row and restores the
     * color. In both cases the new state is saved and, if bound, sent as code 12 with the flag in
     * a Bundle.
     */
    private void setFakeSecurityMode(boolean enable) {
        // A disabled row no longer receives clicks, so auto-walk cannot be switched back on while
        // the mode is active.
        autoWalkLayout.setEnabled(!enable);

        if (!enable) {
            autoWalkLabel.setTextColor(defaultTextColors);
        } else {
            autoWalkLabel.setTextColor(getResources().getColor(R.color.colorGrey));

            autoWalkSwitch.setChecked(false);
            SharedPrefs.putBoolean(this, "auto_walk", false);
        }

        marchSecuritySwitch.setChecked(enable);
        SharedPrefs.putBoolean(this, "fake_security_mode", enable);

        if (serviceMessenger != null) {
            Message message = Message.obtain(null, 12, 0, 0);
            try {
                Bundle bundle = new Bundle();
                bundle.putBoolean("fake_security_mode", enable);
                message.setData(bundle);
                serviceMessenger.send(message);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the overlay permission result is handled. If the user returns without granting the
        // permission, the pref and the switch stay off.
        if (requestCode == overlayRequestCode) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (Settings.canDrawOverlays(this)) {
                    // Completes the show branch of the joystick toggle that the permission request
                    // cut short: it saves the pref, sends code 2 and checks the switch.
                    SharedPrefs.putBoolean(this, "show_overlay", true);
                    try {
                        if (serviceMessenger != null) {
                            Message message = Message.obtain(null, 2,
                                    0, 0);
                            try {
                                serviceMessenger.send(message);
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }
                        joyStickSwitch.setChecked(true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The three mode buttons behave as one radio group managed by hand. Each case checks
            // its own button, clears the other two, stores fake_option and sends its code. The
            // mapping is: GPS and network is 0 with code 6, GPS is 1 with code 4, network is 2
            // with code 5.
            case R.id.modeGpsAndNetwork:
                modeGpsButton.setChecked(false);
                modeNetworkButton.setChecked(false);
                modeGpsAndNetworkButton.setChecked(true);
                SharedPrefs.putInt(this, "fake_option", 0);
                if (serviceMessenger != null) {
                    Message message = Message.obtain(null, 6, 0, 0);
                    try {
                        serviceMessenger.send(message);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                        AppLog.logInfo("RemoteException " + e.getMessage());
                    }
                }
            break;
            case R.id.modeGps:
                modeGpsButton.setChecked(true);
                modeNetworkButton.setChecked(false);
                modeGpsAndNetworkButton.setChecked(false);
                SharedPrefs.putInt(this, "fake_option", 1);
                if (serviceMessenger != null) {
                    Message message = Message.obtain(null, 4, 0, 0);
                    try {
                        serviceMessenger.send(message);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            break;
            case R.id.modeNetwork:
                modeGpsButton.setChecked(false);
                modeNetworkButton.setChecked(true);
                modeGpsAndNetworkButton.setChecked(false);
                SharedPrefs.putInt(this, "fake_option", 2);
                if (serviceMessenger != null) {
                    Message message = Message.obtain(null, 5, 0, 0);
                    try {
                        serviceMessenger.send(message);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                        AppLog.logInfo("RemoteException " + e.getMessage());
                    }
                }
            break;
            case R.id.rlMarchSecurity:
                // Turning the mode on requires confirmation in a non-cancelable dialog. Its Enable
                // button calls setFakeSecurityMode(true), and Cancel just closes it. Turning the
                // mode off happens immediately.
                boolean securityModeEnable = SharedPrefs.getBoolean(this,
                        "fake_security_mode", false);
                if (!securityModeEnable) { // Dialog confirm
                    CommonDialogBuilder dialogBuilder = new CommonDialogBuilder(this);
                    dialogBuilder.setCancelable(false);
                    dialogBuilder.setTitle(getString(R.string.enable_march_security_mode));
                    dialogBuilder.setMessage(getString(R.string.enable_march_security_mode_description));
                    dialogBuilder.setLeftButton(getString(R.string.cancel), null);
                    dialogBuilder.setRightButton(getString(R.string.enable), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            setFakeSecurityMode(true);
                        }
                    });
                    dialogBuilder.getDialog().show();
                } else {
                    setFakeSecurityMode(false);
                }
                break;
            case R.id.rlShowJoyStick:
                // The default of true matches onCreate, so with no stored value the switch shows
                // as on and the first tap hides the overlay. msg holds the code for the opposite
                // of the current state: 3 when hiding, 2 when showing.
                boolean show = SharedPrefs.getBoolean(this, "show_overlay", true);
                int msg = show ? 3 : 2;

                if (show) {
                    joyStickSwitch.setChecked(false);
                    SharedPrefs.putBoolean(this, "show_overlay", false);
                } else {
                    // Show overlay
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (!Settings.canDrawOverlays(this)) {
                            // Opens the system overlay page for this package and returns early, so
                            // the switch and the stored pref stay unchanged here.
                            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                    Uri.parse("package:" + getPackageName()));
                            startActivityForResult(intent, overlayRequestCode);
                            return;
                        }
                    }
                    joyStickSwitch.setChecked(true);
                    SharedPrefs.putBoolean(this, "show_overlay", true);
                }

                // Sent after the permission check above, so showing is not sent while the overlay
                // permission is missing; onActivityResult sends it once the permission is granted.
                if (serviceMessenger != null) {
                    Message message = Message.obtain(null, msg, 0, 0);
                    try {
                        serviceMessenger.send(message);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                        AppLog.logInfo("RemoteException " + e.getMessage());
                    }
                }
                break;
            case R.id.rlCloseWhenStart:
                // Stored as a preference only. Nothing is sent to the service for this setting.
                boolean closeWhenStart = SharedPrefs.getBoolean(this, "close_when_start", false);
                closeWhenStartSwitch.setChecked(!closeWhenStart);
                SharedPrefs.putBoolean(this, "close_when_start", !closeWhenStart);
                break;
            case R.id.rlAutoWalk:
                boolean autoWalk = SharedPrefs.getBoolean(this, "auto_walk", false);
                SharedPrefs.putBoolean(this, "auto_walk", !autoWalk);
                autoWalkSwitch.setChecked(!autoWalk);
                // Prefs and switch are already updated, so returning here only skips the message.
                // Code 8 is sent when auto-walk turns on and 9 when it turns off.
                if (serviceMessenger == null) return;
                Message message = Message.obtain(null, !autoWalk ?
                        8 : 9, 0, 0);
                try {
                    serviceMessenger.send(message);
                } catch (RemoteException e) {
                        e.printStackTrace();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        modeGpsButton = (RadioButton) findViewById(R.id.modeGps);
        modeNetworkButton = (RadioButton) findViewById(R.id.modeNetwork);
        modeGpsAndNetworkButton = (RadioButton) findViewById(R.id.modeGpsAndNetwork);

        marchSecurityLayout = (RelativeLayout) findViewById(R.id.rlMarchSecurity);
        joyStickLayout = (RelativeLayout) findViewById(R.id.rlShowJoyStick);
        autoWalkLayout = (RelativeLayout) findViewById(R.id.rlAutoWalk);
        closeWhenStartLayout = (RelativeLayout) findViewById(R.id.rlCloseWhenStart);

        marchSecuritySwitch = (Switch) findViewById(R.id.swMarchSecurity);
        joyStickSwitch = (Switch) findViewById(R.id.swShowJoystick);
        autoWalkSwitch = (Switch) findViewById(R.id.swAutoWalk);
        autoWalkLabel = (TextView) findViewById(R.id.tvAutoWalk);
        closeWhenStartSwitch = (Switch) findViewById(R.id.swCloseWhenStart);

        moveDistanceEdit = (EditText) findViewById(R.id.edtMoveDistance);
        radiusEdit = (EditText) findViewById(R.id.edtRadius);

        loopTimeText = (TextView) findViewById(R.id.tvLoopTime);
        loopTimeSeekBar = (SeekBar) findViewById(R.id.seekBar);

        modeGpsButton.setOnClickListener(this);
        modeNetworkButton.setOnClickListener(this);
        modeGpsAndNetworkButton.setOnClickListener(this);

        marchSecurityLayout.setOnClickListener(this);
        closeWhenStartLayout.setOnClickListener(this);
        autoWalkLayout.setOnClickListener(this);
        joyStickLayout.setOnClickListener(this);

        // setChecked on these switches does not invoke the row click listeners, so restoring state
        // from prefs sends nothing to the service.
        boolean overlayMode = SharedPrefs.getBoolean(this, "show_overlay", true);
        joyStickSwitch.setChecked(overlayMode);

        boolean closeWhenStart = SharedPrefs.getBoolean(this,
                                    "close_when_start", false);
        closeWhenStartSwitch.setChecked(closeWhenStart);

        defaultTextColors = autoWalkLabel.getTextColors();

        boolean securityMode = SharedPrefs.getBoolean(this,
                "fake_security_mode", false);

        marchSecuritySwitch.setChecked(securityMode);
        if (securityMode) {
            autoWalkLayout.setEnabled(false);
            autoWalkLabel.setTextColor(getResources().getColor(R.color.colorGrey));
        } else {
            autoWalkLayout.setEnabled(true);
            autoWalkLabel.setTextColor(defaultTextColors);
        }

        modeGpsButton.setChecked(false);
        modeNetworkButton.setChecked(false);
        modeGpsAndNetworkButton.setChecked(false);
        int type = SharedPrefs.getInt(this, "fake_option", 1);
        RadioButton checkButton;
        switch (type) {
            // Any stored value other than 1 or 2 falls through default into case 0 and checks the
            // GPS-and-network button. The pref default of 1 checks GPS.
            default:
            case 0 :
                checkButton = modeGpsAndNetworkButton;
            break;
            case 1 :
                checkButton = modeGpsButton;
            break;
            case 2 :
                checkButton = modeNetworkButton;
            break;
        }

        checkButton.setChecked(true);

        boolean auto = SharedPrefs.getBoolean(this,
                "auto_walk", false);
        autoWalkSwitch.setChecked(auto);

        int m = SharedPrefs.getInt(this, "move_distance", 15);
        int r = SharedPrefs.getInt(this, "radius", 100);

        moveDistanceEdit.setText(String.valueOf(m));
        radiusEdit.setText(String.valueOf(r));

        loopTime = SharedPrefs.getLong(this, "loop_time", 500L);
        // Maps 50 to 1000 ms onto progress 0 to 100 with integer division: the default 500 gives
        // 45000 / 950 = 47. The listener is attached after this setProgress, so restoring the bar
        // saves and sends nothing.
        int p = (int)((loopTime - 50) * 100 / 950);
        loopTimeSeekBar.setProgress(p);
        loopTimeText.setText(getString(R.string.sbody_ms, String.valueOf(loopTime)));

        loopTimeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean fromUser) {
                if (fromUser) {
                    // The inverse mapping gives 50 ms for progress 0 and 1000 ms for 100. Progress
                    // 47 gives 44650 / 100 + 50 = 496, so a stored value can shift slightly once
                    // the user moves the bar. When fromUser is false, loopTime keeps its current
                    // value and is just saved and sent again.
                    loopTime = i * 950 / 100 + 50;
                }

                loopTimeText.setText(getString(R.string.sbody_ms, String.valueOf(loopTime)));
                // Saved and sent as code 11 on every progress change, including changes made in
                // code, such as by the restore action.
                SharedPrefs.putLong(SettingActivity.this, "loop_time", loopTime);

                if (serviceMessenger != null) {
                    Message message = Message.obtain(null, 11,
                            0, 0);
                    try {
                        Bundle bundle = new Bundle();
                        bundle.putLong("loop_time", loopTime);
                        message.setData(bundle);
                        serviceMessenger.send(message);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                        AppLog.logInfo("RemoteException " + e.getMessage());
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Any edit in the two number fields reveals Save. Their initial values are set
                // before this watcher is attached, so opening the screen leaves Save hidden.
                if (saveMenuItem != null) {
                    saveMenuItem.setVisible(true);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        };
        moveDistanceEdit.addTextChangedListener(textWatcher);
        radiusEdit.addTextChangedListener(textWatcher);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.settings_menu, menu);
        saveMenuItem = menu.findItem(R.id.actionSave);
        saveMenuItem.setVisible(false);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.actionSave :
                String moveDistanceText = moveDistanceEdit.getText().toString();
                String radiusText = radiusEdit.getText().toString();

                // Both fields must be non-empty. A value that does not parse as an int shows a
                // toast and keeps the screen open.
                if (!TextUtils.isEmpty(moveDistanceText) && !TextUtils.isEmpty(radiusText)) {
                    try {
                        SharedPrefs.putInt(SettingActivity.this, "move_distance", Integer.parseInt(moveDistanceText));
                        SharedPrefs.putInt(SettingActivity.this, "radius", Integer.parseInt(radiusText));
                    } catch (NumberFormatException nfe) {
                        nfe.printStackTrace();
                        Toast.makeText(this, getString(R.string.invalid_number), Toast.LENGTH_SHORT).show();
                        return true;
                    }

                    // Radius and move distance are parsed again for the Bundle sent as code 10.
                    // The screen then closes whether or not a service was bound.
                    if (serviceMessenger != null) {
                        Message message = Message.obtain(null, 10,
                                0, 0);
                        try {
                            Bundle bundle = new Bundle();
                            bundle.putInt("radius",Integer.parseInt(radiusText));
                            bundle.putInt("move_distance", Integer.parseInt(moveDistanceText));
                            message.setData(bundle);
                            serviceMessenger.send(message);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                    finish();
                } else {
                    Toast.makeText(this, getString(R.string.please_input_all_field_required),
                            Toast.LENGTH_LONG).show();
                }
                return true;
            case R.id.actionRestore :
                // Restores defaults on screen only, without writing the two fields to prefs. Their
                // setText calls go through the watcher and reveal Save. loopTime is set to 500
                // before setProgress, so if progress changes to 47 the listener sees fromUser
                // false and saves and sends 500.
                moveDistanceEdit.setText(String.valueOf(15));
                radiusEdit.setText(String.valueOf(100));
                loopTime = 500;
                int p = (int)((loopTime - 50) * 100 / 950);
                loopTimeSeekBar.setProgress(p);
                loopTimeText.setText(getString(R.string.sbody_ms, String.valueOf(loopTime)));
                return true;
            case android.R.id.home :
                // Calls finish, then falls through to the superclass handler because no return
                // follows.
                finish();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Flag 0 means this bind does not create the service. onServiceConnected fires only once
        // the service is running.
        bindService(new Intent(this, FakeGpsService.class), serviceConnection, 0);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pairs with the bind in onStart, so the Messenger is dropped whenever the activity stops.
        unbindService(serviceConnection);
    }

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            serviceMessenger = new Messenger(iBinder);
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            serviceMessenger = null;
        }
    };
}
