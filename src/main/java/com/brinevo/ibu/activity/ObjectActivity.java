package com.brinevo.ibu.activity;

import android.app.Activity;

/**
 * Common parent of the attendance-location and advanced-select screens: plain Activity behaviour.
 */
public class ObjectActivity extends Activity {
}
