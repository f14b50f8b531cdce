/*
 * Fills the base search list from a JSON track search service that pages by links. The first
 * request builds a URL from the keyword, and each response stores the link to the next page in
 * url. loadMore raises page, and searchList then reuses the stored link instead of building a new
 * one, ending the paging once no link is left. Responses arrive on an OkHttp thread and are parsed
 * there. Rows are built and handed to the adapter on the UI thread, and results are reported
 * through the base class's requestSuccess, requestFail and empty.
 */
package lanlevan.music3.my_online.fragments;

import android.net.Uri;
import android.text.TextUtils;

import com.taltarex.lib.common.online.MusicModel;
import com.taltarex.lib.common.utils.HttpUtils;

import lanlevan.music3.utils.Constants;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class JMDFragment extends C_BaseMusicFragment {


    /**
     * Only compared with page and never changed, so any page above 1 counts as a follow-up page.
     */
    int currentPage = 1;
    /**
     * Link for the next request, shared by searchList and the response callback; it is rebuilt on
     * each page-1 search and replaced on each parsed response.
     */
    String url = "";

    @Override
    protected void searchSongs() {
        // Resets page before the base class clears the list and calls request, so a new keyword
        // starts from a freshly built link.
        page = 1;
        super.searchSongs();
    }

    @Override
    protected void request() {
        super.request();
        searchList(searchQuery, page);
    }

    /**
     * 搜索接口
     */
    private void searchList(String keyword, int page) {

        // `currentPage` stays 1, so a fresh search (page 1) rebuilds the URL from the keyword.
        // Page 2 and later reuse the `url` saved from headers.next; an empty one means the last
        // page has been shown. Example: loadMore sets page to 2 and fetches the stored next URL.
        if (currentPage < page && TextUtils.isEmpty(url)) {
            empty();
            return;
        }
        // Page 1 builds a new link from the encoded keyword, dropping any next link left from an
        // earlier search.
        if (currentPage >= page)
            url = "https://api.jamendo.com/v3.0/tracks/?client_id=YOUR_CLIENT_ID&format=json&limit=20&order=downloads_total&include=stats&imagesize=200&groupby=artist_id&namesearch=" + Uri.encode(keyword);

        HttpUtils.getHttpResponse(url, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

                // getActivity returns null once the fragment is detached; the exception is
                // swallowed so a late failure does nothing.
                try {
                    getActivity().runOnUiThread(() -> {
                        requestFail();
                    });
                } catch (Exception e2) {

                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                // The body is read on the network thread; the string is parsed twice below, once
                // for results and once for headers.
                String string = response.body().string();

                JSONArray array;
                try {
                    array = new JSONObject(string).getJSONArray("results");
                    JSONObject jsonObject = new JSONObject(string).getJSONObject("headers");
                    // A body without results, headers or headers.next fails the whole response
                    // through requestFail, so none of its rows are shown.
                    url = jsonObject.getString("next");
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

                        // An empty first page shows the empty state; an empty later page ends the
                        // paging.
                        if (array == null || array.length() <= 0) {
                            empty();
                        } else {
                            // A first page replaces the rows; later pages append to them.
                            if (page==1){
                                songs.clear();
                            }
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject jsonObject;
                                try {
                                    jsonObject = array.getJSONObject(i);
                                    String id = jsonObject.getString("id");
                                    String song_name = jsonObject.getString("name");
                                    String artist_name = jsonObject.getString("artist_name");
                                    String album_id = jsonObject.getString("album_id");
                                    String album_name = jsonObject.getString("album_name");
                                    String album_image = jsonObject.getString("album_image");
                                    // Every field is read with getString, so a track missing any
                                    // of these keys throws and is skipped while the rest of the
                                    // page is kept.
                                    String audio = jsonObject.getString("audio");

                                    MusicModel song = new MusicModel();
                                    song.setSongUrl(audio);
                                    song.imageUrl = album_image;
                                    song.setSongName(song_name);
                                    song.setArtistName(artist_name);
                                    song.setAlbumName(album_name);
                                    song.setFilePostfix("mp3");
                                    song.setPlatform(MusicModel.Platform.JMD);
                                    song.tp = MusicModel.Type.ONLINE;
                                    // Only tracks whose name passes Constants.isMatch are listed,
                                    // so a page of 20 results can add fewer than 20 rows.
                                    if (Constants.isMatch(song_name))
                                        songs.add(song);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                            // Re-enables load-more, stops the refresh spinner and hides the state
                            // layout before the list is redrawn.
                            requestSuccess();
                            mAdapter.setList(songs);
                            mAdapter.notifyDataSetChanged();

                            // A new search scrolls back to the top; appended pages keep the scroll
                            // position.
                            if (page==1){
                                mRecyclerView.scrollToPosition(0);
                            }

                        }
                    });
                } catch (Exception e2) {
                }
            }
        });
    }
}
