/*
 * Fills the base search list from a search endpoint that pages by number. getList sends the
 * keyword and page with a mobile browser user-agent and enqueues the call on the shared OkHttp
 * client. The body is parsed on the network thread into the data.list array. Then, on the UI
 * thread, each entry becomes a MusicModel with its artists joined and its album name and picture
 * taken from the nested album object. Results go through the base class's requestSuccess,
 * requestFail and empty, and page decides whether rows replace or extend the list.
 */
package lanlevan.music3.my_online.fragments;

import android.net.Uri;
import android.util.Log;

import com.taltarex.lib.common.online.MusicModel;
import com.taltarex.lib.common.utils.HttpUtils;

import lanlevan.music3.utils.Constants;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QQFragment extends C_BaseMusicFragment {

    @Override
    protected void searchSongs() {
        // page is set before the base class calls request, so a new search asks for page 1.
        page = 1;
        super.searchSongs();
    }

    @Override
    protected void request() {
        super.request();
        getList(searchQuery, page);
    }

    private void getList(String keyWord, int pageNo) {
        // The keyword is URL-encoded and pageNo is the base class's page counter; the other query
        // values are fixed.
        String url = "http://music.mixapi.example/apiMix/search?key=" + Uri.encode(keyWord) + "&pageNo=" + pageNo + "&type=0&_p=qq&_t=1594030023687";

        Request request = new Request.Builder()
                .url(url)
                .addHeader("user-agent", "Mozilla/5.0 (iPhone; CPU iPhone OS 9_1 like Mac OS X) AppleWebKit/601.1.46 (KHTML, like Gecko) Version/9.0 Mobile/13B143 Safari/601.1")
                .build();
        HttpUtils.getOkhttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                try {
                    getActivity().runOnUiThread(() -> {
                        requestFail();
                    });
                } catch (Exception e2) {

                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String string = response.body().string();
                JSONArray array ;
                try {
                    JSONObject jsonObject = new JSONObject(string);
                    JSONObject data = jsonObject.getJSONObject("data");
                    array = data.getJSONArray("list");
                } catch (JSONException error) {
                    try {
                        getActivity().runOnUiThread(() -> {
                            requestFail();
                        });
                    } catch (Exception e) {

                    }
                    return;
                }
                try {
                    getActivity().runOnUiThread(() -> {
                        // A keyword that fails Constants.isMatch lists nothing; empty then shows
                        // the empty state or ends the paging.
                        if (!Constants.isMatch(searchQuery)){
                            empty();
                            return;
                        }

                        if (array != null && array.length() > 0) {
                            if (page==1){
                                songs.clear();
                            }
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject jsonObject = null;
                                try {
                                    jsonObject = array.getJSONObject(i);
                                    String name = jsonObject.getString("name");
                                    JSONArray ar_array = jsonObject.getJSONArray("ar");
                                    String artist = "";
                                    // Artist names are joined with & in array order, so entries A
                                    // and B give A&B; with no entries the artist stays empty.
                                    if (ar_array.length() > 0) {
                                        artist = ar_array.getJSONObject(0).getString("name");
                                        for (int j = 1; j < ar_array.length(); j++) {
                                            artist = artist +"&"+ ar_array.getJSONObject(j).getString("name");
                                        }
                                    }

                                    // Album name and picture come from the nested al object, while
                                    // the id comes from the track itself.
                                    JSONObject al = jsonObject.getJSONObject("al");
                                    String qqId = jsonObject.getString("qqId");
                                    String picUrl = al.getString("picUrl");
                                    String album =  al.getString("name");
                                    MusicModel song = new MusicModel();
                                    song.imageUrl = picUrl;
                                    song.setSongName(name);
                                    song.setArtistName(artist);
                                    song.setId(qqId);
                                    song.setAlbumName(album);
                                    song.setPlatform(MusicModel.Platform.QQ);
                                    song.setFilePostfix("mp3");
                                    song.tp = MusicModel.Type.ONLINE;
                                    // A row is kept only when its name and joined artist pass the
                                    // Constants checks; a row missing a key is logged and skipped.
                                    if (Constants.isMatch(name) && Constants.isMatchSinger(artist))
                                        songs.add(song);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }
                            // Runs after the rows are built, so load-more is re-enabled only once
                            // this page is in the list.
                            requestSuccess();
                            mAdapter.setList(songs);
                            mAdapter.notifyDataSetChanged();

                            // A new search scrolls back to the top; appended pages keep the scroll
                            // position.
                            if (page==1){
                                mRecyclerView.scrollToPosition(0);
                            }
                        } else {
                            // An empty first page shows the empty state; an empty later page
                            // ends the paging.
                            empty();
                        }
                    });
                } catch (Exception e3) {
                    // Errors while posting the update to the UI thread are only logged.
                    Log.e("失败", "获取酷狗音乐失败");
                }
            }
        });
    }


}
