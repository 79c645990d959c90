/*
 * The test opens MapActivity from MainActivity's first toolbar ImageButton, waits for the markers,
 * and reads their titles through the map field. The map's camera-idle listener is cast to
 * ClusterManager to count the items it holds. It then chooses a category on CategaryActivity,
 * opened from the map's toolbar, replays the return to the map and checks that markers and title
 * are redrawn for that category.
 */
package com.sybevan.sybevan;

import static org.junit.Assert.assertEquals;

import android.widget.ImageButton;
import android.widget.ImageView;

import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.clustering.ClusterManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The map of a category's companies, from MainActivity's map button. */
public class MapTest extends AppTest {

    static String titles(MapActivity map) {
        StringBuilder titles = new StringBuilder();
        for (Marker marker : map.map.markers) {
            titles.append(marker.getTitle()).append('|');
        }
        return titles.toString();
    }

    @Test
    public void theMapShowsAMarkerAPlaceOfTheCategoryAndRedrawsForANewOne() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        find(main.findViewById(R.id.toolbar), ImageButton.class).get(0).performClick();
        ActivityController<MapActivity> controller = Robolectric.buildActivity(MapActivity.class, nextIntent(main, MapActivity.class)).setup();
        MapActivity map = controller.get();
        // There are five markers for four companies because one company has two addresses with a
        // position, so its title appears twice.
        waitFor(() -> map.map != null && map.map.markers.size() == 5);
        assertEquals("نرم افزار نوین|نرم افزار نوین|لبنیات آفتاب|خودرو پیشرو|حمل و نقل سپهر|", titles(map));
        // one cluster manager holds them all and gets the camera
        assertEquals(5, ((ClusterManager<?>) map.map.onCameraIdleListener).items.size());
        assertEquals("دسته بندی", map.textViewTitle.getText().toString());

        // The second ImageView in the map's toolbar opens the category chooser.
        find(map.findViewById(R.id.toolbar), ImageView.class).get(1).performClick();
        CategaryActivity categories = next(map, CategaryActivity.class);
        // Reading the rows waits until the category list is filled, before any tap.
        FilterTest.rows(categories, R.id.listCat);
        // Row 2 opens a category's level, and row 0 there chooses the whole category, as the title
        // checked below shows.
        FilterTest.tap(categories, R.id.listCat, 2);
        FilterTest.tap(categories, R.id.listCat, 0);
        // Replays what the map activity goes through when the chooser above it closes.
        controller.pause().stop().restart().resume();
        // Waits for exactly three markers, so the old markers must have been replaced rather than
        // added to, and the cluster manager must likewise hold three items.
        waitFor(() -> map.map.markers.size() == 3);
        assertEquals("نرم افزار نوین|نرم افزار نوین|حمل و نقل سپهر|", titles(map));
        assertEquals(3, ((ClusterManager<?>) map.map.onCameraIdleListener).items.size());
        assertEquals("همه ی دسته های خدمات", map.textViewTitle.getText().toString());
    }
}
