package yzm.Ringwhl2cjrh;

import android.content.Context;
import android.speech.tts.TextToSpeech;

public class TtsHelper{
    
    private static TextToSpeech tts;
    
    public static void speak(Context ctx,String txt){
         if(tts == null){
             tts = new TextToSpeech(ctx,null);
         }
         // QUEUE_FLUSH drops any queued utterance, so the newest text is spoken.
         tts.speak(txt,TextToSpeech.QUEUE_FLUSH,null);
    }
}
