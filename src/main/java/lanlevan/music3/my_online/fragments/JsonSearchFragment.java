package lanlevan.music3.my_online.fragments;

import android.app.Activity;
import android.net.Uri;

import com.taltarex.lib.common.online.MusicModel;
import com.taltarex.lib.common.utils.HttpUtils;

import lanlevan.music3.utils.Constants;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base for the sources whose search answers one JSON object per page. request() GETs
 * searchUrl(keyword, page) through HttpUtils; each item of items(answer) becomes a row
 * through row(item), and an item missing a field is skipped. Page 1 replaces the list, later
 * pages append to it, and a later page without rows ends the paging.
 */
abstract class JsonSearchFragment extends C_BaseMusicFragment {

    @Override
    protected void searchSongs() {
        page = 1;
        super.searchSongs();
    }

    @Override
    protected void request() {
        super.request();
        String url = searchUrl(Uri.encode(searchQuery), page);
        if (url == null) {
            mAdapter.getLoadMoreModule().loadMoreEnd();
            return;
        }
        HttpUtils.getHttpResponse(url, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(() -> requestFail());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                JSONArray array;
                try {
                    array = items(new JSONObject(response.body().string()));
                } catch (JSONException e) {
                    runOnUiThread(() -> requestFail());
                    return;
                }
                runOnUiThread(() -> showPage(array));
            }
        });
    }

    private void showPage(JSONArray array) {
        requestSuccess();
        if (!Constants.isMatch(searchQuery)) {
            empty();
            return;
        }
        if (page == 1) {
            songs.clear();
        }
        int before = songs.size();
        for (int i = 0; i < array.length(); i++) {
            try {
                MusicModel song = row(array.getJSONObject(i));
                song.setFilePostfix("mp3");
                song.tp = MusicModel.Type.ONLINE;
                if (Constants.isMatch(song.songName) && Constants.isMatchSinger(song.artistName))
                    songs.add(song);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        mAdapter.setList(songs);
        mAdapter.notifyDataSetChanged();
        if (page == 1) {
            mRecyclerView.scrollToPosition(0);
        } else if (songs.size() == before) {
            mAdapter.getLoadMoreModule().loadMoreEnd();
        }
        if (songs.size() <= 0) {
            empty();
        }
    }

    /**
     * Does nothing once the fragment has left its activity.
     */
    private void runOnUiThread(Runnable runnable) {
        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(runnable);
        }
    }

    /**
     * The search of page `page` (1 for a new search) for the URL-encoded keyword, or null when
     * there is no such page.
     */
    protected abstract String searchUrl(String keyword, int page);

    protected abstract JSONArray items(JSONObject answer) throws JSONException;

    protected abstract MusicModel row(JSONObject item) throws JSONException;
}
