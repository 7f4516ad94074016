/*
 * Broadcast receiver that logs each broadcast it receives and, when the intent has extras, reads
 * the text extra TTS_TEXT and the two flags TTS_CANNOTSTOP and TTS_NEEDRTN. A missing flag reads
 * as false.
 */
package yzm.Ringwhl2cjrh;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;

public class MyAlarmBroadCast extends BroadcastReceiver {
	private MediaPlayer mediaPlayer = null;
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.i("通知","收到了广播");
		 Bundle extras = intent.getExtras(); 
		 if (extras != null) {
			 
			 String msg = extras.getString("TTS_TEXT"); 
			 Boolean cannotStop=extras.getBoolean("TTS_CANNOTSTOP"); 
			 Boolean needrtn =extras.getBoolean("TTS_NEEDRTN"); 
			 
		 }
		
	}

	
}
