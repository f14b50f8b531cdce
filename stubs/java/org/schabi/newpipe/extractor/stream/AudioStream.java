// Stand-in for the NewPipe extractor library, which no registry serves: only what this app calls.
package org.schabi.newpipe.extractor.stream;

import org.schabi.newpipe.extractor.MediaFormat;

/**
 * One audio stream of a video or track: where to fetch it, its format and average bitrate.
 */
public class AudioStream {

    public final String url;
    private final MediaFormat format;
    private final int averageBitrate;

    public AudioStream(String url, MediaFormat format, int averageBitrate) {
        this.url = url;
        this.format = format;
        this.averageBitrate = averageBitrate;
    }

    public MediaFormat getFormat() {
        return format;
    }

    public int getAverageBitrate() {
        return averageBitrate;
    }
}
