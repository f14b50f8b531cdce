package lanlevan.music3.my_online.fragments;

import com.taltarex.lib.common.online.MusicModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Searches NetEase results through the mix API (_p=163) by 1-based page number.
 */
public class WYFragment extends JsonSearchFragment {

    @Override
    protected String searchUrl(String keyword, int page) {
        return "http://music.mixapi.example/apiMix/search?key=" + keyword + "&pageNo=" + page + "&type=0&_p=163&_t=1594030023687";
    }

    @Override
    protected JSONArray items(JSONObject answer) throws JSONException {
        return answer.getJSONObject("data").getJSONArray("list");
    }

    @Override
    protected MusicModel row(JSONObject item) throws JSONException {
        // All artists are joined with "&", as in QQFragment.
        JSONArray ar = item.getJSONArray("ar");
        StringBuilder artist = new StringBuilder();
        for (int j = 0; j < ar.length(); j++) {
            if (j > 0) artist.append("&");
            artist.append(ar.getJSONObject(j).getString("name"));
        }
        JSONObject al = item.getJSONObject("al");
        MusicModel song = new MusicModel();
        song.setSongName(item.getString("name"));
        song.setArtistName(artist.toString());
        // The id that C_OnlineAdapter's WY branch resolves to a stream URL.
        song.setId(item.getString("id"));
        song.setAlbumName(al.getString("name"));
        song.imageUrl = al.getString("picUrl");
        song.setPlatform(MusicModel.Platform.WY);
        return song;
    }
}
