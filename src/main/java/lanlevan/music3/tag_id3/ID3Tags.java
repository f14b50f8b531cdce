/*
 * Immutable holder of a song's title, artist, album and cover bitmap, filled through the chained
 * setters of the mutable Builder. Each build() call makes a new ID3Tags from the Builder's current
 * values. Any value never set stays null, so readers such as getArtist must allow null. The Bitmap
 * reference is shared with the Builder, not copied.
 */
package lanlevan.music3.tag_id3;

import android.graphics.Bitmap;

/**
 * The ID3 values to write into a song file, made with its Builder.
 */
public class ID3Tags {

    private final String title;
    private final String artist;
    private final String album;
    private final Bitmap coverBitmap;

    /**
     * Private, so instances come only from Builder.build; later setter calls on the same Builder
     * leave an ID3Tags already built unchanged.
     */
    private ID3Tags(Builder builder) {
        title = builder.title;
        artist = builder.artist;
        album = builder.album;
        coverBitmap = builder.coverBitmap;
    }

    public String getTitle() {
        return title;
    }

    public String getArtist() {
        return artist;
    }

    public String getAlbum() {
        return album;
    }

    public Bitmap getCoverBitmap() {
        return coverBitmap;
    }

    public static class Builder {
        private String title;
        private String artist;
        private String album;
        private Bitmap coverBitmap;

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setArtist(String artist) {
            this.artist = artist;
            return this;
        }

        public Builder setAlbum(String album) {
            this.album = album;
            return this;
        }

        public Builder setCoverBitmap(Bitmap coverBitmap) {
            this.coverBitmap = coverBitmap;
            return this;
        }

        public ID3Tags build() {
            return new ID3Tags(this);
        }
    }
}
