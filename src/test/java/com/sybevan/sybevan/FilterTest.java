/*
 * Each test gets a fresh MainActivity built in the fields, waits for its first three cards, then
 * opens a chooser screen from a label and walks its list. Tapping a row with children shows that
 * level, and the toolbar's back button goes up one level. The "whole of" row, or a row without
 * children, finishes the screen with that choice. The choice is then checked in shared preferences
 * and on MainActivity's label after returnToMain replays the lifecycle, and the cards are compared
 * with the companies that the choice should keep.
 */
package com.sybevan.sybevan;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The location and category filters, chosen on their own screens, and the list that follows them. */
public class FilterTest extends AppTest {
    /**
     * JUnit makes a new test object for each test method, so these initializers give every test
     * its own MainActivity that has been through create, start and resume.
     */
    final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
    final MainActivity main = controller.get();
    final LinearLayout list = main.findViewById(R.id.LLSV);

    /** The rows of the screen's list once they are shown, joined with "|". */
    static String rows(Activity screen, int listId) {
        ListView listView = screen.findViewById(listId);
        // Waits for more than one row, so a level is read only after its children are in the list.
        // A level with a single row would time out here.
        waitFor(() -> listView.getAdapter().getCount() > 1);
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < listView.getAdapter().getCount(); i++) {
            rows.append(listView.getAdapter().getItem(i)).append('|');
        }
        return rows.toString();
    }

    static void tap(Activity screen, int listId, int position) {
        ListView listView = screen.findViewById(listId);
        // A null view still reaches the list's OnItemClickListener, with the position used as both
        // position and id.
        listView.performItemClick(null, position, position);
    }

    static void back(Activity screen) {
        // The first ImageButton under the toolbar is taken to be its navigation button, which the
        // screen handles as going up a level.
        find(screen.findViewById(R.id.toolbar), ImageButton.class).get(0).performClick();
    }

    /** Leaves MainActivity for the screen that a click on its label opens, and comes back once it finishes. */
    void returnToMain(Activity screen) {
        // The chooser must already have called finish(). Then pause, stop, restart and resume
        // replay what MainActivity goes through when the screen above it closes, so its restart
        // and resume code picks up the new choice.
        assertEquals(true, screen.isFinishing());
        controller.pause().stop().restart().resume();
    }

    @Test
    public void aLocationIsChosenFromThreeLevelsAndTheListFollowsIt() {
        waitFor(() -> list.getChildCount() == 3);
        main.textArea.performClick();
        LocationsActivity locations = next(main, LocationsActivity.class);
        // The top level is an "all of Iran" row followed by the provinces.
        assertEquals("همه ی ایران|تهران|اصفهان|فارس|", rows(locations, R.id.listLoc));
        tap(locations, R.id.listLoc, 1);
        // Row 1, Tehran, has children, so its level opens: a "whole province" row and then its
        // cities.
        assertEquals(" کل استان تهران|تهران|شهریار|", rows(locations, R.id.listLoc));
        tap(locations, R.id.listLoc, 2);
        assertEquals(" کل شهر شهریار|اندیشه|", rows(locations, R.id.listLoc));
        // Back returns to Tehran's level, where row 0, the whole province, is chosen. Its id, 100,
        // is what gets saved under locations_id.
        back(locations);
        tap(locations, R.id.listLoc, 0);
        returnToMain(locations);
        assertEquals("100", Tools.sharedpreferencesGet(main, "locations_id"));
        assertEquals(" کل استان تهران", main.textArea.getText().toString());
        // The province filter keeps companies in the province or in any place under it, so the
        // company in Shahriar is listed too.
        waitFor(() -> texts(list).equals("نرم افزار نوین|تهران، تهران|خودرو پیشرو|تهران، شهریار|نرم افزار آریا|تهران، تهران|"));
    }

    @Test
    public void aCategoryIsChosenFromItsTreeWithArrowsAndIconsAndTheListFollowsIt() throws Exception {
        waitFor(() -> list.getChildCount() == 3);
        main.textCategory.performClick();
        CategaryActivity categories = next(main, CategaryActivity.class);
        // The rows under the "all" row are indented with three spaces.
        assertEquals("همه ی گروه ها|   صنعتی|   خدمات|   ساختمانی|", rows(categories, R.id.listCat));
        ListView listView = categories.findViewById(R.id.listCat);
        // a row recycled before its icon came (an icon not in memory), and one recycled after,
        // show nothing of the row they showed before
        forgetPicasso();
        TextView recycled = (TextView) listView.getAdapter().getView(1, null, listView);
        listView.getAdapter().getView(3, recycled, listView);
        // Compound drawables are ordered left, top, right, bottom. Row 1 has children and an icon,
        // so once loaded it has the arrow at index 0 and the icon at index 2.
        TextView withIcon = (TextView) listView.getAdapter().getView(1, null, listView);
        waitFor(() -> withIcon.getCompoundDrawables()[2] != null);
        assertNotNull(withIcon.getCompoundDrawables()[0]);
        // This extra second lets any late icon load aimed at the reused view land before the test
        // checks that it is still bare.
        long settled = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > settled);
        assertArrayEquals(new Drawable[4], recycled.getCompoundDrawables());
        // Row 0, the "all" row, has no drawables, even when it is drawn into a view that had them.
        assertArrayEquals(new Drawable[4], ((TextView) listView.getAdapter().getView(0, withIcon, listView)).getCompoundDrawables());
        Drawable[] arrowOnly = ((TextView) listView.getAdapter().getView(2, null, listView)).getCompoundDrawables();
        assertNotNull(arrowOnly[0]);
        assertNull(arrowOnly[2]);
        // Row 3 has neither children nor an icon, so both sides are empty.
        Drawable[] leaf = ((TextView) listView.getAdapter().getView(3, null, listView)).getCompoundDrawables();
        assertNull(leaf[0]);
        assertNull(leaf[2]);

        // Row 1 and then row 2 go two levels down. Back returns one level, and row 1 there, a
        // leaf, is chosen with id 11.
        tap(categories, R.id.listCat, 1);
        tap(categories, R.id.listCat, 2);
        assertEquals("همه ی دسته های مواد غذایی|   لبنیات|   نوشیدنی|", rows(categories, R.id.listCat));
        back(categories);
        assertEquals("همه ی دسته های صنعتی|   خودرو|   مواد غذایی|", rows(categories, R.id.listCat));
        tap(categories, R.id.listCat, 1);
        returnToMain(categories);
        assertEquals("11", Tools.sharedpreferencesGet(main, "category_id"));
        assertEquals("خودرو", main.textCategory.getText().toString());
        waitFor(() -> texts(list).equals("خودرو پیشرو|تهران، شهریار|"));
    }
}
