/*
 * Common base for the app's screens; its body adds nothing to Activity.
 */
package com.braneza.BeeFramework.activity;

import android.app.Activity;

public class BaseActivity extends Activity {
}
