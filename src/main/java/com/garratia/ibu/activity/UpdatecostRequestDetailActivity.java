/*
 * Declares an activity that adds no fields, methods or behaviour.
 */
package com.garratia.ibu.activity;

import android.app.Activity;

public class UpdatecostRequestDetailActivity extends Activity {
}
