package lanlevan.music3;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.chad.library.adapter.base.loadmore.LoadMoreStatus;
import com.lanlevan.prodownloader.sd.R;
import com.taltarex.lib.common.online.MusicModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import lanlevan.music3.my_online.activitys.MYSearchActivity;
import lanlevan.music3.my_online.adapters.C_OnlineAdapter;
import lanlevan.music3.my_online.fragments.JMDFragment;
import lanlevan.music3.my_online.fragments.KWFragment;
import lanlevan.music3.my_online.fragments.QQFragment;
import lanlevan.music3.my_online.fragments.SoundCloudFragment;
import lanlevan.music3.my_online.fragments.VKFragment;
import lanlevan.music3.my_online.fragments.WYFragment;
import lanlevan.music3.my_online.fragments.YTFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    /**
     * The rows that every tab is expected to list, in this order, for the keyword "anna".
     */
    private static final List<String> ANNA = Arrays.asList("Morning Light", "Midnight Train", "River Song");

    @Before
    public void setUp() throws Exception {
        // Started before freshProcess so the server is up before the app begins fetching.
        Host.startStandIn();
        Host.freshProcess();
    }

    /**
     * A null key leaves out the "search_key" extra, so the screen opens with no search.
     */
    static MYSearchActivity open(String key) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MYSearchActivity.class);
        if (key != null) {
            intent.putExtra("search_key", key);
        }
        MYSearchActivity activity = Robolectric.buildActivity(MYSearchActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Gives the class of each pager page in pager order; the comparison covers both which tabs
     * show and their order.
     */
    static List<Class<?>> tabs(MYSearchActivity activity) {
        ViewPager pager = activity.findViewById(R.id.pager);
        List<Class<?>> tabs = new ArrayList<>();
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            tabs.add(((androidx.fragment.app.FragmentPagerAdapter) pager.getAdapter()).getItem(i).getClass());
        }
        return tabs;
    }

    /**
     * Scans the fragments the activity has attached and returns the first one of the asked type;
     * the AssertionError names the missing tab.
     */
    static <T extends Fragment> T tab(MYSearchActivity activity, Class<T> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError("no tab " + type.getSimpleName());
    }

    static C_OnlineAdapter adapter(Fragment tab) {
        return (C_OnlineAdapter) ((RecyclerView) tab.getView().findViewById(R.id.rv_list)).getAdapter();
    }

    static List<String> titles(Fragment tab) {
        List<String> titles = new ArrayList<>();
        for (MusicModel row : adapter(tab).getData()) {
            titles.add(row.songName);
        }
        return titles;
    }

    /**
     * Waits for at least count rows, then returns them all, so surplus rows still fail the
     * caller's equality check.
     */
    static List<String> rowsOnceListed(Fragment tab, int count) {
        Host.idleUntil(() -> titles(tab).size() >= count);
        return titles(tab);
    }

    /**
     * The tab list must match exactly, and then every tab must list the same rows; each failure is
     * labelled with the tab's simple name.
     */
    private static void assertTabsList(MYSearchActivity activity, List<Class<?>> expected, List<String> rows) {
        assertEquals(expected, tabs(activity));
        for (Class<?> type : expected) {
            assertEquals(type.getSimpleName(), rows, rowsOnceListed(tab(activity, type.asSubclass(Fragment.class)), rows.size()));
        }
    }

    @Test
    public void withYouTubeShownEachTabListsItsSourcesMatches() {
        assertTabsList(open("anna"), Arrays.asList(YTFragment.class, VKFragment.class, KWFragment.class,
                WYFragment.class, JMDFragment.class), ANNA);
    }

    /**
     * With the SIM absent, the YouTube and Jamendo tabs give way to SoundCloud and QQ, as the two
     * expected lists show.
     */
    private static void withoutSim() {
        TelephonyManager telephony = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_ABSENT);
    }

    @Test
    public void withoutSimEachTabListsItsSourcesMatches() {
        withoutSim();
        assertTabsList(open("anna"), Arrays.asList(VKFragment.class, SoundCloudFragment.class, KWFragment.class,
                WYFragment.class, QQFragment.class), ANNA);
    }

    @Test
    public void aKeywordWithAnAmpersandIsSearchedWhole() {
        withoutSim();
        // Only "R&B Groove" is expected, so the keyword must reach each source whole and not be
        // split at the ampersand.
        assertTabsList(open("r&b"), Arrays.asList(VKFragment.class, SoundCloudFragment.class, KWFragment.class,
                WYFragment.class, QQFragment.class), Arrays.asList("R&B Groove"));
    }

    @Test
    public void inIndiaOnlyJamendoIsShown() {
        TelephonyManager telephony = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
        // Country "in" alone cuts the tabs down to Jamendo.
        shadowOf(telephony).setSimCountryIso("in");
        assertTabsList(open("anna"), Arrays.<Class<?>>asList(JMDFragment.class), ANNA);
    }

    @Test
    public void rowsOfABlockedSingerAreLeftOut() {
        KWFragment kw = tab(open("night"), KWFragment.class);
        // Of the matches for "night", only "Midnight Train" is expected to be left.
        assertEquals(Arrays.asList("Midnight Train"), rowsOnceListed(kw, 1));
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPage() {
        WYFragment wy = tab(open("a"), WYFragment.class);
        // The first page holds 10 rows; the next one loads only after the scroll to the end.
        assertEquals(10, rowsOnceListed(wy, 10).size());
        scrollToTheEnd(wy);
        // The 12th match is left out: its singer is blocked.
        assertEquals("Wild Heart", rowsOnceListed(wy, 11).get(10));
    }

    /**
     * Scrolls to the last row, then lays the list out so that the adapter's load-more module sees
     * the end was reached.
     */
    private static void scrollToTheEnd(Fragment tab) {
        RecyclerView list = tab.getView().findViewById(R.id.rv_list);
        list.scrollToPosition(adapter(tab).getItemCount() - 1);
        Host.layOut(list);
    }

    @Test
    public void aLaterPageWithoutRowsKeepsTheRowsAndEndsThePaging() {
        withoutSim();
        QQFragment qq = tab(open("a"), QQFragment.class);
        assertEquals(10, rowsOnceListed(qq, 10).size());
        scrollToTheEnd(qq);
        // Page two adds one row (10 → 11); the second scroll asks for page three, which has no
        // rows.
        assertEquals(11, rowsOnceListed(qq, 11).size());
        scrollToTheEnd(qq);
        // Also stops on an empty list, so a list wiped by the empty page fails the next assertion
        // instead of leaving the wait to spin on.
        Host.idleUntil(() -> adapter(qq).getLoadMoreModule().getLoadMoreStatus() == LoadMoreStatus.End || titles(qq).isEmpty());
        assertEquals(11, titles(qq).size());
    }

    @Test
    public void aKeywordWithoutMatchesShowsTheEmptyState() {
        KWFragment kw = tab(open("zzzz"), KWFragment.class);
        View state = kw.getView().findViewById(R.id.dsl_ds);
        Host.idleUntil(() -> state.getVisibility() == View.VISIBLE);
        // The state view shows the library's empty text for a keyword that matches nothing.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.lib_pub_empty), Host.screenText(state).trim());
    }

    @Test
    public void aFailedSearchShowsTheErrorStateWhoseButtonSearchesAgain() throws Exception {
        // With the server stopped, the search fails and the error state must show.
        Host.stopStandIn();
        KWFragment kw;
        try {
            kw = tab(open("anna"), KWFragment.class);
            View state = kw.getView().findViewById(R.id.dsl_ds);
            Host.idleUntil(() -> state.getVisibility() == View.VISIBLE);
            // The error text and the retry label appear on two lines.
            assertEquals(RuntimeEnvironment.getApplication().getString(R.string.lib_pub_error) + "\n"
                    + RuntimeEnvironment.getApplication().getString(R.string.lib_pub_retry_button), Host.screenText(state).trim());
        } finally {
            // Restarted in finally, so a failed assertion does not leave the server down for the
            // rest of this test.
            Host.startStandIn();
        }
        View state = kw.getView().findViewById(R.id.dsl_ds);
        // With the server back, the retry button must fetch the rows again and hide the state
        // view.
        findButton(state).performClick();
        assertEquals(ANNA, rowsOnceListed(kw, 3));
        assertEquals(View.GONE, state.getVisibility());
    }

    /**
     * Checks only direct children and returns the first Button found.
     */
    private static View findButton(View state) {
        android.view.ViewGroup group = (android.view.ViewGroup) state;
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i) instanceof android.widget.Button) {
                return group.getChildAt(i);
            }
        }
        throw new AssertionError("no button");
    }

    @Test
    public void historyKeepsEachSearchNewestFirstAcrossScreens() {
        MYSearchActivity search = open(null);
        androidx.appcompat.widget.SearchView field = search.findViewById(R.id.menu_search);
        // Each submit runs a search and each back press returns to the history; "moon" typed twice
        // must show once, at the top: "moon", "anna".
        for (String keyword : Arrays.asList("moon", "anna", "moon")) {
            field.setQuery(keyword, true);
            search.onBackPressed();
        }
        RecyclerView history = search.findViewById(R.id.rv_history);
        assertEquals(View.VISIBLE, search.findViewById(R.id.view_history).getVisibility());
        assertEquals("moon\nanna\n", firstRows(history, 2));
        // A tap searches again.
        history.getChildAt(1).performClick();
        assertEquals(View.VISIBLE, search.findViewById(R.id.view_search).getVisibility());
        search.onBackPressed();
        assertEquals("anna\nmoon\n", firstRows(history, 2));
        // Kept when the screen is opened anew.
        RecyclerView again = open(null).findViewById(R.id.rv_history);
        assertEquals("anna\nmoon\n", firstRows(again, 2));
        // The delete icon removes one, the clear text all.
        again.getChildAt(0).findViewById(R.id.iv_delete).performClick();
        assertEquals("moon\n", firstRows(again, 1));
        assertEquals("moon\n", firstRows(open(null).findViewById(R.id.rv_history), 1));
        ((android.app.Activity) again.getContext()).findViewById(R.id.clear_text).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, again.getAdapter().getItemCount());
        assertEquals(0, ((RecyclerView) open(null).findViewById(R.id.rv_history)).getAdapter().getItemCount());
    }

    /**
     * Lays the list out, then reads tv_tag from the first count children; it fails if fewer rows
     * are shown.
     */
    private static String firstRows(RecyclerView list, int count) {
        Host.layOut(list);
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < count; i++) {
            rows.append(((TextView) list.getChildAt(i).findViewById(R.id.tv_tag)).getText()).append('\n');
        }
        return rows.toString();
    }
}
