/*
 * The tests drive MainActivity's card list and wait on the child count of LLSV, since cards arrive
 * three to a page. scrollToBottom does what a user scroll and the next frame would do, so the
 * activity's scroll listener asks for the next page. Search goes through the toolbar's Button and
 * SearchView, and the exit is driven by calling finishAfterTransition twice.
 */
package com.sybevan.sybevan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.CardView;
import android.support.v7.widget.SearchView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** MainActivity's list of companies, its pages, its search and its exit. */
public class MainListTest extends AppTest {
    final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
    final MainActivity main = controller.get();
    final LinearLayout list = main.findViewById(R.id.LLSV);

    void waitForCards(int count) {
        waitFor(() -> list.getChildCount() == count);
    }

    /**
     * Scrolls the list to 100 px above its bottom (or as far as it goes), inside the window that
     * loads the next page, and
     * tells the scroll listeners as the next frame would (Robolectric draws no frames).
     */
    void scrollToBottom() {
        ScrollView scrollView = main.findViewById(R.id.SV);
        // Waits until the laid-out content is taller than the ScrollView; until then there is
        // nothing to scroll.
        waitFor(() -> scrollView.getChildAt(0).getBottom() > scrollView.getHeight());
        // For example, a content bottom of 2000 and a view height of 800 give a scrollY of 1100,
        // which is 100 px short of the end. The max with 0 stops the value going negative.
        scrollView.scrollTo(0, Math.max(0, scrollView.getChildAt(0).getBottom() - scrollView.getHeight() - 100));
        // dispatchOnScrollChanged is hidden API, so it is called by reflection to run the
        // ViewTreeObserver's scroll listeners.
        ReflectionHelpers.callInstanceMethod(scrollView.getViewTreeObserver(), "dispatchOnScrollChanged");
    }

    @Test
    public void oneCardACompanyWithItsLogoAtAThirdOfTheWidthOpensItsProfile() {
        waitForCards(3);
        ImageView logo = find(list.getChildAt(0), ImageView.class).get(0);
        waitFor(() -> logo.getDrawable() != null);
        // Integer division: a 480 px wide screen expects a 160 px wide logo.
        assertEquals(main.getResources().getDisplayMetrics().widthPixels / 3, logo.getDrawable().getIntrinsicWidth());
        // a company without a logo gets the bundled one, also at a third of the width
        ImageView fallback = find(list.getChildAt(1), ImageView.class).get(0);
        waitFor(() -> fallback.getDrawable() != null);
        assertEquals(main.getResources().getDisplayMetrics().widthPixels / 3, fallback.getDrawable().getIntrinsicWidth());
        // Company 2 has no location, so its second text view is empty.
        assertEquals("نرم افزار نوین|تهران، تهران|ساختمان سازان||لبنیات آفتاب|اصفهان|", texts(list));
        list.getChildAt(1).performClick();
        assertEquals("2", next(main, CompanyInfoActivity.class).getIntent().getStringExtra("id"));
    }

    @Test
    public void scrollingLoadsTheNextPagesWithTheSameFiltersUntilTheLast() {
        waitForCards(3);
        // Three pages fill nine cards. A fourth scroll past the last page must add nothing, which
        // is checked after a one-second pause.
        scrollToBottom();
        waitForCards(6);
        scrollToBottom();
        waitForCards(9);
        scrollToBottom();
        long settled = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > settled);
        assertEquals(9, list.getChildCount());

        // Saving a location and replaying pause and resume reloads from the first page with that
        // filter. The second page under the same filter adds one card.
        Tools.sharedpreferencesSet(main, "locations_id", "100");
        Tools.sharedpreferencesSet(main, "locations_title", "تهران");
        controller.pause().resume();
        waitForCards(3);
        scrollToBottom();
        waitForCards(4);
        assertTrue(texts(list).endsWith("مواد غذایی البرز|تهران، تهران|"));
    }

    @Test
    public void searchReloadsTheListWithTheTextAndClosingClearsIt() {
        waitForCards(3);
        // The toolbar's first Button opens the search view, and afterwards it shows the query as
        // its label.
        Button button = find(main.findViewById(R.id.toolbar), Button.class).get(0);
        button.performClick();
        SearchView search = find(main.findViewById(R.id.toolbar), SearchView.class).get(0);
        assertTrue(search.isShown());
        // Submitting the query reloads the list filtered by it.
        search.setQuery("افزار آریا", true);
        waitFor(() -> texts(list).equals("نرم افزار آریا|تهران، تهران|"));
        assertEquals("افزار آریا", button.getText().toString());

        search.setQuery("ناموجود", true);
        // With no match, the list holds a single text view with the empty message.
        waitFor(() -> texts(list).equals(" هیچ شرکتی موجود نیست |"));

        // Clearing the query and iconifying the view reloads the unfiltered three cards and puts
        // the button's label back.
        search.setQuery("", false);
        search.setIconified(true);
        waitForCards(3);
        assertEquals("جستجو", button.getText().toString());
    }

    @Test
    public void backTwiceWithinTheWindowClosesTheAppAndResetsTheFilters() {
        Tools.sharedpreferencesSet(main, "category_id", "21");
        // What back ends in on a device; Robolectric's onBackPressed skips the activity's finish().
        main.finishAfterTransition();
        assertEquals("برای خروج یک بار دیگر لمس کنید", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.finishAfterTransition();
        assertTrue(main.isFinishing());
        assertEquals("0", Tools.sharedpreferencesGet(main, "category_id"));
    }
}
