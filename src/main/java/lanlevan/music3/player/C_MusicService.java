/*
 * Drives one MediaPlayer over SongCollector's list. play resets the player and prepares
 * asynchronously; the prepared listener starts playback and reports status and duration, and
 * completion moves on to the next song, wrapping round. The status and current index are static,
 * so other code can read them through the static getters without binding. A main-thread Handler
 * repeats progressTick each second while the status is 0, and the command receiver lives from
 * onCreate to onDestroy, which also releases the player.
 */
package lanlevan.music3.player;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import lanlevan.music3.model.Song;
import lanlevan.music3.model.SongCollector;

/**
 * Plays the songs of SongCollector. Commands arrive as ACTION_CONTROL broadcasts (extra
 * "command": 0 play "number", 1 pause, 3 resume, 4 previous, 5 next, 11 seek to
 * "seekBar_progress" ms). The status goes out as ACTION_UPDATE (extra "status": 0 playing,
 * 1 paused, 2 stopped, 3 completed), the progress as PROGRESS (extra "content": 4 with
 * "current_progress" ms about every second, 5 with "duration" ms when a track is ready).
 */
public class C_MusicService extends Service {

    private static final String TAG = "C_MusicService";
    private static final String ACTION_CONTROL = "C_MusicService.ACTION_CONTROL";
    private static final String ACTION_UPDATE = "C_MusicService.ACTION_UPDATE";
    private static final String PROGRESS = "C_MusicService.PROGRESS";
    /**
     * The app's own signature permission: the player's receivers take broadcasts only from
     * senders that hold it, so other apps can't control the player or fake its status.
     */
    public static final String PERMISSION = "com.lanlevan.prodownloader.sd.permission.PLAYER";

    /**
     * Static and public, so it is reachable without the binder; it is null before onCreate and
     * after onDestroy.
     */
    public static MediaPlayer mediaPlayer;
    /**
     * The SongCollector index last passed to play; being static, it outlasts a single service
     * instance.
     */
    private static int current_number = 0;
    /**
     * Starts at 2; ControlReceiver checks it to decide whether pause, resume and seek apply.
     */
    private static int current_status = 2;

    private final SimplePlayBinder binder = new SimplePlayBinder();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable progressTick = new Runnable() {
        @Override
        public void run() {
            // The tick ends itself by not reposting once the status leaves 0, so a pause stops the
            // broadcasts without removing the callback.
            if (current_status == 0) {
                Intent intent = new Intent(PROGRESS);
                intent.putExtra("content", 4);
                intent.putExtra("current_progress", mediaPlayer.getCurrentPosition());
                sendBroadcast(intent);
                handler.postDelayed(this, 1000);
            }
        }
    };
    private ControlReceiver controlReceiver;

    public class SimplePlayBinder extends Binder {
        public C_MusicService getService() {
            return C_MusicService.this;
        }
    }

    public static int getCurrent_number() {
        return current_number;
    }

    public static int getCurrent_status() {
        return current_status;
    }

    public MediaPlayer getPlayer() {
        return mediaPlayer;
    }

    public Song getSong() {
        return SongCollector.getSong(current_number);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // A new service has played nothing yet.
        current_status = 2;
        mediaPlayer = new MediaPlayer();
        // Playback starts only after prepareAsync completes, so status 0 and the duration go out
        // once the track is ready.
        mediaPlayer.setOnPreparedListener(mp -> {
            mp.start();
            setStatus(0);
            Intent intent = new Intent(PROGRESS);
            intent.putExtra("content", 5);
            intent.putExtra("duration", mp.getDuration());
            sendBroadcast(intent);
        });
        // Sends status 3, then advances; with a single song, move(1) gives (0 + 1) % 1 = 0 and
        // replays it.
        mediaPlayer.setOnCompletionListener(mp -> {
            setStatus(3);
            move(1);
        });
        controlReceiver = new ControlReceiver();
        // Registered with PERMISSION, so only senders holding it reach this receiver.
        registerReceiver(controlReceiver, new IntentFilter(ACTION_CONTROL), PERMISSION, null);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing the tick before release keeps a pending tick from calling getCurrentPosition on
        // a released, then null, player.
        unregisterReceiver(controlReceiver);
        handler.removeCallbacks(progressTick);
        mediaPlayer.release();
        mediaPlayer = null;
        current_status = 2;
    }

    private void play(int number) {
        // With an empty list the command is ignored and current_number keeps its value.
        if (SongCollector.size() == 0) {
            return;
        }
        current_number = number;
        // Drops any pending tick of the old track; the prepared listener's setStatus(0) schedules
        // a new one.
        handler.removeCallbacks(progressTick);
        try {
            // reset returns the player to the idle state that setDataSource needs, whatever state
            // it was in.
            mediaPlayer.reset();
            mediaPlayer.setDataSource(SongCollector.getSong(number).getDataPath());
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            // After a failure the prepared listener never fires for this song, so the status stays
            // as it was.
            Log.e(TAG, "can't play " + SongCollector.getSong(number).getDataPath(), e);
        }
    }

    /**
     * Goes step songs forward (or back), wrapping round the list.
     */
    private void move(int step) {
        int size = SongCollector.size();
        if (size > 0) {
            // The double modulo keeps the index non-negative: at index 0 of 5 songs, move(-1)
            // gives ((0 - 1) % 5 + 5) % 5 = 4, and at index 4, move(1) gives 0.
            play(((current_number + step) % size + size) % size);
        }
    }

    private void setStatus(int status) {
        current_status = status;
        Intent intent = new Intent(ACTION_UPDATE);
        intent.putExtra("status", status);
        sendBroadcast(intent);
        if (status == 0) {
            // Removing first keeps a single tick chain even when status 0 is set again, as on
            // resume.
            handler.removeCallbacks(progressTick);
            handler.postDelayed(progressTick, 1000);
        }
    }

    class ControlReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getIntExtra("command", -1)) {
                case 0:
                    play(intent.getIntExtra("number", 0));
                    break;
                case 1:
                    if (current_status == 0) {
                        mediaPlayer.pause();
                        setStatus(1);
                    }
                    break;
                case 3:
                    if (current_status == 1) {
                        mediaPlayer.start();
                        setStatus(0);
                    } else if (current_status != 0) {
                        play(current_number);
                    }
                    break;
                case 4:
                    move(-1);
                    break;
                case 5:
                    move(1);
                    break;
                case 11:
                    // Seeking applies only to a prepared track that is playing or paused.
                    if (current_status == 0 || current_status == 1) {
                        mediaPlayer.seekTo(intent.getIntExtra("seekBar_progress", 0));
                    }
                    break;
            }
        }
    }
}
