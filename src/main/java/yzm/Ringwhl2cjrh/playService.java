/*
 * Started service that plays diffalarm.wav from the assets and speaks 120分钟 each time it is
 * started. It reuses one MediaPlayer across starts. When destroyed, it releases the player and
 * shuts down the shared TtsHelper engine, which also stops speech asked for by the countdown
 * screen. It does not support binding.
 */
package yzm.Ringwhl2cjrh;

import android.app.Service;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.util.Log;

import java.io.IOException;

public class playService extends Service {
	private MediaPlayer mediaPlayer = null;
	
	 

    @Override
    public IBinder onBind(Intent intent) {
    	Log.i("playService", "onBind方法");
        // A null binder means clients cannot bind, so the service is used only through start
        // requests.
        return null;   //如果不提供绑定Service的功能，直接返回null。
    }
    
    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        Log.i("playService", "onStart方法");
        // The player is made on the first start only. Later starts reset and reuse it through
        // playSound.
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
        }
        // Playing and speaking both begin without waiting. Speech may come only after the engine
        // has started, while the sound begins at once.
        playSound("diffalarm.wav");     
    	TtsHelper.speak(this,"120分钟");
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        // A later start builds a new service, whose start command makes a new player and whose
        // first speech builds a new engine.
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        TtsHelper.shutdown();
    }
    
    /**
     * Resets the player, sets the asset as its source by offset and length, prepares it
     * synchronously and starts it. Failures are printed and leave the service silent, and the
     * asset descriptor is closed in every case.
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
}
