// Stand-in for mobile-ffmpeg, which no registry serves: only what this app calls.
package com.arthenica.mobileffmpeg;

public interface ExecuteCallback {
    void apply(long executionId, int returnCode);
}
