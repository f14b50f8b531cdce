/*
 * Static song list shared across the app, with a separate counter that add, remove, clear and
 * setSongsList keep in step; size returns that counter.
 */
package lanlevan.music3.model;

import java.util.ArrayList;

public class SongCollector {

    public static int song_total_number = 0;
    private static ArrayList<Song> mySongs = new ArrayList<>();

    /**
     * An index out of range, or any other failure, yields a new empty Song instead of an
     * exception.
     */
    public static Song getSong(int id) {
        try {
            return mySongs.get(id);
        } catch (Exception e) {
            return new Song();
        }
    }

    public static void addSong(Song song) {
        mySongs.add(song);
        song_total_number++;
    }

    public static void setSong(Song song) {

    }

    public static void clear() {
        mySongs.clear();
        song_total_number = 0;
    }

    //删除歌曲
    public static void removeSong(String song_url) {
        for (int i = 0; i < mySongs.size(); i++) {
            // Only the first song whose data path matches is removed.
            if (mySongs.get(i).getDataPath().equals(song_url)) {
                mySongs.remove(i);
                song_total_number--;
                break;
            }
        }
    }

    public static int size() {
        return song_total_number;
    }

    public static void setSongsList(ArrayList<Song> song_list) {
        // The given list is kept, not copied, so the caller and this class share one list.
        mySongs = song_list;
        song_total_number = song_list.size();
    }

}
