package net.evnotec.countdown.activity;

import android.app.Activity;

/**
 * Adds nothing to Activity, so subclasses behave like a plain Activity.
 */
public class BaseActivity extends Activity {

}
