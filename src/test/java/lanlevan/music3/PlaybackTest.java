/*
 * Robolectric tests of playback. A tapped search result from each source tab must end with the
 * music service playing that source's stream, and the bottom play bar and the player screen must
 * drive pause, resume, next, previous and seek through the service. Control goes through
 * C_MusicService.ACTION_CONTROL broadcasts and SongCollector's shared list, and the tests watch
 * the service's static current status and number: 0 while playing, 1 after a pause, 2 after a
 * stream that can't be played. tapRow is also used by DownloadTest.
 */
package lanlevan.music3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.lanlevan.prodownloader.sd.R;
import com.taltarex.lib.common.online.MusicModel;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import lanlevan.music3.model.Song;
import lanlevan.music3.model.SongCollector;
import lanlevan.music3.my_online.activitys.MYSearchActivity;
import lanlevan.music3.my_online.fragments.JMDFragment;
import lanlevan.music3.my_online.fragments.KWFragment;
import lanlevan.music3.my_online.fragments.QQFragment;
import lanlevan.music3.my_online.fragments.SoundCloudFragment;
import lanlevan.music3.my_online.fragments.VKFragment;
import lanlevan.music3.my_online.fragments.WYFragment;
import lanlevan.music3.my_online.fragments.YTFragment;
import lanlevan.music3.player.C_MusicService;
import lanlevan.music3.ui.activity.C_PlayerActivity;
import lanlevan.music3.ui.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {

    /**
     * Set by the tests that use the service directly; the bottom-bar test takes it from App's
     * binder.
     */
    private C_MusicService service;

    @Before
    public void setUp() throws Exception {
        Host.startStandIn();
        // Each test creates the services itself, directly or through Host.launch, which also calls
        // startServices.
        Host.freshProcess();
    }

    static void tapRow(Fragment tab, int position, int viewId) {
        RecyclerView list = tab.getView().findViewById(R.id.rv_list);
        // Laying the list out at phone size makes RecyclerView create its visible rows; before a
        // layout there is no view holder for the position.
        Host.layOut(list);
        android.view.View row = list.findViewHolderForAdapterPosition(position).itemView;
        (viewId == 0 ? row : row.findViewById(viewId)).performClick();
    }

    @Test
    public void aTappedResultOfEachSourceIsResolvedAndPlayed() {
        service = Host.startServices();
        // A LinkedHashMap keeps the listed order; each value is the stream the service must end up
        // playing for row 0 of that tab.
        Map<Class<? extends Fragment>, String> streams = new LinkedHashMap<>();
        streams.put(YTFragment.class, "https://www.youtube.com/media/101.m4a");
        streams.put(VKFragment.class, "https://api.vk.com/media/101.mp3");
        streams.put(KWFragment.class, "http://www.kuwo.cn/media/101.mp3");
        streams.put(WYFragment.class, "http://music.jsososo.com/media/101.mp3");
        streams.put(JMDFragment.class, "https://api.jamendo.com/media/101.mp3");
        MYSearchActivity search = SearchTest.open("anna");
        for (Map.Entry<Class<? extends Fragment>, String> source : streams.entrySet()) {
            played(search, source.getKey(), source.getValue());
        }
        // The last two sources are tried on a search screen opened after the SIM state is set to
        // absent.
        shadowOf((android.telephony.TelephonyManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.TELEPHONY_SERVICE)).setSimState(android.telephony.TelephonyManager.SIM_STATE_ABSENT);
        search = SearchTest.open("anna");
        played(search, SoundCloudFragment.class, "https://api.soundcloud.com/media/101.mp3");
        played(search, QQFragment.class, "https://api.qq.jsososo.com/media/101.mp3");
    }

    private void played(MYSearchActivity search, Class<? extends Fragment> type, String stream) {
        Fragment tab = SearchTest.tab(search, type);
        SearchTest.rowsOnceListed(tab, 3);
        tapRow(tab, 0, 0);
        // Waiting on the data path as well as the status keeps the previous source's song, already
        // at status 0, from satisfying the check.
        Host.idleUntil(() -> stream.equals(service.getSong().getDataPath()) && C_MusicService.getCurrent_status() == 0);
        // The message is the tab's class name, so a failure tells which source broke.
        assertEquals(type.getSimpleName(), "Morning Light", service.getSong().getTitle());
        assertTrue(service.getPlayer().isPlaying());
    }

    @Test
    public void aSongTheServerCantStreamGivesTheNoDataToast() {
        Host.startServices();
        KWFragment kw = SearchTest.tab(SearchTest.open("anna"), KWFragment.class);
        SearchTest.rowsOnceListed(kw, 3);
        // A KW result with id 999 is put in as row 0; its tap must end in the no_result toast with
        // status 2.
        MusicModel unknown = new MusicModel();
        unknown.setId("999");
        unknown.setSongName("Gone");
        unknown.setPlatform(MusicModel.Platform.KW);
        SearchTest.adapter(kw).addData(0, unknown);
        tapRow(kw, 0, 0);
        String noResult = RuntimeEnvironment.getApplication().getString(R.string.no_result);
        Host.idleUntil(() -> noResult.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, C_MusicService.getCurrent_status());
    }

    /**
     * Songs point at the server's media path by id; 101 and 103 play in these tests.
     */
    private static Song song(String title, String id) {
        Song song = new Song();
        song.setTitle(title);
        song.setArtist("Anna Rivers");
        song.setDataPath("http://www.kuwo.cn/media/" + id + ".mp3");
        return song;
    }

    @Test
    public void theBottomBarPausesResumesAndGoesToTheNextSong() throws Exception {
        MainActivity main = Host.launch().get();
        service = App.getBinder().getService();
        main.findViewById(R.id.play_bar_btn_play).performClick();
        // freshProcess cleared SongCollector, so play with no list shows only this toast.
        assertEquals("本机无歌曲,请下载！", ShadowToast.getTextOfLatestToast());

        SongCollector.setSongsList(new java.util.ArrayList<>(Arrays.asList(song("Morning Light", "101"), song("Midnight Train", "103"))));
        // Command 0 with number 0 starts the first song, the same broadcast
        // C_DownloadMusicFragment sends on a tap.
        main.sendBroadcast(new Intent("C_MusicService.ACTION_CONTROL").putExtra("command", 0).putExtra("number", 0));
        TextView title = main.findViewById(R.id.play_bar_song_name);
        Host.idleUntil(() -> C_MusicService.getCurrent_status() == 0);
        assertEquals("Morning Light", title.getText().toString());

        // The first click pauses (status 1) and the second resumes (status 0), after which the
        // player must really be playing.
        main.findViewById(R.id.play_bar_btn_play).performClick();
        Host.idleUntil(() -> C_MusicService.getCurrent_status() == 1);
        main.findViewById(R.id.play_bar_btn_play).performClick();
        Host.idleUntil(() -> C_MusicService.getCurrent_status() == 0);
        assertTrue(service.getPlayer().isPlaying());

        main.findViewById(R.id.play_bar_btn_next).performClick();
        // Next moves the current number to 1, and the bar's title must follow the service.
        Host.idleUntil(() -> C_MusicService.getCurrent_number() == 1 && "Midnight Train".equals(title.getText().toString()));

        // Clicking the bar's root view opens the player screen.
        main.getSupportFragmentManager().findFragmentByTag("bottom_bar").getView().performClick();
        assertEquals(C_PlayerActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void thePlayerScreenShowsTheSongAndSeeks() {
        service = Host.startServices();
        SongCollector.setSongsList(new java.util.ArrayList<>(Arrays.asList(song("Morning Light", "101"), song("Midnight Train", "103"))));
        // Playback starts by broadcast before any screen exists.
        service.sendBroadcast(new Intent("C_MusicService.ACTION_CONTROL").putExtra("command", 0).putExtra("number", 0));
        Host.idleUntil(() -> C_MusicService.getCurrent_status() == 0);
        // No MainActivity bound the service in this test, so its binder is put into App by hand
        // for the player screen.
        App.setSimplePlayBinder((C_MusicService.SimplePlayBinder) service.onBind(null));

        // current_number and current_status tell the player screen which song to show and whether
        // it is playing.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), C_PlayerActivity.class)
                .putExtra("current_number", 0).putExtra("current_status", 0);
        C_PlayerActivity player = Robolectric.buildActivity(C_PlayerActivity.class, open).setup().get();
        assertEquals("Morning Light", ((TextView) player.findViewById(R.id.title)).getText().toString());
        // Host gives every URL a 200 000 ms duration: 200 s is 3 min 20 s, shown as "03:20".
        assertEquals("03:20", ((TextView) player.findViewById(R.id.tv_total_time)).getText().toString());

        SeekBar seekBar = player.findViewById(R.id.sb_progress);
        // setProgress alone does not seek; onStopTrackingTouch is called as when a finger lifts,
        // seeking to the bar's value in ms, so 65 000 ms shows as "01:05".
        seekBar.setProgress(65_000);
        player.onStopTrackingTouch(seekBar);
        Host.idleUntil(() -> service.getPlayer().getCurrentPosition() >= 65_000);
        assertEquals("01:05", ((TextView) player.findViewById(R.id.tv_current_time)).getText().toString());

        player.findViewById(R.id.play_pause).performClick();
        Host.idleUntil(() -> C_MusicService.getCurrent_status() == 1);
        player.findViewById(R.id.play_next).performClick();
        Host.idleUntil(() -> C_MusicService.getCurrent_number() == 1 && C_MusicService.getCurrent_status() == 0);
        // The title can change after the service's state, so it is awaited separately.
        Host.idleUntil(() -> "Midnight Train".equals(((TextView) player.findViewById(R.id.title)).getText().toString()));
        // Previous goes back to song 0.
        player.findViewById(R.id.play_prev).performClick();
        Host.idleUntil(() -> C_MusicService.getCurrent_number() == 0);
    }
}
