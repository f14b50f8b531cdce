/*
 * Lists the .mp3 files of the external storage Music folder as local songs, taking the artist from
 * each file's ID3 tags when they can be read. onCreateView wires the adapter's tap and delete
 * callbacks, then loads the folder. Both loading and deleting end in showSongs, which pushes the
 * shared songs list to the adapter and toggles the empty view. Playback is not called directly but
 * requested by a broadcast to the music service.
 */
package lanlevan.music3.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import lanlevan.music3.model.OnClickItem;
import lanlevan.music3.model.Song;
import lanlevan.music3.model.SongCollector;
import lanlevan.music3.tag_id3.ID3TagUtils;
import lanlevan.music3.tag_id3.ID3Tags;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The songs downloaded into the Music folder. A tap plays the list from that song; the
 * more-options icon deletes the song.
 */
public class C_DownloadMusicFragment extends C_BaseMusicFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        adapter.setOnclick(new OnClickItem() {
            @Override
            public void onClick(Song song) {
                // The service plays from SongCollector's list, so it gets a copy of the current
                // rows; removing a row from songs later does not alter that list object.
                SongCollector.setSongsList(new ArrayList<>(songs));
                Intent intent = new Intent("C_MusicService.ACTION_CONTROL");
                // Command 0 with the tapped row's index asks the service to play from that
                // position; indexOf uses Song equality and gives -1 if the song is no longer in
                // songs.
                intent.putExtra("command", 0);
                intent.putExtra("number", songs.indexOf(song));
                getContext().sendBroadcast(intent);
            }

            @Override
            public void onDelete(Song song, View view) {
                // The song is removed from disk, then from the play queue by its path, then from
                // the shown rows, and the view is redrawn.
                new File(song.getDataPath()).delete();
                SongCollector.removeSong(song.getDataPath());
                songs.remove(song);
                showSongs();
            }
        });
        loadSongs();
        return view;
    }

    private void loadSongs() {
        // Clearing first makes a reload replace the rows instead of adding duplicates.
        songs.clear();
        // listFiles gives null when the folder is missing or unreadable, which the null check
        // turns into an empty list; the suffix test is case-sensitive, so "X.MP3" is skipped.
        File[] files = new File(Environment.getExternalStorageDirectory(), "Music")
                .listFiles((dir, name) -> name.endsWith(".mp3"));
        if (files != null) {
            // Files compare by path, so rows come in name order, for example "A.mp3" before
            // "B.mp3".
            Arrays.sort(files);
            for (File file : files) {
                Song song = new Song();
                song.setType(Song.Type.LOCAL);
                // Drops the 4-character ".mp3" suffix: "Morning Light.mp3" gives the title
                // "Morning Light".
                song.setTitle(file.getName().substring(0, file.getName().length() - 4));
                song.setDataPath(file.getPath());
                ID3Tags tags = ID3TagUtils.getID3Tags(file);
                // Only the artist is taken from the tags; when they can't be read the song has no
                // artist.
                if (tags != null) {
                    song.setArtist(tags.getArtist());
                }
                songs.add(song);
            }
        }
        showSongs();
    }

    private void showSongs() {
        adapter.setDatas(songs);
        adapter.notifyDataSetChanged();
        // The empty view shows only when no file was found or every song has been deleted.
        noResult.setVisibility(songs.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onLoadMore(String keywords) {
        // The folder is listed whole; there is no next page.
    }
}
