/*
 * Robolectric tests of song downloading: a row's download icon in the search tabs and the player
 * screen's download button each save an mp3 into the Music folder, which the tests then check for
 * ID3 tags, audio format, file name, sharing and failure handling. Each test starts Host's local
 * server, clears app statics left by earlier tests and creates the services Robolectric never
 * creates. It then runs the main looper with Host.idleUntil until a notification title or toast
 * shows that the download ended.
 */
package lanlevan.music3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.lanlevan.prodownloader.sd.R;
import com.liulishuo.filedownloader.FileDownloader;
import com.mpatric.mp3agic.ID3v2;
import com.mpatric.mp3agic.Mp3File;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import lanlevan.music3.model.Song;
import lanlevan.music3.model.SongCollector;
import lanlevan.music3.my_online.activitys.MYSearchActivity;
import lanlevan.music3.my_online.fragments.KWFragment;
import lanlevan.music3.my_online.fragments.YTFragment;
import lanlevan.music3.ui.activity.C_PlayerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

    /**
     * The folder the downloads land in and C_DownloadMusicFragment lists; results are checked here
     * by file name.
     */
    private final File music = new File(Environment.getExternalStorageDirectory(), "Music");

    @Before
    public void setUp() throws Exception {
        // The server must listen before any search runs; statics from earlier tests are cleared
        // before the player and download services are created.
        Host.startStandIn();
        Host.freshProcess();
        Host.startServices();
    }

    @After
    public void tearDown() {
        // Releases the FileDownloader service binding made during the test.
        FileDownloader.getImpl().unBindService();
    }

    /**
     * Title of the first notification, or null when none is posted; the tests wait for it to read
     * "<title> Download Complete".
     */
    private static String notificationTitle() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getAllNotifications().isEmpty() ? null
                : shadowOf(manager).getAllNotifications().get(0).extras.getString(Notification.EXTRA_TITLE);
    }

    private static Fragment tabOf(Class<? extends Fragment> type) {
        // Searches "anna", picks the tab of the given fragment class and waits with
        // SearchTest.rowsOnceListed (3) before returning, so that row 0 can be tapped.
        MYSearchActivity search = SearchTest.open("anna");
        Fragment tab = SearchTest.tab(search, type);
        SearchTest.rowsOnceListed(tab, 3);
        return tab;
    }

    @Test
    public void aDownloadedRowIsSavedWithItsTagsAndNotOnceMore() throws Exception {
        Fragment kw = tabOf(KWFragment.class);
        // The saved file is named from the song title plus ".mp3".
        PlaybackTest.tapRow(kw, 0, R.id.download);
        File saved = new File(music, "Morning Light.mp3");
        Host.idleUntil(() -> "Morning Light Download Complete".equals(notificationTitle()));
        // Reads the written ID3v2 tag back with mp3agic; title, artist and album must all come
        // from the search result.
        ID3v2 tag = new Mp3File(saved).getId3v2Tag();
        assertEquals("Morning Light", tag.getTitle());
        assertEquals("Anna Rivers", tag.getArtist());
        assertEquals("First Light", tag.getAlbum());

        // A second tap on the same row must not download again; the toast is awaited because it
        // may arrive after the click returns.
        PlaybackTest.tapRow(kw, 0, R.id.download);
        Host.idleUntil(() -> "You have already downloaded this song".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aYouTubeDownloadIsConvertedToATaggedMp3() throws Exception {
        Fragment yt = tabOf(YTFragment.class);
        PlaybackTest.tapRow(yt, 0, R.id.download);
        Host.idleUntil(() -> "Morning Light Download Complete".equals(notificationTitle()));
        File mp3 = new File(music, "Morning Light.mp3");
        // Once completion is reported, no file without the extension may be left beside the mp3.
        assertFalse(new File(music, "Morning Light").exists());
        Mp3File converted = new Mp3File(mp3);
        // The sample rate is read from the mp3 frames, so the file must hold real MPEG audio at
        // 44100 Hz, and it must also carry the artist tag.
        assertEquals(44100, converted.getSampleRate());
        assertEquals("Anna Rivers", converted.getId3v2Tag().getArtist());
    }

    private static C_PlayerActivity player(Song song) {
        // Makes the song the only entry of the shared list and opens the player screen on it;
        // setup() runs the activity up to resumed, so its views exist.
        SongCollector.setSongsList(new ArrayList<>(Arrays.asList(song)));
        Intent open = new Intent(RuntimeEnvironment.getApplication(), C_PlayerActivity.class);
        return Robolectric.buildActivity(C_PlayerActivity.class, open).setup().get();
    }

    private static Song song(String id) {
        Song song = new Song();
        song.setTitle("River Song");
        song.setArtist("Anna Rivers");
        song.setAlbum("Streams");
        // Only the id changes between tests: 107 completes and 999 fails with a 404 in the tests
        // below.
        song.setDataPath("http://www.kuwo.cn/media/" + id + ".mp3");
        return song;
    }

    @Test
    public void thePlayersDownloadIsSharedThroughTheFileProvider() {
        C_PlayerActivity player = player(song("107"));
        player.findViewById(R.id.download).performClick();
        Host.idleUntil(() -> "River Song Download Complete".equals(notificationTitle()));
        // The downloaded button shares the saved file; the chooser intent carries the share intent
        // as EXTRA_INTENT.
        player.findViewById(R.id.downloaded).performClick();
        Intent chooser = shadowOf(player).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The stream must be the app's FileProvider content URI for Music/River Song.mp3, with the
        // space encoded as %20.
        assertEquals(Uri.parse("content://com.lanlevan.prodownloader.sd.provider/music/River%20Song.mp3"),
                share.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void aTitleInAnotherScriptKeepsItsLetters() {
        Song song = song("107");
        // A title with no Latin letters must keep those same characters in the notification and in
        // the file name.
        song.setTitle("河流之歌");
        player(song).findViewById(R.id.download).performClick();
        Host.idleUntil(() -> "河流之歌 Download Complete".equals(notificationTitle()));
        assertTrue(new File(music, "河流之歌.mp3").exists());
    }

    @Test
    public void aFailedDownloadRemovesItsNotificationAndShowsTheButtonAgain() {
        C_PlayerActivity player = player(song("999"));
        View download = player.findViewById(R.id.download);
        download.performClick();
        // The button hides as soon as the click starts the download, before any answer from the
        // server.
        assertEquals(View.GONE, download.getVisibility());
        Host.idleUntil(() -> download.getVisibility() == View.VISIBLE);
        // After the failure no notification may remain, the toast must carry the server's 404
        // status, and no River Song.mp3 may be left in Music.
        assertEquals(null, notificationTitle());
        assertTrue(ShadowToast.getTextOfLatestToast().toString().contains("404"));
        assertFalse(new File(music, "River Song.mp3").exists());
    }
}
