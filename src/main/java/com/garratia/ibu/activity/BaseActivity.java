package com.garratia.ibu.activity;

import android.app.Activity;

/**
 * Common parent of the app's screens: plain Activity behaviour.
 */
public class BaseActivity extends Activity {
}
