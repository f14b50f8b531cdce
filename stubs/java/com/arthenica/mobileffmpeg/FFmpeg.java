// Stand-in for mobile-ffmpeg, which no registry serves: only what this app calls. It hands the
// same arguments to the machine's ffmpeg program (Debian's package).
package com.arthenica.mobileffmpeg;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

public class FFmpeg {

    private static final AtomicLong executionIds = new AtomicLong(3000);

    /**
     * Runs ffmpeg with arguments on its own thread; callback gets its exit code on the main thread.
     */
    public static long executeAsync(String[] arguments, ExecuteCallback callback) {
        long executionId = executionIds.incrementAndGet();
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            int returnCode;
            try {
                List<String> command = new ArrayList<>();
                command.add("ffmpeg");
                command.addAll(Arrays.asList(arguments));
                returnCode = new ProcessBuilder(command)
                        .redirectInput(new File("/dev/null"))
                        .redirectOutput(ProcessBuilder.Redirect.DISCARD)
                        .redirectError(ProcessBuilder.Redirect.DISCARD)
                        .start().waitFor();
            } catch (Exception e) {
                returnCode = 1;
            }
            int code = returnCode;
            main.post(() -> callback.apply(executionId, code));
        }).start();
        return executionId;
    }
}
