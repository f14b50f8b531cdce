/*
 * Fills the base search list from a song search service that pages by number. getList builds one
 * URL from the keyword and page number, with twenty rows per page. The response is parsed on the
 * network thread. The UI thread then checks the keyword, strips highlight tags from names, filters
 * the rows and reports through the base class's requestSuccess, requestFail or empty. searchSongs
 * resets page to 1 and the base class's loadMore raises it, so page decides whether rows replace
 * or extend the list.
 */
package lanlevan.music3.my_online.fragments;

import android.net.Uri;

import com.taltarex.lib.common.online.MusicModel;
import com.taltarex.lib.common.utils.HttpUtils;

import lanlevan.music3.utils.Constants;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class KGFragment extends C_BaseMusicFragment {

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

    private void getList(String key, int page) {
        // pagesize=20 fixes the page length; the keyword is URL-encoded and page is the counter
        // kept by the base class.
        String url = "http://msearchcdn.kugou.com/api/v3/search/song?showtype=14&highlight=em&pagesize=20&tag_aggr=1&plat=0&sver=5&keyword=" + Uri.encode(key) + "&correct=1&api_ver=1&version=9108&page=" + page + "&area_code=1&tag=1";

        HttpUtils.getHttpResponse(url, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

                // getActivity returns null once the fragment is detached; the exception is caught
                // so a late failure does nothing.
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
                JSONArray array;
                try {
                    // The rows sit under data.info; a body without that path is reported as a
                    // failed request.
                    array = new JSONObject(string).getJSONObject("data").getJSONArray("info");
                } catch (Exception error) {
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

                        // A keyword that fails Constants.isMatch shows no rows, whatever the
                        // service returned; on a later page empty only ends the paging.
                        if (!Constants.isMatch(searchQuery)) {
                            empty();
                            return;
                        }

                        if (array != null && array.length() > 0) {
                            if (page==1){
                                songs.clear();
                            }
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject jsonObject;
                                try {
                                    jsonObject = array.getJSONObject(i);
                                    String songname = jsonObject.getString("songname");
                                    // The service wraps matched text in em tags, and both tags are
                                    // removed so names show as plain text; a <em>b</em> becomes a
                                    // b.
                                    if (songname.contains("</em>")) {
                                        songname = songname.replaceAll("</em>", "");
                                    }
                                    if (songname.contains("<em>")) {
                                        songname = songname.replaceAll("<em>", "");
                                    }
                                    String singername = jsonObject.getString("singername");
                                    if (singername.contains("</em>")) {
                                        singername = singername.replaceAll("</em>", "");
                                    }
                                    if (singername.contains("<em>")) {
                                        singername = singername.replaceAll("<em>", "");
                                    }
                                    String hash = jsonObject.getString("hash");
                                    // A non-numeric duration throws and skips only this row, like
                                    // any missing key.
                                    int duration = Integer.parseInt(jsonObject.getString("duration"));
                                    String album_name = jsonObject.getString("album_name");
                                    String album_id = jsonObject.getString("album_id");
                                    String size = jsonObject.getString("filesize");
                                    String audio_id = jsonObject.getString("audio_id");
                                    MusicModel song = new MusicModel();
                                    song.setAlbumName(album_name);
                                    song.setSongName(songname);
                                    song.setPlatform(MusicModel.Platform.KW);
                                    song.setArtistName(singername);
                                    song.setId(audio_id);
                                    song.setAlbumId(album_id);
                                    song.setFilePostfix("mp3");
                                    song.tp = MusicModel.Type.ONLINE;
                                    // A row is kept only when both the song name and the singer
                                    // pass the Constants checks.
                                    if (Constants.isMatch(songname) && Constants.isMatchSinger(singername))
                                        songs.add(song);
                                } catch (Exception e) {
                                }
                            }

                            // Re-enables load-more and stops the spinner before the filtered rows
                            // are redrawn.
                            requestSuccess();
                            mAdapter.setList(songs);
                            mAdapter.notifyDataSetChanged();

                            if (page==1){
                                mRecyclerView.scrollToPosition(0);
                            }
                        }
                        // Runs after the branch above, so the empty state also appears when rows
                        // were returned but all were filtered out; for example, page 1 returns 20
                        // rows, none match, and empty shows the empty state.
                        if (songs.size() <= 0) {
                            empty();
                        }
                    });
                } catch (Exception e2) {
                }
            }
        });
    }
}
