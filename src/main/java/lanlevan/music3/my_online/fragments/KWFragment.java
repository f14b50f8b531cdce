/*
 * Fills the base search list from a song search service that needs a token. Each request carries
 * the token from App.getMyMusic().kwCookie, both as a csrf header and inside a cookie, together
 * with browser-like headers. getKwList builds a numbered-page URL with twenty rows and a new
 * random request id, then enqueues it on the shared OkHttp client. The body is parsed on the
 * network thread and the list is filled on the UI thread. Results go through the base class's
 * requestSuccess, requestFail and empty, and page decides whether rows replace or extend the list.
 */
package lanlevan.music3.my_online.fragments;

import android.net.Uri;

import com.taltarex.lib.common.online.MusicModel;
import com.taltarex.lib.common.utils.HttpUtils;

import lanlevan.music3.App;
import lanlevan.music3.utils.Constants;

import java.io.IOException;
import java.util.UUID;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class KWFragment extends C_BaseMusicFragment {


    @Override
    protected void searchSongs() {
        // page is set before the base class calls request, so a new search asks for page 1.
        page = 1;
        super.searchSongs();
    }

    @Override
    protected void request() {
        super.request();
        getKwList(searchQuery, page);
    }
    private void getKwList(String keyword, int pn ) {
        // pn is the page number and rn=20 the page size; reqId is a new random UUID on each call.
        String url = "http://www.kuwo.cn/api/www/search/searchMusicBykeyWord?key=" + Uri.encode(keyword) + "&pn="+pn+"&rn=20&reqId=" + UUID.randomUUID();

        Request request = new Request.Builder()
                .url(url)
                .addHeader("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/67.0.3396.99 Safari/537.36")
                .addHeader("csrf", App.getMyMusic().kwCookie)
                .addHeader("Host", "www.kuwo.cn")
                .addHeader("Referer", "http://www.kuwo.cn/search/list")
                .addHeader("Cookie", "kw_token=" + App.getMyMusic().kwCookie)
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
                    // Rows sit under data.list; a body that does not parse to that path is
                    // reported through requestFail.
                    array = data.getJSONArray("list");
                } catch (Exception e) {
                    try {
                        getActivity().runOnUiThread(() -> {
                            requestFail();
                        });
                    } catch (Exception e2) {
                    }
                    return;
                }
                try {
                    getActivity().runOnUiThread(() -> {
                        // Runs before any check, so load-more is turned back on and the spinner
                        // stops even when the keyword or the rows then lead to empty.
                        requestSuccess();
                        // A keyword that fails Constants.isMatch lists nothing.
                        if (!Constants.isMatch(searchQuery)){
                            empty();
                            return;
                        }

                        if (array != null && array.length() > 0) {
                            // Page 1 replaces the rows; later pages append.
                            if (page==1)
                                songs.clear();
                            for (int i = 0; i < array.length(); i++) {
                                try {
                                    JSONObject jsonObject = array.getJSONObject(i);
                                    String rid = jsonObject.getString("rid");
                                    String name = jsonObject.getString("name");
                                    String artist = jsonObject.getString("artist");
                                    String albumid = jsonObject.getString("albumid");
                                    String album =  jsonObject.getString("album");
                                    String albumpic = jsonObject.getString("albumpic");
                                    MusicModel song = new MusicModel();
                                    song.imageUrl = albumpic;
                                    song.setAlbumName(album);
                                    song.setSongName(name);
                                    song.setPlatform(MusicModel.Platform.KW);
                                    song.setArtistName(artist);
                                    song.setId(rid);
                                    song.setAlbumId(albumid);
                                    song.setFilePostfix("mp3");
                                    song.tp = MusicModel.Type.ONLINE;
                                    // A row is kept only when both its name and its artist pass
                                    // the Constants checks; a row missing any key is skipped.
                                    if (Constants.isMatch(name)&& Constants.isMatchSinger(artist))
                                        songs.add(song);
                                } catch (Exception e) {
                                }
                            }
                            mAdapter.setList(songs);
                            mAdapter.notifyDataSetChanged();

                            if (page==1){
                                mRecyclerView.scrollToPosition(0);
                            }
                        }

                        // Shows the empty state when the list holds no rows, either because none
                        // came back or because all were filtered out.
                        if (songs.size() <= 0) {
                            empty();
                        }

                    });
                } catch (Exception e2) {
                    // A failure to post the update is handled like a failed request.
                    try {
                        getActivity().runOnUiThread(() -> {
                            requestFail();
                        });
                    } catch (Exception e) {
                    }

                }
            }
        });

    }
}
