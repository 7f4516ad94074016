/*
 * An empty Activity subclass that adds no fields or behaviour to Activity.
 */
package net.evnotec.countdown.activity;

import android.app.Activity;

public class BaseActivity extends Activity {

}
