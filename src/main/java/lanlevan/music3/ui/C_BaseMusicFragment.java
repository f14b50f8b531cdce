/*
 * Base list fragment for song results: inflates a layout with a progress bar, a prompt image, an
 * empty-state text and a vertical RecyclerView backed by a C_LocalMusicAdapter that starts with an
 * empty list. A scroll listener detects when the last row is fully visible and, if keywords is
 * non-empty, hands it to the subclass's onLoadMore. Subclasses set keywords and do the paging
 * work.
 */
package lanlevan.music3.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanlevan.prodownloader.sd.R;

import lanlevan.music3.model.C_LocalMusicAdapter;
import lanlevan.music3.model.Song;

import java.util.ArrayList;

public abstract class C_BaseMusicFragment extends Fragment {
    protected RecyclerView recyclerView;

    protected C_LocalMusicAdapter adapter;
    protected ArrayList<Song> songs = new ArrayList<>();
    protected ProgressBar loading;
    protected String keywords;
    protected TextView noResult;
    protected ImageView please;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.c_fragment_music, container, false);

        loading = view.findViewById(R.id.loading);
        please = view.findViewById(R.id.please_search);

        recyclerView = view.findViewById(R.id.recyclerView);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        noResult = view.findViewById(R.id.empty);
        adapter = new C_LocalMusicAdapter(getContext(), new ArrayList<>(), R.layout.c_local_song_list_item);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                // Returns -1 when no row is completely visible, including when the list is empty.
                int lastItemPosition = layoutManager.findLastCompletelyVisibleItemPosition();
                int totalItemCount = layoutManager.getItemCount();
                // Example: with 20 items, last fully visible index 19 equals 20 - 1, so paging
                // fires. With an empty list, -1 equals 0 - 1, so the -1 check is what stops a load
                // on an empty list.
                if (lastItemPosition == (totalItemCount - 1) && lastItemPosition != -1) {
                    // With no keywords, such as before any search, reaching the end does nothing.
                    // Each further scroll callback while the last row stays fully visible calls
                    // onLoadMore again.
                    if (!TextUtils.isEmpty(keywords)) {
                        onLoadMore(keywords);
                    }
                }
            }
        });
        return view;
    }

    /**
     * 到达底部回调
     *
     * @param keywords
     */
    public abstract void onLoadMore(String keywords);

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
