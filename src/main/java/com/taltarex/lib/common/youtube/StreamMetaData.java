package com.taltarex.lib.common.youtube;

import android.net.Uri;

import org.schabi.newpipe.extractor.MediaFormat;
import org.schabi.newpipe.extractor.stream.AudioStream;

/**
 * Holds one audio stream's details: the url is parsed into a Uri once, and averageBitrate is
 * its average bitrate.
 */
public class StreamMetaData {

    private Uri     uri;
    private MediaFormat format;
    public int averageBitrate = 0;

    public StreamMetaData(AudioStream stream){
        setUri(stream.url);
        this.format = stream.getFormat();
        this.averageBitrate = stream.getAverageBitrate();
    }

    private void setUri(String url) {
        this.uri = Uri.parse(url);
    }

    public Uri getUri() {
        return uri;
    }

    public MediaFormat getFormat() {
        return format;
    }

    @Override
    public String toString() {
        return "URI:  " + getUri() + "\nFORMAT:  " + getFormat() + "\n";
    }
}
