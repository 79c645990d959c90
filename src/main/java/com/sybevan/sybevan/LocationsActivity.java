/*
 * Lets the user pick a location from a tree fetched once from the locations endpoint, three levels
 * deep. Three arrays indexed by depth hold each level's JSON array, header title and id.
 * addLocations redraws the list from one level's array and puts that level's header first. Tapping
 * the header saves the current level's id and title to shared preferences. Tapping an item either
 * goes one level down or, at depth 2, saves that item, and the toolbar's navigation button climbs
 * one level or closes the screen.
 */
package com.sybevan.sybevan;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.Response;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocationsActivity extends AppCompatActivity {

    private CustomArrayAdapter locationsListAdaptor;
    private ArrayList locationsList;
    Toolbar toolbar;
    ListView listView;
    /**
     * The current level runs from 0 at the root to 2 at the deepest, and it indexes all three
     * depth arrays.
     */
    int depth = 0;
    JSONArray[] jsonArrayDepth;
    String[] titleDepth;
    String[] idDepth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_locations);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_arrow_forward_black_24dp) );
        toolbar.setTitle( getResources().getString(R.string.text_Toolbar_locations));
        toolbar.setTitleTextColor(getResources().getColor(R.color.colorTextToolBar));


        listView = findViewById(R.id.listLoc);
        locationsList = new ArrayList();
        // The adapter shares locationsList, so the rows change by clearing and refilling that list
        // and then notifying.
        locationsListAdaptor = new CustomArrayAdapter(this, R.layout.simplerow, locationsList);
        listView.setAdapter(locationsListAdaptor);

        VolleyClass volleyClass = new VolleyClass();
        volleyClass.get(getResources().getString(R.string.api_get_locations), this, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    JSONObject dataJsonObject = new JSONObject(s);
                    //init arrays
                    jsonArrayDepth = new JSONArray[3];
                    titleDepth = new String[3];
                    idDepth = new String[3];

                    //add base items
                    jsonArrayDepth[depth] = dataJsonObject.getJSONArray("data");
                    // The root header gets id "0", which is the value a tap on it saves.
                    titleDepth[depth] = "همه ی ایران";
                    idDepth[depth] = "0";
                    locationsListAdaptor.notifyDataSetChanged();

                    addLocations(dataJsonObject.getJSONArray("data"));

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    private void addLocations(final JSONArray childJsonArray) {
        locationsList.clear();

        // This listener is reinstalled on every redraw. Going up reuses the array, title and id
        // already stored for the lower depth, so nothing is fetched again.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (depth == 0) {
                    finish();
                } else {
                    depth--;
                    addLocations(jsonArrayDepth[depth]);
                }
            }
        });
        //add single item
        locationsList.add(titleDepth[depth]);
        for (int i = 0; i < childJsonArray.length(); i++) {
            try {
                JSONObject locationJsonObject = childJsonArray.getJSONObject(i);
                locationsList.add(locationJsonObject.getString("title"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int p, long l) {
                    try {
                        // This is the header row, and saving the level's own id selects its whole
                        // area, for example a whole province at depth 1.
                        if (p - 1 == -1) {
                            Tools.sharedpreferencesSet(LocationsActivity.this, "locations_id", idDepth[depth]);
                            Tools.sharedpreferencesSet(LocationsActivity.this, "locations_title", titleDepth[depth]);
                            finish();
                        } else {
                            // The listener captures this call's array, so row p maps to entry p-1
                            // of the level being shown.
                            JSONObject locationsItemJsonObject = childJsonArray.getJSONObject(p - 1);
                            if (depth == 2) { //deepest level: save the selection
                                Tools.sharedpreferencesSet(LocationsActivity.this, "locations_id", locationsItemJsonObject.getString("id"));
                                Tools.sharedpreferencesSet(LocationsActivity.this, "locations_title", locationsItemJsonObject.getString("title"));
                                finish();
                            } else { //go one level deeper
                                // The new level goes into the next slot, and depth goes up only
                                // once the entry has a child array.
                                jsonArrayDepth[depth + 1] = locationsItemJsonObject.getJSONArray("child");
                                depth++;
                                // Headers at depth 1 get the province prefix and headers at depth
                                // 2 get the city prefix, each followed by the tapped item's title.
                                if (depth == 1) { //province level
                                    titleDepth[depth] = " کل استان " + locationsItemJsonObject.getString("title");
                                } else {
                                    titleDepth[depth] = " کل شهر " + locationsItemJsonObject.getString("title");
                                }

                                idDepth[depth] = locationsItemJsonObject.getString("id");
                                // Redraws with the child array. For example, tapping row 3 at the
                                // root shows the children of entry 2, with that entry's title in
                                // the header.
                                addLocations(locationsItemJsonObject.getJSONArray("child"));
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
        // The adapter reads this same array for icons and arrows, so it must change together with
        // the titles before the refresh below.
        locationsListAdaptor.categoryJson = childJsonArray;
        locationsListAdaptor.notifyDataSetChanged();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The network is checked on every return to this screen, not only when it is created.
        if (!Tools.isNetworkAvailable(this)) {
            Tools tools = new Tools();
            tools.isNetworkAvailablePopup(this);
        }
    }
}
