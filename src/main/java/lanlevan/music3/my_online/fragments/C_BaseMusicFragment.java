/*
 * Provides the shared search-list screen that each subclass fills from its own source.
 * onCreateView inflates the list, the swipe-to-refresh layout and the state layout, then wires the
 * adapter, the refresh listener and the load-more listener. A sticky keyword event triggers
 * searchSongs, which clears the shown rows and calls request, the hook each subclass overrides to
 * fetch one page. The subclass then reports back through requestSuccess, requestFail or empty,
 * which read isOnLoadMore to tell a first page from a later one. The fragment is registered with
 * EventBus only between onStart and onStop.
 */
package lanlevan.music3.my_online.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.chad.library.adapter.base.listener.OnLoadMoreListener;
import com.taltarex.lib.common.R;
import com.taltarex.lib.common.online.KeywordsEvent;
import com.taltarex.lib.common.online.MusicModel;
import com.taltarex.lib.common.view.DSLayout;

import lanlevan.music3.my_online.adapters.C_OnlineAdapter;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class C_BaseMusicFragment extends Fragment {

    protected RecyclerView mRecyclerView;
    protected C_OnlineAdapter mAdapter;
    protected SwipeRefreshLayout mSwipeRefreshLayout;
    protected DSLayout mDslDs;

    /**
     * Rows shown by the adapter; subclasses add each fetched page to this list and hand the same
     * list back through setList.
     */
    protected List<MusicModel> songs = new ArrayList<>();
    /**
     * Page number used by request; subclasses reset it in searchSongs and loadMore raises it by
     * one.
     */
    protected int page = 0;
    /**
     * Latest keyword from a KeywordsEvent; a null or empty keyword never starts a search.
     */
    protected String searchQuery = "";
    /**
     * True while the pending request is a load-more, so requestFail and empty keep the rows
     * already shown instead of showing an error or empty state.
     */
    protected boolean isOnLoadMore = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.lib_pub_fragment_music_search, container, false);

        mRecyclerView = view.findViewById(R.id.rv_list);
        mSwipeRefreshLayout = view.findViewById(R.id.swipeLayout);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mDslDs = view.findViewById(R.id.dsl_ds);

        // The adapter must exist before initLoadMore, which reads its load-more module.
        initAdapter();
        initRefreshLayout();
        initLoadMore();
        return view;

    }

    private void initAdapter() {
        mAdapter = new C_OnlineAdapter(getActivity());
        mAdapter.setAnimationEnable(true);
        mRecyclerView.setAdapter(mAdapter);

    }

    /**
     * Runs on the main thread because it touches views; being sticky, the last keyword posted is
     * delivered as soon as onStart registers the fragment.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky =true)
    public void onGetKeywordsEvent(KeywordsEvent event) {
        if (event == null)
            return;
        if (searchQuery != null) {
            if (!searchQuery.equals(event.getKeyword()))
                searchQuery = event.getKeyword();
        }
        // The event's keyword replaces the stored one; TextUtils.isEmpty treats null and an empty
        // string alike, so neither starts a search.
        searchQuery = event.getKeyword();
        if (TextUtils.isEmpty(searchQuery))
            return;
        searchSongs();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with unregister in onStop, since EventBus throws when the same subscriber is
        // registered twice.
        EventBus.getDefault().register(this);
    }

    private void initLoadMore() {
        mAdapter.getLoadMoreModule().setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadMore();
            }
        });
        // Auto load-more asks for the next page when the list scrolls to its end; with the
        // not-full-page option off, a first page that does not fill the screen does not trigger
        // it.
        mAdapter.getLoadMoreModule().setAutoLoadMore(true);
        mAdapter.getLoadMoreModule().setEnableLoadMoreIfNotFullPage(false);
    }


    private void initRefreshLayout() {
        mSwipeRefreshLayout.setColorSchemeResources(com.lanlevan.prodownloader.sd.R.color.colorAccent);

        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });
    }

    /**
     * Pull-to-refresh and the error-state button both rerun the search from the first page rather
     * than repeating the last request.
     */
    protected void refresh(){
        searchSongs();
    }

    protected void searchSongs() {

        // Marks the call as a fresh search and turns off load-more so no next page is requested
        // while the first one loads; requestSuccess or loadMoreError turns it back on.
        mDslDs.setState(View.GONE);
        isOnLoadMore = false;
        mSwipeRefreshLayout.setRefreshing(true);
        mAdapter.getLoadMoreModule().setEnableLoadMore(false);

        // Clears the rows before the request so old results never mix with the new first page.
        if (songs.size() > 0) {
            songs.clear();
            mAdapter.setList(songs);
            mAdapter.notifyDataSetChanged();
        }
        request();
    }

    /**
     * Hook for subclasses, which send their request here and answer with requestSuccess,
     * requestFail or empty on the main thread.
     */
    protected void request(){

    }

    /**
     * Raises page before request, so the subclass reads the next number; after page 1, scrolling
     * to the end requests page 2.
     */
    protected void loadMore() {
        isOnLoadMore = true;
        page++;
        request();
    }


    protected void requestSuccess() {
        mDslDs.setState(View.GONE);
        mSwipeRefreshLayout.setRefreshing(false);

        mAdapter.getLoadMoreModule().setEnableLoadMore(true);
    }

    protected void loadMoreError() {
        mSwipeRefreshLayout.setRefreshing(false);
        mAdapter.getLoadMoreModule().setEnableLoadMore(true);
        mAdapter.getLoadMoreModule().loadMoreFail();
    }

    /**
     * A failed later page only marks load-more as failed and keeps the rows; a failed fresh search
     * shows the error state, whose button calls refresh.
     */
    protected void requestFail() {
        if (isOnLoadMore) {
            loadMoreError();
        } else {
            mDslDs.setState(DSLayout.STATE_ERROR);
            mSwipeRefreshLayout.setRefreshing(false);
            mDslDs.setButtonClick(v -> {
                refresh();
            });
        }

    }

    /**
     * A later page without rows only ends the paging and keeps the rows already loaded; a fresh
     * search without rows shows the empty state.
     */
    protected void empty() {
        if (isOnLoadMore) {
            mAdapter.getLoadMoreModule().loadMoreEnd();
            return;
        }
        if (songs.size() > 0) {
            songs.clear();
            mAdapter.setList(songs);
            mAdapter.notifyDataSetChanged();
        }

        mSwipeRefreshLayout.setRefreshing(false);
        mDslDs.setState(DSLayout.STATE_EMPTY);
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
    @Override
    public void onStop() {
        super.onStop();
        // Stops event delivery while the fragment is stopped; a keyword posted meanwhile stays
        // sticky and arrives at the next onStart.
        EventBus.getDefault().unregister(this);
    }
}
