/*
 * Pages YouTube search through a token: items stores each answer's nextPageToken, and searchUrl
 * appends it for any page after the first or returns null, which JsonSearchFragment treats as the
 * end of paging.
 */
package lanlevan.music3.my_online.fragments;

import com.taltarex.lib.common.online.MusicModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Searches YouTube videos, 20 per page; later pages follow the nextPageToken of the previous
 * answer. Rows carry the video id that GetVideoStreamTask resolves, and the channel as album.
 */
public class YTFragment extends JsonSearchFragment {

    /**
     * Written by items for one answer and read by searchUrl for the next request, so pages must be
     * requested in order; it starts with no token, meaning no next page.
     */
    private String nextPageToken = "";

    @Override
    protected String searchUrl(String keyword, int page) {
        String url = "https://www.googleapis.com/youtube/v3/search?part=snippet&type=video&maxResults=20&key=YOUR_YT_KEY&q=" + keyword;
        if (page == 1) {
            return url;
        }
        // Without a token from the last answer there is no further page, and returning null makes
        // the caller end load-more instead of sending a request.
        return nextPageToken.isEmpty() ? null : url + "&pageToken=" + nextPageToken;
    }

    @Override
    protected JSONArray items(JSONObject answer) throws JSONException {
        nextPageToken = answer.optString("nextPageToken");
        return answer.getJSONArray("items");
    }

    @Override
    protected MusicModel row(JSONObject item) throws JSONException {
        JSONObject snippet = item.getJSONObject("snippet");
        String videoId = item.getJSONObject("id").getString("videoId");
        String channel = snippet.getString("channelTitle");
        MusicModel song = new MusicModel();
        song.setId(videoId);
        // The video id is stored as both the id and the album id.
        song.setAlbumId(videoId);
        song.setSongName(snippet.getString("title"));
        song.setArtistName(channel);
        song.setAlbumName(channel);
        // The medium thumbnail URL is required; a result without it throws and is skipped.
        song.imageUrl = snippet.getJSONObject("thumbnails").getJSONObject("medium").getString("url");
        song.setPlatform(MusicModel.Platform.YT);
        return song;
    }
}
