/*
 * Plays the device's songs as a looping list with MediaPlayer and reports state through
 * SongResult. The list is gathered on a background thread at construction. A Handler created on
 * the constructing thread posts onUpdate when the list is ready and runs a once-a-second tick that
 * reports the position while playing. Tracks load lazily in startMedia, and next, pre and track
 * completion move pos with wraparound and load the new track, which starts playing at once.
 */
package com.calrinia.os13.phone11.service;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.calrinia.os13.phone11.item.ItemSong;
import com.calrinia.os13.phone11.until.GetAllSong;

import java.io.File;
import java.util.ArrayList;

public class SongControl implements MediaPlayer.OnCompletionListener {
    private Context context;
    private MediaPlayer mediaPlayer;
    private Handler handler;


    /**
     * Reposts itself before reporting, so the tick keeps running every second until pauseMedia or
     * startMedia removes it. The position is sent in whole seconds, so 61500 ms is reported as 61.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            handler.postDelayed(this, 1000);
            if (mediaPlayer != null) {
                //set time
                songResult.onSeek(mediaPlayer.getCurrentPosition() / 1000);
            }
        }
    };
    private int pos;
    private ArrayList<ItemSong> arrSong;
    private SongResult songResult;

    /**
     * Until the thread finishes, arrSong is null and isSongRead() is false, so startMedia, next
     * and pre do nothing. The message sent on completion only triggers onUpdate on the handler's
     * thread.
     */
    SongControl(Context context, SongResult songResult) {
        this.songResult = songResult;
        this.context = context;
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                songResult.onUpdate();
                return true;
            }
        });
        new Thread(new Runnable() {
            @Override
            public void run() {
                arrSong = GetAllSong.getAllSong(context);
                handler.sendEmptyMessage(1);
            }
        }).start();
        pos = 0;
    }

    /**
     * Releases the old player before creating the next one. If the file cannot be opened it shows
     * a toast and skips forward, but not from the last track, so a run of unplayable files ends
     * there.
     */
    private void load() {
        if (isSongRead()) {
            if (mediaPlayer != null) {
                mediaPlayer.release();
                mediaPlayer = null;
            }
            mediaPlayer = MediaPlayer.create(context, Uri.fromFile(new File(arrSong.get(pos).getData())));
            if (mediaPlayer == null) {
                Toast.makeText(context, "Load fail", Toast.LENGTH_SHORT).show();
                if (pos < arrSong.size() - 1) {
                    next();
                }
                return;
            }
            songResult.onUpdate();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setVolume(1, 1);
            mediaPlayer.setOnCompletionListener(this);
            startMedia();
        }
    }

    /**
     * Removing the tick before posting it keeps only one tick running when play is pressed twice.
     */
    void startMedia() {
        if (mediaPlayer != null) {
            handler.removeCallbacks(runnable);
            handler.post(runnable);
            mediaPlayer.start();
            songResult.onPlay();
        } else {
            load();
        }
    }

    void pauseMedia() {
        handler.removeCallbacks(runnable);
        if (mediaPlayer != null) {
            mediaPlayer.pause();
            songResult.onPause();
        }
    }

    /**
     * Wraps to the start, so in a 3-song list pos 2 goes to 0.
     */
    void next() {
        if (isSongRead()) {
            pos++;
            if (pos >= arrSong.size()) {
                pos = 0;
            }
            load();
        }
    }

    /**
     * Wraps to the end, so in a 3-song list pos 0 goes to 2.
     */
    void pre() {
        if (isSongRead()) {
            pos--;
            if (pos < 0) {
                pos = arrSong.size() - 1;
            }
            load();
        }
    }

    ItemSong getSong() {
        if (pos < arrSong.size()) {
            return arrSong.get(pos);
        } else {
            return null;
        }
    }

    void setTime(int time) {
        if (mediaPlayer != null) {
            // The position is given in seconds, the same unit the tick reports, and converted to
            // milliseconds.
            mediaPlayer.seekTo(time * 1000);
        }
    }

    boolean isPlay() {
        if (mediaPlayer != null) {
            return mediaPlayer.isPlaying();
        }
        return false;
    }

    boolean isSongRead() {
        return arrSong != null && arrSong.size() > 0;
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        next();
    }

    public interface SongResult {
        void onPlay();

        void onPause();

        void onUpdate();

        void onSeek(int time);
    }
}
