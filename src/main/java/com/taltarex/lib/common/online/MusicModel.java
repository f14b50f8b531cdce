/*
 * Plain data holder for one online search result: the fields are public and also reachable through
 * getters and setters, and nothing here checks or derives a value.
 */
package com.taltarex.lib.common.online;

import android.graphics.Bitmap;

/**
 * One search result of an online source.
 */
public class MusicModel {

    /**
     * The source of the row; each search fragment stamps its own constant, such as SC, VK, WY, YN
     * or YT.
     */
    public enum Platform {
        KW, SC, VK, JMD, YT, QQ, YN, WY, MG
    }

    public enum Type {
        ONLINE
    }

    /**
     * imageUrl and tp have no setter, so the fragments write those fields directly.
     */
    public String songName;
    public String artistName;
    public String albumName;
    public String albumId;
    /**
     * The id's form depends on the platform: a VK row holds "owner_id_id" such as "5_7", a YouTube
     * row its videoId, a SoundCloud row its track id.
     */
    public String id;
    public String songUrl;
    public String imageUrl;
    /**
     * JsonSearchFragment sets "mp3" here for every row it parses.
     */
    public String filePostfix;
    public Platform platform;
    public Type tp;
    private Bitmap bitmap;

    public String getSongName() {
        return songName;
    }

    public void setSongName(String songName) {
        this.songName = songName;
    }

    public String getArtistName() {
        return artistName;
    }

    public void setArtistName(String artistName) {
        this.artistName = artistName;
    }

    public String getAlbumName() {
        return albumName;
    }

    public void setAlbumName(String albumName) {
        this.albumName = albumName;
    }

    public void setAlbumId(String albumId) {
        this.albumId = albumId;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSongUrl() {
        return songUrl;
    }

    public void setSongUrl(String songUrl) {
        this.songUrl = songUrl;
    }

    public void setFilePostfix(String filePostfix) {
        this.filePostfix = filePostfix;
    }

    public Platform getPlatform() {
        return platform;
    }

    public void setPlatform(Platform platform) {
        this.platform = platform;
    }

    /**
     * The cover already decoded for this row, or null.
     */
    public Bitmap getBitmap() {
        return bitmap;
    }
}
