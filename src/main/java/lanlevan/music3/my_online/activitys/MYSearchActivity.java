/*
 * Runs the online music search screen: a keyword from the "search_key" intent extra, the toolbar
 * search field or a tapped history row goes through search(). search() records it in a
 * recent-search list kept in preferences and posts it as a KeywordsEvent on the default EventBus.
 * Two overlapping panels swap visibility: the history list while idle, the paged result tabs while
 * isSearching is true. HistoryQueue keeps the list in memory and only writes it when save() is
 * called, so every put, delete or clear here is followed by save(). MyPagerAdapter picks the tab
 * set from the region check and the SIM state.
 */
package lanlevan.music3.my_online.activitys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.lanlevan.prodownloader.sd.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.reflect.TypeToken;
import com.taltarex.lib.common.online.KeywordsEvent;
import com.taltarex.lib.common.utils.Util;

import lanlevan.music3.App;
import lanlevan.music3.my_online.adapters.C_HistoryAdapter;
import lanlevan.music3.my_online.fragments.C_BaseMusicFragment;
import lanlevan.music3.my_online.fragments.JMDFragment;
import lanlevan.music3.my_online.fragments.KGFragment;
import lanlevan.music3.my_online.fragments.KWFragment;
import lanlevan.music3.my_online.fragments.QQFragment;
import lanlevan.music3.my_online.fragments.SoundCloudFragment;
import lanlevan.music3.my_online.fragments.VKFragment;
import lanlevan.music3.my_online.fragments.WYFragment;
import lanlevan.music3.my_online.fragments.YNFragment;
import lanlevan.music3.my_online.fragments.YTFragment;
import lanlevan.music3.tools.C_Preferences;
import lanlevan.music3.ui.activity.C_DownloadActivity;
import lanlevan.music3.utils.AdUtils;
import lanlevan.music3.utils.Constants;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class MYSearchActivity extends AppCompatActivity {
    private ViewPager pager;
    private FloatingActionButton download;
    private QQFragment qqFragment;
    private KWFragment kwFragment;
    private KGFragment kgFragment;
    private VKFragment vkFragment;
    private YNFragment ynFragment;
    private JMDFragment jmdFragment;
    private WYFragment wyFragment;
    private YTFragment ytFragment;

    private SoundCloudFragment soundCloudFragment;

    private LinearLayout viewSearch;
    private LinearLayout viewHistory;
    private ImageView backBtn;
    private Toolbar toolbar;

    private TabLayout tabLayout;
    /**
     * Filled only in the MyPagerAdapter constructor; getItem and getCount read it, so its order is
     * the tab order.
     */
    private List<C_BaseMusicFragment> fragments = new ArrayList<>();
    SearchView searchView;

    private RecyclerView rvHistory;
    private C_HistoryAdapter historyAdapter;
    private HistoryQueue historyQueue;
    private TextView clearText;

    /**
     * Null when the extra is absent; a non-empty value makes onCreateOptionsMenu run a search as
     * soon as the menu is built.
     */
    private String searchKey = null;
    MyPagerAdapter pagerAdapter;

    /**
     * Set only by search(); while true, back returns to the history panel instead of closing the
     * screen.
     */
    private boolean isSearching = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_online_search);
        backBtn = findViewById(R.id.ic_back);
        toolbar = findViewById(R.id.toolbar);
        tabLayout = findViewById(R.id.tab);
        pager = findViewById(R.id.pager);
        download = findViewById(R.id.float_download);
        viewSearch = findViewById(R.id.view_search);
        viewHistory = findViewById(R.id.view_history);
        rvHistory = findViewById(R.id.rv_history);
        clearText = findViewById(com.taltarex.lib.common.R.id.clear_text);
        searchKey = getIntent().getStringExtra("search_key");
        setSupportActionBar(toolbar);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same steps as onBackPressed, so the toolbar arrow and the system back key behave
                // alike.
                if (isSearching) {
                    isSearching = false;
                    viewSearch.setVisibility(View.INVISIBLE);
                    viewHistory.setVisibility(View.VISIBLE);
                    // The list is reloaded because searches made since it was last shown have
                    // reordered it.
                    historyAdapter.setDatas(historyQueue.list());
                    historyAdapter.notifyDataSetChanged();
                } else {
                    finish();
                }
            }
        });
        download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MYSearchActivity.this, C_DownloadActivity.class);
                startActivity(intent);
            }
        });

        // historyQueue must exist before any search, and search can only start from the menu or a
        // history tap, which come after onCreate.
        initHistory();
        initPager();
        // With a keyword, the panels keep their layout state until search() switches them from
        // onCreateOptionsMenu.
        if (TextUtils.isEmpty(searchKey)) {
            viewSearch.setVisibility(View.INVISIBLE);
            viewHistory.setVisibility(View.VISIBLE);
            isSearching = false;
        }
    }

    @Override
    public void onBackPressed() {
        if (isSearching) {
            isSearching = false;
            viewSearch.setVisibility(View.INVISIBLE);
            viewHistory.setVisibility(View.VISIBLE);
            historyAdapter.setDatas(historyQueue.list());
            historyAdapter.notifyDataSetChanged();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.c_menu_online_search, menu);
        searchView = (SearchView) menu.findItem(com.taltarex.lib.common.R.id.menu_search).getActionView();
        searchView.setQueryHint(getString(R.string.search_hint));
        // Opens the search field already expanded instead of as a collapsed icon.
        searchView.onActionViewExpanded();
        if (!TextUtils.isEmpty(searchKey)) {
            // The query-text listener is only set below, so this submit does not reach
            // onQueryTextSubmit; search is called directly on the next lines.
            searchView.setQuery(searchKey, true);
            searchView.clearFocus();
            search(searchKey);
        }
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                search(s);
                searchView.clearFocus();
                // Returning false leaves the submit unconsumed, so SearchView's default submit
                // handling also runs.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                return false;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * History is updated and saved before the panels switch, so the history panel shows this
     * keyword when the user goes back.
     */
    private void search(String s) {
        isSearching = true;
        historyQueue.put(s);
        historyQueue.save();
        viewSearch.setVisibility(View.VISIBLE);
        viewHistory.setVisibility(View.INVISIBLE);
        EventBus.getDefault().post(new KeywordsEvent(s));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AdUtils.showDelay();
    }

    private void initHistory() {
        historyQueue = new HistoryQueue(this);

        // Starts with an empty list; the saved history is loaded at the end of this method once
        // the listeners are attached.
        historyAdapter = new C_HistoryAdapter(this, new ArrayList<String>(), R.layout.adapter_search_history);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        rvHistory.setLayoutManager(layoutManager);
        rvHistory.setAdapter(historyAdapter);
        clearText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empties and saves the shared list, and the adapter is refreshed from it.
                historyQueue.clear();
                historyQueue.save();
                historyAdapter.setDatas(historyQueue.list());
                historyAdapter.notifyDataSetChanged();
            }
        });
        historyAdapter.setOnClickListener(new C_HistoryAdapter.OnClickListener() {
            @Override
            public void onClick(int position, String song) {
                search(song);
                // The menu may not be built yet when history is shown, so searchView can still be
                // null. The field only shows the keyword: the search above has already run.
                if (searchView != null) {
                    searchView.setQuery(song, false);
                    searchView.clearFocus();
                }
            }

            @Override
            public void onDelete(int position, String song) {
                // Removes the first entry equal to the keyword; put never leaves duplicates, so
                // that is the only one.
                historyQueue.delete(song);
                historyQueue.save();
                historyAdapter.setDatas(historyQueue.list());
                historyAdapter.notifyDataSetChanged();
            }
        });

        historyAdapter.setDatas(historyQueue.list());
        historyAdapter.notifyDataSetChanged();
    }

    private void initPager() {
        pagerAdapter = new MyPagerAdapter(getSupportFragmentManager());
        // Keeps every tab alive when there are more than three: with five fragments the limit is
        // 4, so all five stay loaded; with the single tab the limit is 1.
        pager.setOffscreenPageLimit(pagerAdapter.getCount() > 3 ? pagerAdapter.getCount() - 1 : pagerAdapter.getCount());
        pager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(pager);
    }

    private class MyPagerAdapter extends FragmentPagerAdapter {

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
            // The adapter is built once in initPager, so these fields are null here and each
            // fragment is created once.
            if (kwFragment == null) {
                kwFragment = new KWFragment();
            }

            if (ytFragment == null) {
                ytFragment = new YTFragment();
            }
            if (qqFragment == null) {
                qqFragment = new QQFragment();
            }
            if (kgFragment == null) {
                kgFragment = new KGFragment();
            }
            if (vkFragment == null) {
                vkFragment = new VKFragment();
            }
            if (ynFragment == null) {
                ynFragment = new YNFragment();
            }
            if (jmdFragment == null) {
                jmdFragment = new JMDFragment();
            }
            if (wyFragment == null) {
                wyFragment = new WYFragment();
            }
            if (soundCloudFragment == null) {
                soundCloudFragment = new SoundCloudFragment();
            }
            // Cleared first so a second construction would not append a second set of tabs to the
            // shared list.
            fragments.clear();
            // The region check leads to a single tab; otherwise both branches give five tabs, the
            // first adding YT only when the app flag is on and a SIM is ready.
            if (isJmd()) {
                fragments.add(jmdFragment);
            } else {
                if (App.getMyMusic().isShowYT && hasSim()) {
                    fragments.add(ytFragment);
                    fragments.add(vkFragment);
                    fragments.add(kwFragment);
                    fragments.add(wyFragment);
                    fragments.add(jmdFragment);
                } else {
                    fragments.add(vkFragment);
                    fragments.add(soundCloudFragment);
                    fragments.add(kwFragment);
                    fragments.add(wyFragment);
                    fragments.add(qqFragment);
                }
            }
        }

        @Override
        public Fragment getItem(int i) {
            return fragments.get(i);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles are the same string plus a 1-based index, e.g. position 0 gives the title
            // followed by "1".
            return getString(R.string.title) + (position + 1);
        }
    }

    public boolean isJmd() {
        return Constants.isCNorIN(this);
    }

    public boolean hasSim() {
        TelephonyManager telephonyManager = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE));
        // Only SIM_STATE_READY counts; absent, locked or unknown SIM states all return false.
        return telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY;
    }

    /**
     * Recent search keywords, newest first, kept in memory and written to preferences as a JSON
     * array of strings by save().
     */
    static class HistoryQueue {
        private List<String> history;
        private Context context;

        HistoryQueue(Context context) {
            history = new ArrayList<>();
            this.context = context;
            init();
        }

        private void init() {
            history = new ArrayList<>();
            // Nothing is stored before the first save, and an empty string leaves the list empty.
            String json = C_Preferences.getIns(context).getSearchHistory();
            if (!TextUtils.isEmpty(json)) {
                List<String> list = Util.getGsonIns().fromJson(json, new TypeToken<List<String>>() {
                }.getType());
                // Gson can return null, e.g. for the JSON text null, so that case is skipped as
                // well.
                if (list != null && list.size() > 0) {
                    history.addAll(list);
                }
            }
        }

        void delete(String key) {
            history.remove(key);
        }

        void put(String key) {
            // The trim runs before the insert and only when the size is above 50, so the list tops
            // out at 51: at 51 the last entry is dropped and the new one is added back to 51.
            if (history.size() > 50) {
                history.remove(history.size() - 1);
            }
            // A repeated keyword is moved to the front instead of stored twice.
            history.remove(key);
            history.add(0, key);
        }

        List<String> list() {
            // Returns the live backing list, not a copy, so changes from put, delete or clear show
            // through any holder of it.
            return history;
        }

        void clear() {
            history.clear();
        }

        void save() {
            // The whole list is rewritten each time, replacing the stored JSON.
            String json = Util.getGsonIns().toJson(history);
            C_Preferences.getIns(context).putSearchHistory(json);
        }
    }
}
