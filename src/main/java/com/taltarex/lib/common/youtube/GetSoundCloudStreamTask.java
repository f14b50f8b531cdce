/*
 * Reuses GetVideoStreamTask's lookup and bitrate choice, overriding only pageUrl so the id is
 * resolved as a SoundCloud track.
 */
package com.taltarex.lib.common.youtube;

/**
 * The same as GetVideoStreamTask, for a SoundCloud track.
 */
public class GetSoundCloudStreamTask extends GetVideoStreamTask {

    public GetSoundCloudStreamTask(String id, GetDesiredStreamListener listener, boolean highQuality) {
        super(id, listener, highQuality);
    }

    @Override
    protected String pageUrl(String id) {
        return "https://api.soundcloud.com/tracks/" + id;
    }
}
