/*
 * Maps VK's audio.search answer into rows for JsonSearchFragment, reading the items under response
 * and keeping each track's own url as the song URL.
 */
package lanlevan.music3.my_online.fragments;

import com.taltarex.lib.common.online.MusicModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Searches VK audio, 20 rows per page by offset. Rows carry their stream URL, which
 * C_OnlineAdapter plays as it comes.
 */
public class VKFragment extends JsonSearchFragment {

    @Override
    protected String searchUrl(String keyword, int page) {
        // The offset is (page - 1) * 20, so page 2 asks for items 20 to 39.
        return "https://api.vk.com/method/audio.search?q=" + keyword + "&count=20&offset=" + (page - 1) * 20 + "&access_token=YOUR_VK_TOKEN&v=5.131";
    }

    @Override
    protected JSONArray items(JSONObject answer) throws JSONException {
        return answer.getJSONObject("response").getJSONArray("items");
    }

    @Override
    protected MusicModel row(JSONObject item) throws JSONException {
        MusicModel song = new MusicModel();
        // Joins owner_id and id with an underscore: owner 5 and audio 7 give "5_7".
        song.setId(item.getString("owner_id") + "_" + item.getString("id"));
        song.setSongName(item.getString("title"));
        song.setArtistName(item.getString("artist"));
        song.setSongUrl(item.getString("url"));
        // The album block is optional, but when present it must hold thumb, or getJSONObject
        // throws and the whole row is skipped.
        JSONObject album = item.optJSONObject("album");
        if (album != null) {
            song.setAlbumName(album.optString("title"));
            song.imageUrl = album.getJSONObject("thumb").optString("photo_300");
        }
        song.setPlatform(MusicModel.Platform.VK);
        return song;
    }
}
