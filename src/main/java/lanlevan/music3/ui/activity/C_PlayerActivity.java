/*
 * Shows the current song from SongCollector and keeps the screen in step with C_MusicService
 * without calling its playback controls directly. User actions go out as
 * "C_MusicService.ACTION_CONTROL" broadcasts with a numeric command (1 pause, 3 resume, 4
 * previous, 5 next, 11 seek). The service's replies come back through two receivers, on
 * "C_MusicService.ACTION_UPDATE" and "C_MusicService.PROGRESS", which redraw the play button, seek
 * bar, times, title and cover. The binder, taken from App or from a fresh binding, is only read
 * for duration, position and the current song. A download started here records its file path in
 * downloadPath, which the share button later reads.
 */
package lanlevan.music3.ui.activity;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.lanlevan.prodownloader.sd.R;
import com.taltarex.lib.common.online.MusicModel;

import lanlevan.music3.App;
import lanlevan.music3.model.C_ActivityCollector;
import lanlevan.music3.model.C_BaseActivity;
import lanlevan.music3.model.Song;
import lanlevan.music3.model.SongCollector;
import lanlevan.music3.my_online.FileDownloader;
import lanlevan.music3.player.C_MusicService;
import lanlevan.music3.utils.AdUtils;
import lanlevan.music3.utils.Constants;
import lanlevan.music3.utils.ImageUtils;

import java.io.File;

/**
 * 显示音乐详细信息的页面
 *
 */

public class C_PlayerActivity extends C_BaseActivity implements SeekBar.OnSeekBarChangeListener {

    private ProgressBar progress;
    /**
     * True while the pause icon is shown; taps and status broadcasts both flip it, so the next tap
     * sends the opposite command.
     */
    private boolean isPlay = false;
    private boolean isBound = false;            // whether this screen bound the service
    private ImageButton btn_next, btn_pre;        //下一首按钮和上一首按钮
    private ImageButton playPause;                //控制暂停还是播放

    private ImageView albumCover;                //专辑封面
    private StatusChangedReceiver statusChangedReceiver = null;
    private ProgressBarReceiver progressBarReceiver = null;
    /**
     * Playback position in milliseconds, first taken from the launching intent and then
     * overwritten by each content-4 progress broadcast.
     */
    private int current_progress = 0;
    /**
     * Used only when App has no binder. onServiceConnected arrives asynchronously after
     * bindService, so in that case simplePlayBinder stays null for the rest of onCreate.
     */
    private ServiceConnection playServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            simplePlayBinder = (C_MusicService.SimplePlayBinder) binder;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };
    /**
     * ProgressBarReceiver reads position and the current song through this, so it must be set,
     * from App or by the connection, before those broadcasts arrive.
     */
    C_MusicService.SimplePlayBinder simplePlayBinder;
    private TextView startTime, maxTime, title;
    private SeekBar seekBar;            //控制进度条的

    private ImageView close;
    private ImageButton download, downloaded;
    private ProgressBar downloadProgress;            //下载百分比
    private FrameLayout viewPro;                    //正在连接的文字布局
    private TextView textProgress;                    //下载百分比
    int current_number;
    /**
     * current_number indexes SongCollector; current_status uses the same codes as the status
     * broadcasts, where 0 means playing.
     */
    int current_status;
    private Song song;
    /**
     * Set only by MusicDownload.onDownloadComplete; the downloaded button shares whatever file it
     * names.
     */
    String downloadPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);
        overridePendingTransition(R.anim.c_player_enter,0);
        // Uses the binder App already holds; the service is bound below only when this is null.
        simplePlayBinder = App.getBinder();

        // Registered before the empty-list early return, so onDestroy always has both receivers to
        // unregister.
        bindBroadcastReceiver();

        albumCover = findViewById(R.id.album_icon);
        title = findViewById(R.id.title);
        playPause = findViewById(R.id.play_pause);
        progress = findViewById(R.id.progress);
        seekBar = findViewById(R.id.sb_progress);
        startTime = findViewById(R.id.tv_current_time);
        maxTime = findViewById(R.id.tv_total_time);
        close = findViewById(R.id.close);
        download = findViewById(com.taltarex.lib.common.R.id.download);
        downloadProgress = findViewById(R.id.progressBar);
        viewPro = findViewById(R.id.view_progress);
        textProgress = findViewById(R.id.text_progress);
        downloaded = findViewById(R.id.downloaded);

        btn_next = findViewById(R.id.play_next);
        btn_pre = findViewById(R.id.play_prev);
        seekBar.setOnSeekBarChangeListener(this);


        // With no songs, onCreate returns before any click listener is attached, so the controls
        // do nothing on this screen.
        if (SongCollector.size() <= 0) {

            progress.setVisibility(View.INVISIBLE);        //初始时进度条为不可见
            return;
        } else {
            Intent intent = getIntent();
            current_number = intent.getIntExtra("current_number", 0);        //当前在播放的曲目
            // Any value other than 0, including the default 2, is treated as not playing and shows
            // the play icon.
            current_status = intent.getIntExtra("current_status", 2);
            current_progress = intent.getIntExtra("current_progress", 0);

            song = SongCollector.getSong(current_number);
            title.setText(song.getTitle());

            progress.setVisibility(View.INVISIBLE);
            if (song.getType() == Song.Type.LOCAL) {
                download.setVisibility(View.GONE);
            }
            setCover(song);

            if (current_status != 0) {//判断播放状态，显示不同的播放按钮
                playPause.setImageResource(R.drawable.c_player_play);
                isPlay = false;
            } else {
                playPause.setImageResource(R.drawable.c_player_pause);
                isPlay = true;
            }

            if (simplePlayBinder == null) {        // 服务未绑定时启动并绑定服务
                Intent serviceIntent = new Intent(this, C_MusicService.class);
                startService(serviceIntent);
                // isBound records only a successful bind, so onDestroy unbinds only a binding made
                // here.
                isBound = bindService(serviceIntent, playServiceConnection, BIND_AUTO_CREATE);
            }

            // Fills in duration and position at once when a player already exists; otherwise the
            // content-5 PROGRESS broadcast sets the maximums later.
            if (simplePlayBinder != null && simplePlayBinder.getService().getPlayer() != null) {

                final int duration = simplePlayBinder.getService().getPlayer().getDuration();
                progress.setMax(duration);
                seekBar.setMax(duration);
                maxTime.setText(Constants.formatTime("mm:ss", duration));
                seekBar.setProgress(C_MusicService.mediaPlayer.getCurrentPosition());
                startTime.setText(Constants.formatTime("mm:ss", simplePlayBinder.getService().getPlayer().getCurrentPosition()));
            }
        }

        // 下一首按钮监听
        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                next();
            }
        });

        // 上一首按钮监听
        btn_pre.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pre();
            }
        });

        playPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The icon and flag change immediately, before the service replies; a later status
                // broadcast overwrites them with the service's actual state.
                if (isPlay) {
                    sendBroadcastOnCommand(1);    // 暂停
                    playPause.setImageResource(R.drawable.c_player_play);
                    isPlay = false;

                } else {
                    sendBroadcastOnCommand(3);    // 继续播放
                    playPause.setImageResource(R.drawable.c_player_pause);
                    isPlay = true;
                }

            }
        });

        close.setOnClickListener(new View.OnClickListener() {            //关闭播放界面
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        download.setOnClickListener(new View.OnClickListener() {            //下载
            @Override
            public void onClick(View v) {
                AdUtils.showAd();
                downloadMusic();
            }
        });

        downloaded.setOnClickListener(new View.OnClickListener() {            //分享已下载的文件
            @Override
            public void onClick(View v) {
                shareMusic(downloadPath);
            }
        });
    }

    /**
     * A non-empty image URL wins and is loaded by Glide with the default icon as placeholder. Only
     * local songs without a URL fall back to MediaStore album art, and when that is absent too the
     * current image stays as it is.
     */
    private void setCover(Song song) {
        if (!TextUtils.isEmpty(song.getImageUrl())) {
            Glide.with(this).load(song.getImageUrl()).apply(new RequestOptions().placeholder(R.drawable.default_album_icon)).into(albumCover);
        } else {
            if (song.getType() == Song.Type.LOCAL && ImageUtils.loadCoverFromMediaStore(this, song.getAlbumId()) != null) {
                albumCover.setImageBitmap(ImageUtils.loadCoverFromMediaStore(this, song.getAlbumId()));
            }
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Plays the exit animation that pairs with the enter animation set in onCreate; it runs
        // after super.finish().
        overridePendingTransition(0,R.anim.c_player_exit);
    }


    private void shareMusic(String path) {
        File shareFile = new File(path);
        // Does nothing when the file does not exist.
        if (!shareFile.exists()) return;
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("audio/*");

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri contentUri = FileProvider.getUriForFile(this, "com.lanlevan.prodownloader.sd.provider", shareFile);
            shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
        } else {
            shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(shareFile));
        }

        startActivity(Intent.createChooser(shareIntent, getString(R.string.share)));
    }

    //下载音乐
    private void downloadMusic() {
        // Hidden at once so repeated taps cannot start several downloads; onDownloadError shows it
        // again.
        download.setVisibility(View.GONE);
        // Both branches set the same downloader fields. YT songs pass id, album and title to
        // setMsg, while the others pass album, artist and title.
        if(song.getPlatform() == MusicModel.Platform.YT) {
            FileDownloader fileDownloader = new MusicDownload();
            fileDownloader.setContext(this);
            fileDownloader.setPlatform(song.getPlatform());
            fileDownloader.setMsg(song.getId(), song.getAlbum(), song.getTitle());
            fileDownloader.setDownloadUrl(song.getDataPath());
            fileDownloader.setTitle(song.getTitle());
            fileDownloader.setImageUrl(song.getImageUrl());
            fileDownloader.download();
        } else {
            FileDownloader fileDownloader = new MusicDownload();
            fileDownloader.setContext(this);
            fileDownloader.setMsg(song.getAlbum(), song.getArtist(),song.getTitle());
            fileDownloader.setPlatform(song.getPlatform());
            fileDownloader.setDownloadUrl(song.getDataPath());
            fileDownloader.setTitle(song.getTitle());
            fileDownloader.setImageUrl(song.getImageUrl());
            fileDownloader.download();
        }
    }

    private void bindBroadcastReceiver() {

        statusChangedReceiver = new StatusChangedReceiver();
        IntentFilter statusFilter = new IntentFilter("C_MusicService.ACTION_UPDATE");
        // Passing C_MusicService.PERMISSION means only senders holding that permission reach these
        // receivers.
        registerReceiver(statusChangedReceiver, statusFilter, C_MusicService.PERMISSION, null);    //此广播值反馈音乐状态

        progressBarReceiver = new ProgressBarReceiver();
        IntentFilter progressFilter = new IntentFilter("C_MusicService.PROGRESS");
        registerReceiver(progressBarReceiver, progressFilter, C_MusicService.PERMISSION, null);
    }

    private void sendBroadcastOnCommand(int command) {    //向播放服务发送控制命令

        Intent intent = new Intent("C_MusicService.ACTION_CONTROL");
        intent.putExtra("command", command);
        // Command 0 also carries track "number" 0.
        if (command == 0) {
            intent.putExtra("number", 0);
        }
        sendBroadcast(intent);
    }

    private void next() {
        // Sends nothing when the list is empty; otherwise the service is told only to move on,
        // with no track index.
        if (SongCollector.size() != 0) {
            sendBroadcastOnCommand(5);
        }

    }

    private void pre() {

        if (SongCollector.size() != 0) {
            sendBroadcastOnCommand(4);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (progressBarReceiver != null) {
            unregisterReceiver(progressBarReceiver);
        }
        if (statusChangedReceiver != null) {
            unregisterReceiver(statusChangedReceiver);
        }
        // A binder taken from App leaves isBound false, so nothing is unbound in that case.
        if (isBound) {
            unbindService(playServiceConnection);
        }
    }

    //获取当前播放状态的
    class StatusChangedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Gives -1 when the extra is absent; that matches no case and is ignored.
            int status = intent.getIntExtra("status", -1);
            switch (status) {
                case 0:    // 播放中
                    playPause.setImageResource(R.drawable.c_player_pause);
                    isPlay = true;

                    break;
                case 1:    // 已暂停
                    playPause.setImageResource(R.drawable.c_player_play);
                    isPlay = false;

                    break;
                case 2:    // 已停止
                    Log.w("DisplayActivity", "STATUS_STOPPED");
                    C_ActivityCollector.finishAll();
                    break;
                // Completion only logs; the screen changes nothing here.
                case 3:    // 播放完成
                    Log.w("DisplayActivity", "STATUS_COMPLETED");

                    break;
            }
        }
    }


    class ProgressBarReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Content 4 carries a position update and content 5 a new track's duration; any other
            // value, including the default 0, is ignored.
            int type = intent.getIntExtra("content", 0);

            switch (type) {
                case 4:    // 播放进度更新
                    current_progress = intent.getIntExtra("current_progress", 0);
                    seekBar.setProgress(current_progress);
                    // The bar uses the broadcast value, while the label reads the position from
                    // the player through the binder.
                    startTime.setText(Constants.formatTime("mm:ss", simplePlayBinder.getService().getPlayer().getCurrentPosition()));

                    break;
                case 5:    // 获得曲目时长
                    int duration = intent.getIntExtra("duration", 0);//单位为毫秒

                    progress.setMax(duration);
                    // A content-5 broadcast means a new track, so song, cover and title are
                    // reloaded from the service rather than from the index passed in the intent.
                    song = simplePlayBinder.getService().getSong();
                    setCover(song);
                    // A new track is taken as playing, so the pause icon is shown and the next tap
                    // pauses.
                    isPlay = true;
                    try {
                        title.setText(song.getTitle());
                    } catch (Exception e) {
                    }

                    playPause.setVisibility(View.VISIBLE);
                    progress.setVisibility(View.GONE);
                    playPause.setImageResource(R.drawable.c_player_pause);
                    seekBar.setMax(duration);
                    maxTime.setText(Constants.formatTime("mm:ss", duration));
                    break;
            }
        }
    }

    /**
     * An inner class, so its callbacks can reach the activity's download button and downloadPath.
     */
    class MusicDownload extends FileDownloader {
        MusicDownload() {
        }

        @Override
        public void onDownloadComplete(String s) {
            downloadPath = s;
        }

        @Override
        public void onDownloading(int total, int downloaded) {

        }

        @Override
        public void onFileDownloadStarted() {

        }

        @Override
        public void onDownloadError() {
            download.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Runs for both user drags and programmatic updates, so the time label follows the thumb
        // during a drag before any seek is sent.
        if (seekBar == this.seekBar) startTime.setText(Constants.formatTime("mm:ss", progress));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // The seek is sent only on release, with the final position in milliseconds, so a drag
        // does not issue a stream of seeks.
        if (seekBar == this.seekBar) {
            Intent intent = new Intent("C_MusicService.ACTION_CONTROL");
            intent.putExtra("command", 11);    // 跳转到进度条位置
            intent.putExtra("seekBar_progress", seekBar.getProgress());
            sendBroadcast(intent);
        }

    }


}
