/*
 * Full-screen alert that starts playing diffsound.WAV from the app's assets as soon as it is
 * created, and closes when the view mView is tapped or a volume key is pressed. Tapping stops the
 * sound first, and onDestroy releases the player, so the sound ends whichever way the activity
 * closes. The player is created in onCreate, and onClick, onDestroy and playSound all use it
 * afterwards.
 */
package yzm.Ringwhl2cjrh;

import android.app.Activity;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;

import java.io.IOException;

public class AlarmAlert extends Activity implements View.OnClickListener {
	View clickView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
			Log.i("EX06_10", "@AlarmAlert onCreate");
			super.onCreate(savedInstanceState);	
			this.requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.timeset);
			// The field starts as null on each new instance, so a player is created and the sound
			// started on every creation of this activity.
			if(mediaPlayer == null)
			{
				mediaPlayer = new MediaPlayer();
				playSound("diffsound.WAV");
			}
			clickView = findViewById(R.id.mView);
			clickView.setOnClickListener(this);
			clickView.setFocusable(true);
	}
	@Override
	protected void onDestroy() {
			super.onDestroy();
			
			// stop() is only called while playing, because stop() on an idle player throws
			// IllegalStateException.
			if(mediaPlayer.isPlaying())
			{
				mediaPlayer.stop();
			}
			mediaPlayer.release();
			
	}
	private MediaPlayer mediaPlayer = null;
	/**
	 * Reads the asset by its offset and length inside the packaged file, resets the shared player
	 * and prepares it synchronously before starting. Errors are only printed, so a missing file
	 * leaves the screen silent. The descriptor can be closed in finally because the player does
	 * not need it after setDataSource returns.
	 */
	private void playSound(String filename) {  
        // This is the sound file we'll play.
       AssetFileDescriptor fileDescriptor = null;
       try {
            fileDescriptor = getAssets().openFd(filename);
           mediaPlayer.reset();  //重置为初始状态
           mediaPlayer.setDataSource(fileDescriptor.getFileDescriptor(), fileDescriptor
                    .getStartOffset(), fileDescriptor.getLength());  //设置数据源
            mediaPlayer.prepare();  //准备
            mediaPlayer.start();
        } catch (IOException e) {
			e.printStackTrace();
       } catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} finally {
			try { if (fileDescriptor != null) fileDescriptor.close(); } catch (IOException e) { e.printStackTrace(); }
		}          
       
   }
	
	 @Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			// Back and Home only print a message and fall through to the default handling, Menu is
			// not handled, and either volume key closes the alert and consumes the key.
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				System.out.println("BACK has been pressed yet ...");
			} else if (keyCode == KeyEvent.KEYCODE_MENU) {
				return false;
			} else if (keyCode == KeyEvent.KEYCODE_HOME) {
				System.out.println("HOME has been pressed yet ...");
			} else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
					System.out.println("VOLUME_UP has been pressed yet ...");
					this.finish();
				return true;
			} else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
				System.out.println("VOLUME_DOWN has been pressed yet ...");
				this.finish();
				return true;
			}
			return super.onKeyDown(keyCode, event);
		}
		@Override
		public void onClick(View v) {
			
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
			}
			finish();
		}
		
}
