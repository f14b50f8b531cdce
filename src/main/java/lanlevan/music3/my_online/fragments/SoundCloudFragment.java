/*
 * Supplies SoundCloud's search URL, result array and row mapping to JsonSearchFragment, which
 * performs the request and the paging.
 */
package lanlevan.music3.my_online.fragments;

import com.taltarex.lib.common.online.MusicModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Searches SoundCloud tracks, 20 per page by offset. Rows carry the track id that
 * GetSoundCloudStreamTask resolves.
 */
public class SoundCloudFragment extends JsonSearchFragment {

    @Override
    protected String searchUrl(String keyword, int page) {
        // The offset is (page - 1) * 20, so page 1 starts at 0 and page 3 at 40; the keyword
        // arrives already URL-encoded.
        return "https://api-v2.soundcloud.com/search/tracks?q=" + keyword + "&client_id=YOUR_SC_CLIENT_ID&limit=20&offset=" + (page - 1) * 20;
    }

    @Override
    protected JSONArray items(JSONObject answer) throws JSONException {
        return answer.getJSONArray("collection");
    }

    @Override
    protected MusicModel row(JSONObject item) throws JSONException {
        MusicModel song = new MusicModel();
        song.setId(item.getString("id"));
        song.setSongName(item.getString("title"));
        song.setArtistName(item.getJSONObject("user").getString("username"));
        // optString keeps a row that has no artwork_url, unlike the getString fields above, whose
        // absence makes JsonSearchFragment skip the row.
        song.imageUrl = item.optString("artwork_url");
        song.setPlatform(MusicModel.Platform.SC);
        return song;
    }
}
