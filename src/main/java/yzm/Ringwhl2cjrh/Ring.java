/*
 * Countdown screen: six buttons start a countdown of 15, 30, 45, 60, 90 or 120 minutes, and a
 * seventh stops it. startCountdown replaces any running Timer and TimerTask, records the start
 * time and ticks once a second. Each tick moves to the UI thread, works out the remaining seconds
 * from the clock, updates the label, and plays a sound or speaks through TtsHelper at set points.
 * One MediaPlayer made in onCreate plays every sound and is reset each time, so a new sound cuts
 * off the last one. The Back key shows the home screen instead of closing the screen.
 */
package yzm.Ringwhl2cjrh;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

public class Ring extends Activity{
    /**
     * Set on each tick to totalSeconds minus elapsedSeconds. It goes to zero or below once the
     * countdown ends.
     */
    int remainingSeconds = 0;
    int totalSeconds = 0;
    private MediaPlayer mediaPlayer = null;
    
	/**
	 * Holds the elapsed milliseconds for a moment on each tick, and whole seconds after the
	 * division.
	 */
	int elapsedSeconds = 0;
    Timer timer;
    TimerTask timerTask;
    Calendar calendar = Calendar.getInstance();
    TextView timeCountView;
    AlarmManager alarmManager;
    Button button15;
    Button button30;
    Button button45;
    Button button60;
    Button button90;
    Button button120;
    Button cancelButton;
    PendingIntent pendingIntent; 
    /**
     * Clock time in milliseconds, set just before the task is scheduled. Every tick measures from
     * it.
     */
    long startTime;       
    Context context;

    @Override
    public void onCreate(Bundle savedInstanceState) {
          super.onCreate(savedInstanceState);
          this.requestWindowFeature(Window.FEATURE_NO_TITLE);     //无标题 
          //保持屏幕常亮
          getWindow().setFlags( WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

          setContentView(R.layout.main);
          // Kept so the anonymous listeners and the timer code can pass this activity to
          // TtsHelper.
          context=this;
          timeCountView = (TextView)findViewById(R.id.TimeCount);
          button15 = (Button)this.findViewById(R.id.mButton1);  
	      button15.setOnClickListener(new View.OnClickListener()  
	      {  
	          @Override  
	          public void onClick(View v)  
	          {  
	        	 startCountdown(15);           
	        	 // TtsHelper keeps the engine built from whichever context it receives first, until it is shut down.
	        	 TtsHelper.speak(context,"服务已启动");
	          }  
	      }); 
	      button30 = (Button)this.findViewById(R.id.mButton2);  
	      button30.setOnClickListener(new View.OnClickListener()  
	      {  
	          @Override  
	          public void onClick(View v)  
	          {  
	        	 startCountdown(30);            	                          
	          }  
	      }); 
	      button45 = (Button)this.findViewById(R.id.mButton3);  
	      button45.setOnClickListener(new View.OnClickListener()  
	      {  
	          @Override  
	          public void onClick(View v)  
	          {  
	            startCountdown(45);           
	          }  
	      }); 
	      button60 = (Button)this.findViewById(R.id.mButton4);  
	      button60.setOnClickListener(new View.OnClickListener()  
	      {  
	          @Override  
	          public void onClick(View v)  
	          {  
	        	 startCountdown(60);           
	          }  
	      });
	      button90 = (Button)this.findViewById(R.id.mButton5);  
	      button90.setOnClickListener(new View.OnClickListener()  
	      {  
	          @Override  
	          public void onClick(View v)  
	          {  
	        	 startCountdown(90);            	                          
	          }  
	      });
	      button120 = (Button)this.findViewById(R.id.mButton6);  
	      button120.setOnClickListener(new View.OnClickListener()  
	      {  
	          @Override  
	          public void onClick(View v)  
	          {  
	        	 startCountdown(120);            	                          
	          }  
	      }); 
	      cancelButton = (Button)this.findViewById(R.id.mButton7);  
	      cancelButton.setOnClickListener(new View.OnClickListener()  
	      {  
	          @Override  
	          public void onClick(View v)  
	          {  
	           // Timer.cancel drops every scheduled run. The fields keep the cancelled objects
	           // until startCountdown replaces them.
	           if (timer != null) {	            
	              timer.cancel();            
	           }
	           if (timerTask != null) {	            
	   	              timerTask.cancel();            
	   	       }
	          
	           if (alarmManager != null) {	            
	   	              alarmManager.cancel(pendingIntent);            
	   	       }
	           if (timeCountView != null) {	            
	   	              timeCountView.setText("倒计时已关闭");          
	   	       }
	         
	           TtsHelper.speak(context,"倒计时已关闭");       	                          
	          }  
	      }); 
	      // Created last. playSound, onPause and onDestroy all expect this player to exist.
	      mediaPlayer = new MediaPlayer();     
      }
	
	/**
	 * Minutes become seconds, for example 30 gives 1800.
	 */
	public void startCountdown(int minutes){
		totalSeconds= minutes*60;
        Toast.makeText(Ring.this, minutes+"分钟后闹铃开启", Toast.LENGTH_LONG).show();
        // A cancelled Timer cannot schedule again, so each start makes a new Timer rather than
        // reusing the old one.
        if (timer != null) {            
            timer.cancel();        
        }    
        timer = new Timer();    
        if (timerTask != null) {            
            timerTask.cancel();        
        }    
        timerTask = new TimerTask() {        
        @Override        
        public void run() {			    	
	      	 // The TimerTask runs on the Timer's background thread. The label and the player are
	      	 // touched only inside this Runnable on the UI thread.
	      	 runOnUiThread(new Runnable() {		        	
	        	 	public void run() {		        		
	        	 		long nowTime=System.currentTimeMillis();
	        	 		// The elapsed time is updated only when the clock is past startTime.
	        	 		if(nowTime>startTime){
	        	 			elapsedSeconds=(int)(nowTime-startTime);
	        	 		}									
	        	 		elapsedSeconds=elapsedSeconds/1000;	
	        	 		remainingSeconds = totalSeconds-elapsedSeconds;

	        	 		Log.i("EX06_10", "@"+remainingSeconds);   //使用logcat        	 		          
		        		// For example, 125 remaining seconds shows 还有2分5秒.
		        		timeCountView.setText("还有"+(remainingSeconds/60)+"分"+remainingSeconds%60+"秒");	        		
		        		     	 		
		             	// Each test is an exact match, so a message plays only on the tick whose
		             	// remainder equals that number. Every 10 minutes from 120 down to 10, and
		             	// at 5 minutes, the time is spoken in minutes. At 60, 50, 40, 30, 20 and
		             	// 10 seconds, the alarm sound plays and the seconds are spoken.
		             	if (remainingSeconds == 7200)
		             		speakMinutes(remainingSeconds);
		             	else if (remainingSeconds == 6600)
		             		speakMinutes(remainingSeconds);	
		             	else if (remainingSeconds == 6000)
		             		speakMinutes(remainingSeconds);		             	
		             	else if (remainingSeconds == 5400)
		             		speakMinutes(remainingSeconds);		             	
		             	else if (remainingSeconds == 4800)
		             		speakMinutes(remainingSeconds);		             	
		             	else if (remainingSeconds == 4200)
		             		speakMinutes(remainingSeconds);	
		             	else if (remainingSeconds == 3600)
		             		speakMinutes(remainingSeconds);	
		             	else if (remainingSeconds == 3000)
		             		speakMinutes(remainingSeconds);	
		             	else if (remainingSeconds == 2400)
		             		speakMinutes(remainingSeconds);	
		             	else if (remainingSeconds == 1800)
		             		speakMinutes(remainingSeconds);	
		             	else if (remainingSeconds == 1200)
		             		speakMinutes(remainingSeconds);	
		             	else if (remainingSeconds == 600)
		             		speakMinutes(remainingSeconds);	
		             	else if (remainingSeconds == 300)
		             		speakMinutes(remainingSeconds);	
		             	else if (remainingSeconds == 60)
		             		{playSound("diffalarm.wav");TtsHelper.speak(context, remainingSeconds+"秒");}
		             	else if (remainingSeconds == 50)             		
		             		{playSound("diffalarm.wav");TtsHelper.speak(context, remainingSeconds+"秒");}
		             	else if (remainingSeconds == 40)             		
		             		{playSound("diffalarm.wav");TtsHelper.speak(context, remainingSeconds+"秒");}
		             	else if (remainingSeconds == 30)             		
		             		{playSound("diffalarm.wav");TtsHelper.speak(context, remainingSeconds+"秒");}
		             	else if (remainingSeconds == 20)             		
		             		{playSound("diffalarm.wav");TtsHelper.speak(context, remainingSeconds+"秒");}
		             	else if (remainingSeconds == 10)             		
		             		{playSound("diffalarm.wav");TtsHelper.speak(context, remainingSeconds+"秒");}
		             	else if (remainingSeconds <= 5 && remainingSeconds > 0){
		             		// From 5 down to 1, only the bare number is spoken after the alarm
		             		// sound.
		             		playSound("diffalarm.wav");TtsHelper.speak(context, remainingSeconds+"");	
		             	} 
		             	else{
		             		// Every other tick plays the short tick sound, including ticks at zero
		             		// and below.
		             		playSound("diffalarm1.wav");
		             	}
		             	
		             	// At zero or below the end sound replaces the tick sound just started,
		             	// because playSound resets the player. cancel() belongs to the enclosing
		             	// TimerTask and stops its later runs.
		             	if(remainingSeconds <=0){
		             		playSound("diffsound.WAV");
		             		cancel();	      
		             	}		             		             		        			        				        		
	         		}        
	         	});    
            }     
       };
        // The first run is immediate (delay 0) and later runs come every 1000 ms. The start time
        // is recorded before scheduling so the first tick measures from here.
        startTime=System.currentTimeMillis();
        timer.schedule(timerTask, 0,1000);
	}
	
		
	/**
	 * Shows a toast for each broadcast it receives, after reading the HomeKey extra into reason.
	 */
	BroadcastReceiver homeKeyReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String reason = intent.getExtras().get("HomeKey").toString();
				Toast.makeText(getApplicationContext(), "按了HOME 键...", Toast.LENGTH_LONG).show();
		}
	};

    
    /**
     * Same steps as the alert screen: reset the shared player, point it at the asset's offset and
     * length, prepare synchronously and start. Failures are only printed, and the descriptor is
     * always closed.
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
    
    /**
     * For example, 1800 seconds plays the alarm sound and then speaks 30分.
     */
    private void speakMinutes(int seconds) {    
    	String txt=seconds/60+"分";
    	playSound("diffalarm.wav");     
    	TtsHelper.speak(context,txt);
    }
    
    /**
     * The timer is cancelled as well as the player released, because otherwise ticks would keep
     * running against a released player and a closed screen.
     */
    @Override
    protected void onDestroy() {
            super.onDestroy();
            if(mediaPlayer.isPlaying())
			{
				mediaPlayer.stop();
			}
            mediaPlayer.release();
            
            if (alarmManager != null) {
    	       
    	    	alarmManager.cancel(pendingIntent);            
    		}
            
            if (timer != null) {            
                timer.cancel();            
            }
            if (timerTask != null) {            
                timerTask.cancel();            
            }
    }
    
    //  按返回键时回到桌面，使程序在后台运行，类似HOME的功能
 	@Override
 	public boolean onKeyDown(int keyCode, KeyEvent event) {
 		// Back resolves the current home-screen activity and launches it in a new task. It returns
 		// true so this activity is not finished and the countdown keeps running behind it.
 		ActivityInfo ai = null;
 		if (keyCode == KeyEvent.KEYCODE_BACK) {
 			System.out.println("BACK has been pressed yet ...");
 			ai = this.getPackageManager()
 					.resolveActivity(
 							new Intent(Intent.ACTION_MAIN)
 									.addCategory(Intent.CATEGORY_HOME), 0).activityInfo;
 			Intent startIntent = new Intent(Intent.ACTION_MAIN);
 			startIntent.addCategory(Intent.CATEGORY_LAUNCHER);
 			startIntent.setComponent(new ComponentName(ai.packageName,ai.name));
 			startIntent
 					.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
 			try {
 				startActivity(startIntent);
 			} catch (Exception e) {
 				e.printStackTrace();
 			}
 			
 			return true;

 		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
 			// Menu reports not handled. Home only prints a message and falls through to the
 			// default handling.
 			return false;
 		} else if (keyCode == KeyEvent.KEYCODE_HOME) {
 			System.out.println("HOME has been pressed yet ...");
 		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
 				System.out.println("VOLUME_UP has been pressed yet ...");
 			
 			// Both volume keys are consumed, so pressing them here does not change the volume.
 			return true;
 		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
 			System.out.println("VOLUME_DOWN has been pressed yet ...");
 			
 			return true;
 		}
 		return super.onKeyDown(keyCode, event);
 	}
        
   @Override    
   protected void onPause() {           
     super.onPause();           
     // stop() leaves the player unusable until a reset, which the next playSound performs.
     mediaPlayer.stop();    
  }         
}
