/*
 * Mini player bar that shows the current song's title, artist and cover with play/pause and next
 * buttons, and talks to the music service only through broadcasts. On view creation it registers a
 * receiver for "C_MusicService.ACTION_UPDATE", reads the current index and status from
 * C_MusicService's static getters and fills the bar from SongCollector. Button taps send
 * "C_MusicService.ACTION_CONTROL" intents carrying a command code; status broadcasts update
 * current_status, the button icon, the song shown and the play mode. Tapping the bar opens
 * C_PlayerActivity with these cached values as extras.
 */
package lanlevan.music3.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.lanlevan.prodownloader.sd.R;
import com.taltarex.lib.common.online.MusicModel;

import lanlevan.music3.model.C_ActivityCollector;
import lanlevan.music3.model.Song;
import lanlevan.music3.model.SongCollector;
import lanlevan.music3.player.C_MusicService;
import lanlevan.music3.ui.activity.C_PlayerActivity;
import lanlevan.music3.utils.ImageUtils;

public class C_BottomFragment extends Fragment {
    private ImageView album_icon = null;

    private TextView play_bar_song_name = null;
    private TextView play_bar_song_author = null;

    private ImageButton play_bar_btn_play = null;

    private int current_progress = 0;

    /**
     * Index into SongCollector; refreshed from the service in onCreateView and whenever a playing
     * status arrives.
     */
    private int current_number = 0;

    /**
     * Starts at 2 (stopped), so until the service reports otherwise a tap on the play button sends
     * the play command.
     */
    private int current_status = 2;

    /**
     * Offset play mode, as sent by the service minus 8.
     */
    private int default_playMode = 0;

    /**
     * Non-null only once onCreateView has run; onDestroyView checks it before unregistering.
     */
    private StatusChangedReceiver statusChangedReceiver = null;

    private Song currentSong = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.c_fragment_bottom, container, false);
        //bind receiver
        bindBroadcastReceiver();
        //Bottombar init
        initControlPlayBar(view);

        current_number = C_MusicService.getCurrent_number();
        current_status = C_MusicService.getCurrent_status();
        // With no songs the bar keeps its layout defaults, and SongCollector.getSong is not called
        // with an index that cannot exist.
        if (SongCollector.size() != 0) {
            currentSong = SongCollector.getSong(current_number);
            play_bar_song_name.setText(currentSong.getTitle());
            play_bar_song_author.setText(currentSong.getArtist());
            setImage(currentSong);
            // The icon shows the action a tap will take: pause while playing, play for every other
            // status.
            if (current_status == 0) {
                play_bar_btn_play.setBackgroundResource(R.drawable.bottom_pause);
            } else {
                play_bar_btn_play.setBackgroundResource(R.drawable.bottom_play);
            }

        }
        return view;
    }

    private void setImage(Song songCurrent) {
        // A remote image URL wins and loads through Glide with the default icon as placeholder;
        // otherwise the album cover from the media store is tried by album id, and the default
        // icon is the last resort.
        if (!TextUtils.isEmpty(songCurrent.getImageUrl())) {
            Glide.with(getContext())
                    .load(songCurrent.getImageUrl())
                    .apply(new RequestOptions().placeholder(R.drawable.default_album_icon))
                    .into(album_icon);
        } else if (ImageUtils.loadCoverFromMediaStore(getContext(), songCurrent.getAlbumId()) != null) {
            album_icon.setImageBitmap(ImageUtils.loadCoverFromMediaStore(getContext(), songCurrent.getAlbumId()));
        } else {
            album_icon.setImageResource(R.drawable.default_album_icon);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (statusChangedReceiver != null) {
            // Unregistering here matches the registration in onCreateView, so each view lifetime
            // holds exactly one registered receiver.
            getContext().unregisterReceiver(statusChangedReceiver);
        }
    }

    /**
     * bind receiver
     */
    private void bindBroadcastReceiver() {
        statusChangedReceiver = new StatusChangedReceiver();
        IntentFilter filter = new IntentFilter("C_MusicService.ACTION_UPDATE");
        // Only broadcasters holding C_MusicService.PERMISSION reach this receiver; the null
        // handler delivers onReceive on the main thread, which lets it touch the views directly.
        getContext().registerReceiver(statusChangedReceiver, filter, C_MusicService.PERMISSION, null);
    }

    private void updateBottomMes(int current_number) {
        Song song = SongCollector.getSong(current_number);
        play_bar_song_name.setText(song.getTitle());
        setImage(song);
        // For YT songs the album field is shown in the author line instead of the artist.
        if (song.getPlatform() != MusicModel.Platform.YT) {
            play_bar_song_author.setText(song.getArtist());
        } else {
            play_bar_song_author.setText(song.getAlbum());
        }
    }

    private void initControlPlayBar(View view) {
        //关于图片、歌手、歌名
        view.findViewById(R.id.play_bar_bottom).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no songs the player screen is not opened at all.
                if (SongCollector.size() != 0) {
                    Intent intent = new Intent(getContext(), C_PlayerActivity.class);
                    intent.putExtra("current_number", current_number);
                    intent.putExtra("current_status", current_status);
                    intent.putExtra("current_progress", current_progress);
                    intent.putExtra("current_PlayMode", default_playMode);
                    startActivity(intent);
                }
            }
        });
        album_icon = view.findViewById(R.id.album_icon);

        play_bar_song_name = view.findViewById(R.id.play_bar_song_name);

        play_bar_song_author = view.findViewById(R.id.play_bar_song_author);
        play_bar_btn_play = view.findViewById(R.id.play_bar_btn_play);
        play_bar_btn_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SongCollector.size() != 0) {
                    // status: 0 playing, 1 paused, 2 stopped; command: 0 play, 1 pause, 3 resume
                    switch (current_status) {
                        // Statuses with no case here, such as 3 (completed) or -1 from a broadcast
                        // without a status extra, make a tap send nothing; for example, paused (1)
                        // sends resume (3).
                        case 0:
                            Log.w("DisplayActivity", "歌曲正在播放,点击了play按钮,所以暂停");
                            sendBroadcastOnCommand(1);
                            break;
                        case 1:
                            sendBroadcastOnCommand(3);
                            break;
                        case 2:
                            sendBroadcastOnCommand(0);
                            break;
                    }
                } else {
                    Toast.makeText(getContext(), "本机无歌曲,请下载！", Toast.LENGTH_SHORT).show();
                }
            }
        });
        view.findViewById(R.id.play_bar_btn_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SongCollector.size() != 0) {
                    // 5: next song
                    sendBroadcastOnCommand(5);
                } else {
                    Toast.makeText(getContext(), "本机无歌曲,请下载！", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void sendBroadcastOnCommand(int command) {
        Intent intent = new Intent("C_MusicService.ACTION_CONTROL");
        intent.putExtra("command", command);
        // Only the play command (0) carries "number", the index to start from; pause, resume and
        // next send just the command code.
        switch (command) {
            case 0:
                intent.putExtra("number", current_number);
                break;
            default:
                break;
        }
        getContext().sendBroadcast(intent);
    }

    class StatusChangedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without a status extra yields -1, which is still stored in
            // current_status and matches no case below.
            int status = intent.getIntExtra("status", -1);
            if (status != 6) {// play mode updates leave the current status unchanged
                current_status = status;
            }
            switch (status) {
                case 0:
                    Log.w("DisplayActivity", "STATUS_PLAYING");
                    play_bar_btn_play.setBackgroundResource(R.drawable.bottom_pause);

                    // The index is re-read from the service on every playing status, since a next
                    // command or a finished track can change the song without this fragment
                    // choosing it.
                    current_number = C_MusicService.getCurrent_number();
                    updateBottomMes(current_number);
                    break;
                case 1:
                    Log.w("DisplayActivity", "STATUS_PAUSED");
                    play_bar_btn_play.setBackgroundResource(R.drawable.bottom_play);
                    break;
                case 2:
                    Log.w("DisplayActivity", "STATUS_STOPPED");
                    // A stopped status calls C_ActivityCollector.finishAll rather than only
                    // updating the bar.
                    C_ActivityCollector.finishAll();
                    break;
                case 3:
                    Log.w("DisplayActivity", "STATUS_COMPLETED");

                    break;
                case 6:
                    // Example: playMode 9 gives mode 1, and a broadcast without the extra falls
                    // back to 8, giving 0.
                    default_playMode = intent.getIntExtra("playMode", 8) - 8;//8就是没有mode
                    break;
            }
        }
    }
}
