/*
 * Runs the stream lookup on a shared thread pool and posts each outcome back to the main thread
 * through a Handler, so the listener never runs on the worker. pageUrl turns the id into the page
 * to look up and is the hook that subclasses override. Each executeInParallel call ends in one
 * listener call: the chosen stream, or an error message.
 */
package com.taltarex.lib.common.youtube;

import android.os.Handler;
import android.os.Looper;

import org.schabi.newpipe.extractor.stream.AudioStream;
import org.schabi.newpipe.extractor.stream.StreamInfo;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Looks up the audio streams of a YouTube video and hands the desired one to the listener: the
 * highest average bitrate with highQuality, else the lowest.
 */
public class GetVideoStreamTask {

    /**
     * A cached pool gives each concurrent lookup a thread and reuses idle ones.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool();

    private final String id;
    private final GetDesiredStreamListener listener;
    private final boolean highQuality;

    public GetVideoStreamTask(String id, GetDesiredStreamListener listener, boolean highQuality) {
        this.id = id;
        this.listener = listener;
        this.highQuality = highQuality;
    }

    protected String pageUrl(String id) {
        return "https://www.youtube.com/watch?v=" + id;
    }

    public void executeInParallel() {
        // Bound to the main looper rather than the caller's, so results reach the main thread even
        // when this is called from a background thread.
        Handler main = new Handler(Looper.getMainLooper());
        executor.execute(() -> {
            try {
                List<AudioStream> streams = StreamInfo.getInfo(pageUrl(id)).getAudioStreams();
                if (streams.isEmpty()) {
                    main.post(() -> listener.onGetDesiredStreamError("no audio stream for " + id));
                    return;
                }
                // Starts from the first stream and replaces it only on a strictly better bitrate,
                // so ties keep the earlier stream: bitrates 128, 160, 160 pick the first 160 with
                // highQuality and 128 without.
                AudioStream desired = streams.get(0);
                for (AudioStream stream : streams) {
                    int bitrate = stream.getAverageBitrate();
                    if (highQuality ? bitrate > desired.getAverageBitrate() : bitrate < desired.getAverageBitrate()) {
                        desired = stream;
                    }
                }
                StreamMetaData result = new StreamMetaData(desired);
                main.post(() -> listener.onGetDesiredStream(result));
            } catch (Exception e) {
                // String.valueOf turns a null message into the text "null", so the listener still
                // gets a string.
                main.post(() -> listener.onGetDesiredStreamError(String.valueOf(e.getMessage())));
            }
        });
    }
}
