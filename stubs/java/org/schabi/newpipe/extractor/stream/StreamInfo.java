// Stand-in for the NewPipe extractor library, which no registry serves: only what this app calls.
// Instead of scraping the service's pages it asks the page URL for a JSON stream list, which the
// stand-in server in stubs/server answers:
// {"audioStreams":[{"url":"...","format":"M4A","averageBitrate":128}]}
package org.schabi.newpipe.extractor.stream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.schabi.newpipe.extractor.MediaFormat;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class StreamInfo {

    private final List<AudioStream> audioStreams = new ArrayList<>();

    /**
     * Fetches the streams of the video or track at url; an unknown one throws IOException.
     */
    public static StreamInfo getInfo(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
            }
            String body;
            try (InputStream in = connection.getInputStream()) {
                body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            StreamInfo info = new StreamInfo();
            JSONArray streams = new JSONObject(body).getJSONArray("audioStreams");
            for (int i = 0; i < streams.length(); i++) {
                JSONObject stream = streams.getJSONObject(i);
                info.audioStreams.add(new AudioStream(stream.getString("url"),
                        MediaFormat.valueOf(stream.getString("format")), stream.getInt("averageBitrate")));
            }
            return info;
        } catch (org.json.JSONException | IllegalArgumentException e) {
            throw new IOException("no stream list at " + url, e);
        } finally {
            connection.disconnect();
        }
    }

    public List<AudioStream> getAudioStreams() {
        return audioStreams;
    }
}
