/*
 * Wraps one TextToSpeech engine shared by the whole app. The engine starts asynchronously, so
 * until onInit succeeds, speak only adds text to pendingTexts. onInit then marks the engine ready
 * and speaks that backlog. The ready flag and the backlog change only under the instance lock,
 * while calls to the engine are made outside it.
 */
package net.evnotec.countdown.util.utils;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * 语音播报，整个应用共用一个中文TextToSpeech
 *
 * Text spoken before the engine has finished starting is kept and spoken, in order, once onInit
 * reports success. A new text cuts off the one being spoken.
 */
public class TimeHelper implements TextToSpeech.OnInitListener {
    private static final String TAG = "TimeHelper";

    private static TimeHelper instance;

    private TextToSpeech textToSpeech;
    private boolean ready = false;//引擎是否初始化完成
    private List<String> pendingTexts = new ArrayList<>();//初始化完成前要播报的文字

    private TimeHelper(Context context) {
        textToSpeech = new TextToSpeech(context, this);
    }

    /**
     * The engine is bound to the application context, so the first caller's activity is not kept.
     */
    public static TimeHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (TimeHelper.class) {
                if (instance == null) {
                    Context appContext = context.getApplicationContext();
                    instance = new TimeHelper(appContext != null ? appContext : context);
                }
            }
        }
        return instance;
    }

    @Override
    public void onInit(int status) {
        // On failure ready stays false, so every later text is only added to pendingTexts.
        if (status != TextToSpeech.SUCCESS) {
            Log.w(TAG, "onInit: TextToSpeech failed, status " + status);
            return;
        }
        int result = textToSpeech.setLanguage(Locale.CHINA);
        // Missing Chinese data is only logged; the engine still starts and speaks in whatever
        // language it has.
        if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
            Log.w(TAG, "onInit: Chinese is not supported, the engine's own language is used");
        }
        List<String> texts;
        synchronized (this) {
            ready = true;
            // The backlog is copied and cleared under the lock and spoken after the lock is
            // released, so a speak call from another thread is not held up by the engine.
            texts = new ArrayList<>(pendingTexts);
            pendingTexts.clear();
        }
        for (int i = 0; i < texts.size(); i++) {
            // The first queued text flushes anything the engine is saying and the rest are queued
            // behind it, so all of them are heard in order instead of each one cutting off the
            // last.
            say(texts.get(i), i == 0 ? TextToSpeech.QUEUE_FLUSH : TextToSpeech.QUEUE_ADD);
        }
    }

    /**
     * 播报一段文字，音量为CountDownSetting.informVolume
     *
     * @param text 要播报的文字
     */
    public void speak(String text) {
        if (text == null || text.length() == 0) return;
        synchronized (this) {
            if (!ready) {
                pendingTexts.add(text);
                return;
            }
        }
        say(text, TextToSpeech.QUEUE_FLUSH);
    }

    @SuppressWarnings("deprecation")
    private void say(String text, int queueMode) {
        float volume = MySoundPool.getVolume();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Bundle params = new Bundle();
            params.putFloat(TextToSpeech.Engine.KEY_PARAM_VOLUME, volume);
            // The text's hash serves as the utterance id, so equal texts share an id.
            textToSpeech.speak(text, queueMode, params, String.valueOf(text.hashCode()));
        } else {
            HashMap<String, String> params = new HashMap<>();
            params.put(TextToSpeech.Engine.KEY_PARAM_VOLUME, String.valueOf(volume));
            textToSpeech.speak(text, queueMode, params);
        }
    }
}
