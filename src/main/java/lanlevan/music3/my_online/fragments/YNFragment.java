/*
 * Turns chiasenhac's music_list answer into rows for JsonSearchFragment; paging passes the page
 * number through unchanged.
 */
package lanlevan.music3.my_online.fragments;

import com.taltarex.lib.common.online.MusicModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Searches chiasenhac by 1-based page number. Rows carry the music id that C_OnlineAdapter's YN
 * branch resolves to a stream URL.
 */
public class YNFragment extends JsonSearchFragment {

    @Override
    protected String searchUrl(String keyword, int page) {
        // page goes straight into the URL, so page 1 is the first result page; the keyword has
        // already been encoded by the caller.
        return "http://old.chiasenhac.vn/api/search.php?code=CSN_API_CODE&return=json&s=" + keyword + "&page=" + page;
    }

    @Override
    protected JSONArray items(JSONObject answer) throws JSONException {
        return answer.getJSONArray("music_list");
    }

    @Override
    protected MusicModel row(JSONObject item) throws JSONException {
        MusicModel song = new MusicModel();
        // music_id, music_title and music_artist are required, and a missing one throws so the row
        // is dropped; album and cover use optString and may be absent.
        song.setId(item.getString("music_id"));
        song.setSongName(item.getString("music_title"));
        song.setArtistName(item.getString("music_artist"));
        song.setAlbumName(item.optString("music_album"));
        song.imageUrl = item.optString("music_cover");
        song.setPlatform(MusicModel.Platform.YN);
        return song;
    }
}
