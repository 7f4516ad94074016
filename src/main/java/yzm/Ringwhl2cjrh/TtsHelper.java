/*
 * Holds one shared TextToSpeech engine for the whole process. The first speak call builds it and
 * stores the text, and the start-up callback speaks the newest stored text, so requests made
 * during start-up collapse to the last one. After start-up, each call flushes what is queued and
 * speaks the new text. shutdown releases the engine, so the next speak builds a fresh one.
 */
package yzm.Ringwhl2cjrh;

import android.content.Context;
import android.speech.tts.TextToSpeech;

public class TtsHelper{
    
    private static TextToSpeech tts;
    // The newest text asked for while the engine is still starting; null once it has started.
    private static String pending;
    
    /**
     * Example: speak("A") then speak("B") before start-up ends gives only B, spoken once the
     * engine reports success. If start-up fails, the text is dropped and pending is cleared.
     */
    public static void speak(Context ctx,String txt){
         if(tts == null){
             pending = txt;
             tts = new TextToSpeech(ctx,new TextToSpeech.OnInitListener(){
                 @Override
                 public void onInit(int status){
                     if(status == TextToSpeech.SUCCESS && pending != null){
                         tts.speak(pending,TextToSpeech.QUEUE_FLUSH,null);
                     }
                     pending = null;
                 }
             });
             return;
         }
         // While the engine is still starting, the newer text replaces the stored one instead of
         // being spoken.
         if(pending != null){
             pending = txt;
             return;
         }
         tts.speak(txt,TextToSpeech.QUEUE_FLUSH,null);
    }
    
    /**
     * Clears the reference so a later speak starts a new engine instead of using the shut one.
     */
    public static void shutdown(){
         if(tts != null){
             tts.shutdown();
             tts = null;
         }
    }
}
