/*
 * Plays a queue of sound Uris one after another on a single MediaPlayer, which it creates lazily
 * and registers itself on as listener. playUri loads a Uri, onPrepared starts it, and onCompletion
 * moves to the next queued Uri. When the queue runs dry the player is released, and the next
 * initPlayer builds a fresh one.
 */
package net.evnotec.countdown.util.utils;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class MediaManager implements MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener {
    MediaPlayer player = null;

    List<Uri> playQueue = null;

    boolean prepared;

    Context context;

    public void initPlayer(Context context) {
        if (player == null) {
            // The context is stored only when a player is created, and onCompletion later uses it
            // for playNext.
            this.context = context;
            player = new MediaPlayer();
            player.setOnCompletionListener(this);
            player.setOnPreparedListener(this);
            player.setOnErrorListener(this);
        }
    }

    public void playUri(Context context, Uri uri) {
        initPlayer(context);
        try {
            // reset lets the same player take a new source after a finished or failed one.
            player.reset();
            player.setDataSource(context, uri);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                player.setPlaybackParams(player.getPlaybackParams().setSpeed(1)); // 设置倍速
            }
            // Playback does not start here; it starts in startPlayback, which onPrepared calls
            // once prepared is set.
            player.prepare();
        } catch (IOException e) {
            e.printStackTrace();
            // A Uri that cannot be opened or prepared is skipped, as onError does for a failed one.
            playNext(context);
        }
    }

    public void enqueue(Uri uri) {
        if (playQueue == null)
            playQueue = new ArrayList<>();
        playQueue.add(uri);
    }

    public void playNext(Context context) {
        if (playQueue == null || playQueue.isEmpty())
            releasePlayer();
        else {
            Uri uri = playQueue.get(0);
            // Taking the head of the queue each time keeps the Uris in the order enqueue added
            // them.
            playQueue.remove(0);
            playUri(context, uri);
        }
    }

    public void startPlayback() {
        if (player != null && prepared)
            player.start();
    }

    public void releasePlayer() {
        prepared = false;
        // With no live player there is nothing to stop. After this call, initPlayer builds a new one.
        if (player == null)
            return;
        player.stop();
        player.release();
        player = null;
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        prepared = false;
        playNext(context);
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        prepared = false;
        // Returning false makes MediaPlayer go on to call onCompletion, which moves to the next
        // Uri.
        return false;
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        prepared = true;
        startPlayback();
    }
}
