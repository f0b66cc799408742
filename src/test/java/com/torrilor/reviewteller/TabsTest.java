/*
 * Checks MainActivity's three tabs under Robolectric against data seeded into Firestore before or
 * during each test. FirebaseFirestore.getInstance makes a fresh in-memory store whenever the
 * current Application changes, and Robolectric gives each test a new Application, so every test
 * starts with no documents. Each test seeds reviews, likes or suggestions, opens the activity,
 * then reads the cards bound in the RecyclerViews and the Intents their clicks start. Reads follow
 * idle() or waitFor so that queued loads, fragment swaps and filtering have finished first.
 */
package com.torrilor.reviewteller;

import static com.torrilor.reviewteller.Fixtures.idle;
import static com.torrilor.reviewteller.Fixtures.items;
import static com.torrilor.reviewteller.Fixtures.like;
import static com.torrilor.reviewteller.Fixtures.review;
import static com.torrilor.reviewteller.Fixtures.text;
import static com.torrilor.reviewteller.Fixtures.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SearchView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.firebase.firestore.FirebaseFirestore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class TabsTest {

    /**
     * setup() takes the activity through create, start and resume; idle() then lets work queued
     * during setup run before any list is read.
     */
    private MainActivity open() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    /**
     * The fragment now shown in main_container, which each tab button replaces.
     */
    private Object tab(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_container);
    }

    /**
     * The document id is the suggid, so seeding the same suggid again replaces that document
     * through set() rather than adding a second one. Runtime and genre are the same for every
     * suggestion; checkOpt decides whether the card is shown as featured.
     */
    private void suggestion(String suggid, String name, String checkOpt) {
        Map<String, Object> suggestion = new HashMap<>();
        suggestion.put("suggid", suggid);
        suggestion.put("movie_name", name);
        suggestion.put("checkOpt", checkOpt);
        suggestion.put("runtime", "2hr 5m");
        suggestion.put("genre", "Crime");
        FirebaseFirestore.getInstance().collection("suggestion").document(suggid).set(suggestion);
    }

    @Test
    public void tabsSwitchBetweenTheThreeFragments() {
        MainActivity activity = open();
        assertTrue(tab(activity) instanceof HomeFragment);
        // Each click is followed by idle() before the check, so a fragment swap that is queued
        // rather than run at once has taken effect.
        activity.findViewById(R.id.btn_tab_library).performClick();
        idle();
        assertTrue(tab(activity) instanceof LibraryFragment);
        activity.findViewById(R.id.btn_tab_my_reviews).performClick();
        idle();
        assertTrue(tab(activity) instanceof MyReviewsFragment);
        activity.findViewById(R.id.btn_tab_home).performClick();
        idle();
        assertTrue(tab(activity) instanceof HomeFragment);
    }

    @Test
    public void homeFeedListsNewestFirstWithLikeCountsAndOpensDetail() throws Exception {
        // r2's timestamp 1700000000 is newer than r1's 1600000000, so r2 must be the first card.
        review("r1", "u1", "Heat", "1600000000");
        review("r2", "u2", "The Dark Knight", "1700000000");
        // r2 gets two true likes (u1, u3) and one false (u4), so its count reads "2"; r1 has only
        // a false like, so its count is hidden.
        like("u1", "r2", true);
        like("u3", "r2", true);
        like("u4", "r2", false);
        like("u4", "r1", false);
        MainActivity activity = open();

        List<View> cards = items((RecyclerView) activity.findViewById(R.id.recyler_home));
        assertEquals(2, cards.size());
        View first = cards.get(0);
        assertEquals("The Dark Knight", text(first, R.id.txt_h_name));
        assertEquals("Dir The Dark Knight", text(first, R.id.txt_h_dire));
        // The rating appears as "4/5" on the card but travels as "4" in the detail Intent below.
        assertEquals("4/5", text(first, R.id.txt_h_rate));
        assertEquals("English", text(first, R.id.txt_h_lang));
        assertEquals("2008", text(first, R.id.txt_h_year));
        assertEquals("Ann", text(first, R.id.txt_h_uname));
        assertEquals("Drama", text(first, R.id.txt_h_genre));
        assertEquals("2", text(first, R.id.txt_like));
        assertEquals(View.VISIBLE, first.findViewById(R.id.txt_like).getVisibility());
        assertEquals(View.INVISIBLE, cards.get(1).findViewById(R.id.txt_like).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.progress_home).getVisibility());
        Fixtures.waitForImage((ImageView) first.findViewById(R.id.img_h_movie));

        first.findViewById(R.id.card_home).performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(HomeDetail.class.getName(), detail.getComponent().getClassName());
        assertEquals("The Dark Knight", detail.getStringExtra("name"));
        assertEquals("4", detail.getStringExtra("rate"));
        assertEquals("1700000000", detail.getStringExtra("time"));
        assertEquals("u2", detail.getStringExtra("uid"));
        assertEquals("r2", detail.getStringExtra("reviewid"));
    }

    @Test
    public void searchNarrowsCardsByNameAndAnEmptyQueryRestoresThem() throws Exception {
        review("r1", "u1", "Heat", "1600000000");
        review("r2", "u2", "The Dark Knight", "1700000000");
        MainActivity activity = open();
        final RecyclerView list = activity.findViewById(R.id.recyler_home);
        SearchView search = activity.findViewById(R.id.searchview);

        // The leading space and upper case still match "The Dark Knight" and not "Heat", so the
        // filter must trim the query and ignore case. waitFor polls because the count changes only
        // once the filter's result reaches the adapter.
        search.setQuery(" DARK", false);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("The Dark Knight", text(items(list).get(0), R.id.txt_h_name));
        search.setQuery("", false);
        waitFor(() -> list.getAdapter().getItemCount() == 2);
    }

    @Test
    public void pullToRefreshReloadsBothTabsWithoutDuplicates() throws Exception {
        review("r1", "u1", "Heat", "1600000000");
        suggestion("1600000000", "Ronin", "none");
        MainActivity activity = open();
        // Alien is added after the first load, so only the pull can show it; a count of 2 rather
        // than 3 proves the refresh replaced Heat instead of appending it again, and Alien's newer
        // timestamp puts it first.
        review("r2", "u2", "Alien", "1700000000");
        Fixtures.pull((SwipeRefreshLayout) activity.findViewById(R.id.swipe_to_refresh));
        idle();
        List<View> cards = items((RecyclerView) activity.findViewById(R.id.recyler_home));
        assertEquals(2, cards.size());
        assertEquals("Alien", text(cards.get(0), R.id.txt_h_name));

        activity.findViewById(R.id.btn_tab_library).performClick();
        idle();
        // Fargo arrives after the library loaded; two cards after the pull means Ronin was not
        // listed twice.
        suggestion("1600000100", "Fargo", "none");
        Fixtures.pull((SwipeRefreshLayout) activity.findViewById(R.id.swipe_refresh_s));
        idle();
        assertEquals(2, items((RecyclerView) activity.findViewById(R.id.recycler_library)).size());
    }

    @Test
    public void scrollingWhileARefreshIsPendingBindsNoClearedItem() throws Exception {
        for (int i = 0; i < 30; i++) {
            // "16000000" + (10 + i) runs from "1600000010" to "1600000039", all ten digits, so the
            // strings sort in the same order as the numbers.
            review("r" + i, "u1", "Film " + i, "16000000" + (10 + i));
            suggestion("16000000" + (10 + i), "Film " + i, "none");
        }
        MainActivity activity = open();
        int[][] tabs = {{R.id.btn_tab_home, R.id.recyler_home, R.id.swipe_to_refresh},
                {R.id.btn_tab_library, R.id.recycler_library, R.id.swipe_refresh_s}};
        for (int[] tab : tabs) {
            activity.findViewById(tab[0]).performClick();
            idle();
            RecyclerView list = activity.findViewById(tab[1]);
            // An exact 1080x600 size gives the list real bounds, so only rows that fit are bound
            // and the 3000-pixel scroll makes it bind further rows while the pull's reload is
            // still pending.
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 600);
            Fixtures.pull((SwipeRefreshLayout) activity.findViewById(tab[2]));
            list.scrollBy(0, 3000);
            idle();
            // All 30 items must remain after the refresh and scroll, neither lost nor doubled.
            assertEquals(30, list.getAdapter().getItemCount());
        }
    }

    @Test
    public void emptyTabsStopTheirSpinners() throws Exception {
        // With no documents the spinners must still stop, so an empty result has to end each tab's
        // loading state.
        MainActivity activity = open();
        assertEquals(View.GONE, activity.findViewById(R.id.progress_home).getVisibility());
        SwipeRefreshLayout home = activity.findViewById(R.id.swipe_to_refresh);
        Fixtures.pull(home);
        idle();
        assertFalse(home.isRefreshing());

        activity.findViewById(R.id.btn_tab_library).performClick();
        idle();
        assertEquals(View.GONE, activity.findViewById(R.id.progress_library).getVisibility());
    }

    @Test
    public void libraryListsHighestSuggidFirstAndMarksOnlyAdsFeatured() {
        // Ronin's checkOpt "ad" makes it the featured card; Fargo's suggid 1600000100 is higher
        // than 1600000000, so Fargo comes first.
        suggestion("1600000000", "Ronin", "ad");
        suggestion("1600000100", "Fargo", "none");
        MainActivity activity = open();
        activity.findViewById(R.id.btn_tab_library).performClick();
        idle();

        List<View> cards = items((RecyclerView) activity.findViewById(R.id.recycler_library));
        assertEquals("Fargo", text(cards.get(0), R.id.txt_h_name));
        assertEquals(View.GONE, cards.get(0).findViewById(R.id.txt_h_uname).getVisibility());
        View featured = cards.get(1);
        assertEquals("FEATURED", text(featured, R.id.txt_h_uname));
        assertEquals(View.VISIBLE, featured.findViewById(R.id.txt_h_uname).getVisibility());
        assertEquals(View.GONE, featured.findViewById(R.id.txt_h_rate).getVisibility());
        assertEquals(View.GONE, featured.findViewById(R.id.txt_like).getVisibility());
        assertEquals(View.GONE, featured.findViewById(R.id.img_like).getVisibility());

        featured.findViewById(R.id.card_home).performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(SuggestionDetail.class.getName(), detail.getComponent().getClassName());
        assertEquals("Ronin", detail.getStringExtra("name"));
        // The suggid and runtime reach SuggestionDetail as the "suggid" and "run" extras, the
        // runtime being the "2hr 5m" that suggestion() writes.
        assertEquals("1600000000", detail.getStringExtra("suggid"));
        assertEquals("2hr 5m", detail.getStringExtra("run"));
    }
}
