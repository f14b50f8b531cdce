/*
 * Holds one play-queue entry's metadata through plain getters and setters; C_MusicService reads
 * the entry at the current index from SongCollector.
 */
package lanlevan.music3.model;

import android.graphics.Bitmap;

import com.taltarex.lib.common.online.MusicModel;

/**
 * One entry of the play queue: an online result (the default) or a LOCAL file.
 */
public class Song {

    public enum Type {
        LOCAL, ONLINE
    }

    private String title;
    private String artist;
    private String album;
    private String imageUrl;
    /**
     * C_MusicService hands this to MediaPlayer.setDataSource, so it must be a path or URL the
     * player can open.
     */
    private String dataPath;
    private String id;
    private long albumId;
    private Bitmap album_icon;
    /**
     * Uses MusicModel's Platform, so an online result keeps its source when it becomes a queue
     * entry.
     */
    private MusicModel.Platform platform;
    /**
     * Starts as ONLINE, so only local entries need setType(LOCAL).
     */
    private Type type = Type.ONLINE;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public String getAlbum() {
        return album;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getDataPath() {
        return dataPath;
    }

    public void setDataPath(String dataPath) {
        this.dataPath = dataPath;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public long getAlbumId() {
        return albumId;
    }

    public void setAlbum_icon(Bitmap album_icon) {
        this.album_icon = album_icon;
    }

    public MusicModel.Platform getPlatform() {
        return platform;
    }

    public void setPlatform(MusicModel.Platform platform) {
        this.platform = platform;
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }
}
