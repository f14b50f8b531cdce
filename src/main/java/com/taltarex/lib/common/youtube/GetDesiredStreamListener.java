package com.taltarex.lib.common.youtube;

/**
 * Called on the main thread with the chosen audio stream, or with the reason there is none.
 */
public interface GetDesiredStreamListener {
    void onGetDesiredStream(StreamMetaData result);

    void onGetDesiredStreamError(String error);
}
