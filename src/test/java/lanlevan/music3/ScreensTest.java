/*
 * Robolectric tests that drive the app's main screen, downloads screen, local song rows and rating
 * dialog through their views. Before each test, Host.freshProcess() runs and the C_MusicService
 * that Host.startServices() returns is kept, so the downloads test can check what is playing.
 * main() builds a resumed MainActivity and drains the main looper so that posted work ends before
 * any assertion. rows() and rate() gather the steps that several tests share for reading a list
 * and rating the app.
 */
package lanlevan.music3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.lanlevan.prodownloader.sd.R;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import lanlevan.music3.model.C_BaseHolder;
import lanlevan.music3.model.C_LocalMusicAdapter;
import lanlevan.music3.model.OnClickItem;
import lanlevan.music3.model.Song;
import lanlevan.music3.model.SongCollector;
import lanlevan.music3.my_online.activitys.MYSearchActivity;
import lanlevan.music3.player.C_MusicService;
import lanlevan.music3.store.FeedbackDialogFragment;
import lanlevan.music3.tag_id3.ID3TagUtils;
import lanlevan.music3.tag_id3.ID3Tags;
import lanlevan.music3.ui.activity.C_DownloadActivity;
import lanlevan.music3.ui.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /**
     * Kept from setUp so a test can read the song the service took up after a row was tapped.
     */
    private C_MusicService service;

    @Before
    public void setUp() {
        Host.freshProcess();
        service = Host.startServices();
    }

    private static MainActivity main() {
        // setup() carries the activity through create, start and resume, so its views exist and
        // can be found by id.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the tasks posted to the main looper, so views filled in later are ready before the
        // caller clicks them.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    @Test
    public void theMainSearchOpensTheSearchScreenWithTheKeyword() {
        MainActivity main = main();
        ((EditText) main.findViewById(R.id.et_search)).setText(" anna ");
        main.findViewById(R.id.btn_search).performClick();
        Intent search = shadowOf(main).getNextStartedActivity();
        assertEquals(MYSearchActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("anna", search.getStringExtra("search_key"));

        ((EditText) main.findViewById(R.id.et_search)).setText("");
        main.findViewById(R.id.btn_search).performClick();
        assertFalse(shadowOf(main).getNextStartedActivity().hasExtra("search_key"));
    }

    @Test
    public void theDownloadsListShowsPlaysAndDeletesTheSongs() throws Exception {
        File music = new File(Environment.getExternalStorageDirectory(), "Music");
        music.mkdirs();
        // Both files are copies of the same mp3, so their titles come only from the file names.
        for (String title : new String[]{"Morning Light", "Wild Heart"}) {
            Files.copy(Paths.get("stubs/server/media/song.mp3"), new File(music, title + ".mp3").toPath());
        }
        // Only "Wild Heart" is given an artist, so the expected rows show "Morning Light|" with an
        // empty artist.
        ID3TagUtils.setID3Tags(new File(music, "Wild Heart.mp3"), new ID3Tags.Builder().setArtist("Kai Mendez").build(), true);

        MYSearchActivity search = SearchTest.open(null);
        // The downloads screen is reached the way a user reaches it, and the intent that started
        // it is replayed into buildActivity.
        search.findViewById(R.id.float_download).performClick();
        Intent open = shadowOf(search).getNextStartedActivity();
        C_DownloadActivity downloads = Robolectric.buildActivity(C_DownloadActivity.class, open).setup().get();
        RecyclerView list = downloads.findViewById(R.id.recyclerView);
        assertEquals("Morning Light|\nWild Heart|Kai Mendez\n", rows(list));

        list.getChildAt(1).performClick();
        // Waits until the service reports status 0 before the playing song is read.
        Host.idleUntil(() -> C_MusicService.getCurrent_status() == 0);
        assertEquals("Wild Heart", service.getSong().getTitle());
        // The collector holds both listed songs, not only the tapped one.
        assertEquals(2, SongCollector.size());

        // After layout, row 0 is "Morning Light", so its more_options button deletes that file and
        // drops it from the collector and from the list.
        list.getChildAt(0).findViewById(R.id.more_options).performClick();
        assertFalse(new File(music, "Morning Light.mp3").exists());
        assertEquals(1, SongCollector.size());
        assertEquals("Wild Heart|Kai Mendez\n", rows(list));
        // "Wild Heart" has moved up to row 0, so the same click deletes the last song; the empty
        // view must then show.
        list.getChildAt(0).findViewById(R.id.more_options).performClick();
        assertEquals("", rows(list));
        assertEquals(View.VISIBLE, downloads.findViewById(R.id.empty).getVisibility());
    }

    @Test
    public void aRecycledRowShowsOnlyItsOwnCoverAndHandlers() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        byte[] png = Files.readAllBytes(Paths.get("stubs/server/media/cover.png"));
        // A one-slot array, so the supplier lambda reads the flag that the test changes later.
        boolean[] hasArt = {true};
        List<Boolean> closed = new ArrayList<>();
        // Each stream opened for this album-art URI takes the next slot in closed, and its close()
        // marks that slot true; while hasArt is false, no stream is given.
        shadowOf(app.getContentResolver()).registerInputStreamSupplier(Uri.parse("content://media/external/audio/albumart/0"), () -> {
            if (!hasArt[0]) {
                return null;
            }
            // The slot index is taken before the add, so the first stream uses slot 0, the second
            // slot 1, and so on.
            int at = closed.size();
            closed.add(false);
            return new ByteArrayInputStream(png) {
                @Override
                public void close() {
                    closed.set(at, true);
                }
            };
        });
        Song local = new Song();
        local.setType(Song.Type.LOCAL);
        // Left at its default type, unlike local, so binding it must clear what the local row set.
        Song online = new Song();
        List<Song> clicked = new ArrayList<>();
        C_LocalMusicAdapter adapter = new C_LocalMusicAdapter(app, Arrays.asList(local, online), R.layout.c_local_song_list_item);
        adapter.setOnclick(new OnClickItem() {
            @Override
            public void onClick(Song song) {
                clicked.add(song);
            }

            @Override
            public void onDelete(Song song, View view) {
                clicked.add(song);
            }
        });
        // One holder is bound to both positions in turn, the way a RecyclerView reuses a row.
        C_BaseHolder row = adapter.onCreateViewHolder(new FrameLayout(app), 0);
        ImageView cover = row.getView(R.id.song_image);

        adapter.onBindViewHolder(row, 0);
        assertTrue(cover.getDrawable() instanceof BitmapDrawable);
        // At least one cover stream must have been opened, so the check on the next line cannot
        // pass with nothing to check.
        assertFalse(closed.isEmpty());
        assertFalse("every cover stream is closed", closed.contains(false));

        hasArt[0] = false;
        // Position 1 is the online song; with no art offered, the reused cover must fall back to
        // the default icon and not keep the local bitmap.
        adapter.onBindViewHolder(row, 1);
        assertEquals(R.drawable.default_album_icon, shadowOf(cover.getDrawable()).getCreatedFromResId());
        row.itemView.performClick();
        row.getView(R.id.more_options).performClick();
        // Neither tap may reach the listener, so the handlers from the local binding must not be
        // left on the reused row.
        assertTrue(clicked.isEmpty());
    }

    /**
     * Lays the list out first so its children are current, then writes "title|artist\n" for each
     * attached child; only rows on screen are counted.
     */
    private static String rows(RecyclerView list) {
        Host.layOut(list);
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows.append(((TextView) row.findViewById(R.id.title)).getText()).append('|')
                    .append(((TextView) row.findViewById(R.id.artist)).getText()).append('\n');
        }
        return rows.toString();
    }

    /**
     * Backs out of the main screen, picks the face and confirms the rating dialog.
     */
    private static MainActivity rate(int face) {
        MainActivity main = main();
        // Pressing back on the main screen is what brings up the dialog tagged "feedback".
        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("feedback");
        ViewGroup faces = dialog.getDialog().findViewById(R.id.smile_rating);
        // Faces are 1-based: face 5 clicks child 4.
        faces.getChildAt(face - 1).performClick();
        dialog.getDialog().findViewById(R.id.ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Passes whether the dialog was torn down (null) or only hidden.
        assertFalse(dialog.getDialog() != null && dialog.getDialog().isShowing());
        return main;
    }

    @Test
    public void aHighRatingOpensTheStorePageAndStopsTheOffers() {
        // Rating 5 should open the store page for this package and turn the offer off.
        MainActivity main = rate(5);
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(Uri.parse("market://details?id=com.lanlevan.prodownloader.sd"), store.getData());
        assertFalse(FeedbackDialogFragment.isShowFeedbackDialog(main));
        // With the offer off, back closes the main screen instead of showing the dialog again.
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void aLowRatingOnlyClosesTheDialog() {
        // Rating 2 starts nothing, and the offer stays on for later back presses.
        MainActivity main = rate(2);
        assertNull(shadowOf(main).getNextStartedActivity());
        assertTrue(FeedbackDialogFragment.isShowFeedbackDialog(main));
    }
}
