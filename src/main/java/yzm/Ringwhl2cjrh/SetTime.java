/*
 * Preference screen that shows the timeset layout. It implements the time-picker and dialog-button
 * callbacks, but their bodies here do nothing with the time or the button pressed.
 */
package yzm.Ringwhl2cjrh;

import android.content.DialogInterface;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.widget.TimePicker;

public class SetTime extends PreferenceActivity implements DialogInterface.OnClickListener,TimePicker.OnTimeChangedListener{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.timeset);
    }
    @Override
	public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
        //add somethings for your need!
    }
	@Override
	public void onClick(DialogInterface dialog, int which) {
        //when cancle or ok button is clicked!	
    }
}
