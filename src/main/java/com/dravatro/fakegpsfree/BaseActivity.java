package com.dravatro.fakegpsfree;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Common base of the app's screens; they use its support action bar and fragment manager.
 */
public class BaseActivity extends AppCompatActivity {
}
