/*
 * Shows items as clustered markers on a Google map. If the "lat" extra is anything but the string
 * "null", onMapReady shows one marker built from the lat, lng and title extras; otherwise it
 * fetches the item list from the api_get_map endpoint, filtered by the category id kept in shared
 * preferences unless that id is "0". Both the list branch of onMapReady and renderMap clear the
 * map, centre the camera on iran and load every returned item into a new ClusterManager. The
 * folder icon opens CategaryActivity, and onResume calls renderMap when the stored category id
 * differs from the categoryId last loaded. The map field is set only in onMapReady, so renderMap
 * needs that callback to have run first.
 */
package com.sybevan.sybevan;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.maps.android.clustering.ClusterManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MapActivity extends AppCompatActivity implements OnMapReadyCallback {

    LatLng iran;
    TextView textViewTitle;
    Toolbar toolbar;
    VolleyClass volleyClass;
    String title, lat, lng;
    float zoomlevel;
    GoogleMap map;
    private LatLng locationMarker;
    private LatLngBounds location;
    private ClusterManager<MapAdderItem> mClusterManager;
    /**
     * categoryId and categoryTitle hold the filter the map last loaded; onResume compares a fresh
     * read of "category_id" against categoryId to decide whether to reload.
     */
    String categoryId, categoryIdOld, categoryTitle;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The extras and stored category are read before super.onCreate; none of these reads needs
        // the layout.
        volleyClass = new VolleyClass();
        zoomlevel = 4.5f;
        title = getIntent().getStringExtra("title");
        lat = getIntent().getStringExtra("lat");
        lng = getIntent().getStringExtra("lng");
        // An unset key comes back as "", which is not "0", so the request would carry a category
        // query with an empty value.
        categoryId = Tools.sharedpreferencesGet(MapActivity.this, "category_id");
        categoryTitle = Tools.sharedpreferencesGet(MapActivity.this, "category_title");
        categoryIdOld = Tools.sharedpreferencesGet(MapActivity.this, "category_id");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_arrow_forward_black_24dp));
        toolbar.setTitleTextColor(Color.WHITE);
        iran = new LatLng(32.810482, 52.732798);
        //set Click Toolbar
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        //Toolbar title
        LinearLayout linearLayout = new LinearLayout(MapActivity.this);
        LinearLayout linearLayoutL = new LinearLayout(MapActivity.this);
        LinearLayout linearLayoutR = new LinearLayout(MapActivity.this);
        //add textview
        textViewTitle = new TextView(MapActivity.this);
        textViewTitle.setTextSize(18);
        textViewTitle.setTypeface(null, Typeface.BOLD);
        textViewTitle.setTextColor(getResources().getColor(R.color.colorTextToolBar));
        //Gravity Text Right
        linearLayoutR.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        linearLayoutL.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        //Add Grouping Layout
        linearLayout.addView(linearLayoutR);
        linearLayout.addView(linearLayoutL);
        //add Image
        ImageView imageViewCategory = new ImageView(MapActivity.this);
        imageViewCategory.setImageResource(R.drawable.ic_folder_white_24dp);
        //add Grouping View
        linearLayoutR.addView(textViewTitle);
        linearLayoutL.addView(imageViewCategory);

        // Tools.LayoutParams ignores its width and height arguments and always uses MATCH_PARENT;
        // only the margins and the weight take effect here.
        linearLayout.setLayoutParams(Tools.LayoutParams(1, 1, 0, 0, 0, 0, 1));
        linearLayoutR.setLayoutParams(Tools.LayoutParams(1, 1, 0, 0, 0, 0, 1));
        // The icon group gets a 15 pixel left margin (setMargins takes pixels) and weight 4,
        // against weight 1 for the title group.
        linearLayoutL.setLayoutParams(Tools.LayoutParams(1, 1, 15, 0, 0, 0, 4));

        //Onclick Category
        imageViewCategory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MapActivity.this, CategaryActivity.class));
            }
        });
        //Gravity Left
        linearLayout.setGravity(Gravity.LEFT);

        toolbar.addView(linearLayout);
        textViewTitle.setText(title);
        textViewTitle.setSingleLine(true);
        textViewTitle.setEllipsize(TextUtils.TruncateAt.END);
        // getMapAsync returns at once and calls onMapReady later, so map stays null until then.
        SupportMapFragment mapFragment =
                (SupportMapFragment) getSupportFragmentManager()
                        .findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
    }

    @Override
    @SuppressLint("MissingPermission")
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;

        // The literal string "null" in the lat extra selects the fetched-list mode; any other
        // value must parse as a float, as must lng.
        if (!lat.equalsIgnoreCase("null")) {
            mClusterManager = new ClusterManager<MapAdderItem>(MapActivity.this, map);
            // The ClusterManager is set as the camera-idle, marker-click and info-window-click
            // listener so it can re-cluster on zoom and handle taps on its markers.
            map.setOnCameraIdleListener(mClusterManager);
            map.setOnMarkerClickListener(mClusterManager);
            map.setOnInfoWindowClickListener(mClusterManager);
            mClusterManager.addItem(new MapAdderItem(Float.valueOf(lat), Float.valueOf(lng), title));
            mClusterManager.cluster();
        } else {
            volleyClass.clearQuery();
            // Category "0" means no filter, so no query is added and the endpoint gets the bare
            // URL; with id "7" the URL ends in "?category=7".
            if (!categoryId.equalsIgnoreCase("0")) {
                volleyClass.addQuery("category", categoryId);
            }
            // The response arrives later through the listener, so everything that depends on it
            // happens inside onResponse.
            volleyClass.get(getResources().getString(R.string.api_get_map), MapActivity.this, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        // Clearing first removes markers from any earlier load before this
                        // response's items are added.
                        map.clear(); //delete all markers on map
                        map.moveCamera(CameraUpdateFactory.newLatLngZoom(iran, zoomlevel));
                        textViewTitle.setText(categoryTitle);

                        // The body must be a JSON object with a "data" array of objects that have
                        // lat, lng and title strings; a missing "data" throws JSONException, which
                        // is caught below.
                        final JSONArray jsonArrayData = new JSONObject(response).getJSONArray("data");
                        if (jsonArrayData.length() == 0) {
                            Toast.makeText(MapActivity.this, "هیچ موردی یافت نشد", Toast.LENGTH_LONG).show();
                        } else {
                            try {
                                // One ClusterManager holds every item of the response, so the
                                // markers cluster together and it keeps the camera and click
                                // listeners.
                                mClusterManager = new ClusterManager<MapAdderItem>(MapActivity.this, map);
                                map.setOnCameraIdleListener(mClusterManager);
                                map.setOnMarkerClickListener(mClusterManager);
                                map.setOnInfoWindowClickListener(mClusterManager);
                                for (int i = 0; i < jsonArrayData.length(); i++) {
                                    JSONObject jsonObjectData = jsonArrayData.getJSONObject(i);
                                    mClusterManager.addItem(new MapAdderItem(Float.valueOf(jsonObjectData.getString("lat")), Float.valueOf(jsonObjectData.getString("lng")), jsonObjectData.getString("title")));
                                    // cluster() runs inside the loop, so clustering is redone
                                    // after each added item.
                                    mClusterManager.cluster();

                                }
                            } catch (Exception e) {
                                Log.e("123123123", e.getMessage());
                            }
                        }
                    } catch (JSONException e) {
                        Log.e("ErrorMapVolly", e.getMessage());
                    }
                }
            });
        }

    }

    /**
     * Reloads every marker for the category now stored in preferences; it clears the map at once
     * and again when the response arrives.
     */
    public void renderMap() {
        map.clear(); //delete all markers on map

        // For the "0" category the title is fixed to the all-items label instead of reading
        // "category_title".
        if (Tools.sharedpreferencesGet(MapActivity.this, "category_id").equalsIgnoreCase("0")) {
            categoryId = "0";
            categoryTitle = "همه ی گره ها";
        } else {
            // Updating categoryId here makes the next onResume comparison see the new value, so
            // the same category is not reloaded on every resume.
            categoryId = Tools.sharedpreferencesGet(MapActivity.this, "category_id");
            categoryTitle = Tools.sharedpreferencesGet(MapActivity.this, "category_title");
        }
        volleyClass.clearQuery();
        if (!categoryId.equalsIgnoreCase("0")) {
            volleyClass.addQuery("category", categoryId);
        }
        // The response is handled the same way as in the list branch of onMapReady.
        volleyClass.get(getResources().getString(R.string.api_get_map), MapActivity.this, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    map.clear(); //delete all markers on map
                    map.moveCamera(CameraUpdateFactory.newLatLngZoom(iran, zoomlevel));
                    textViewTitle.setText(categoryTitle);
                    final JSONArray jsonArrayData = new JSONObject(response).getJSONArray("data");
                    if (jsonArrayData.length() == 0) {
                        Toast.makeText(MapActivity.this, "هیچ موردی یافت نشد", Toast.LENGTH_LONG).show();
                    } else {
                        try {
                            mClusterManager = new ClusterManager<MapAdderItem>(MapActivity.this, map);
                            map.setOnCameraIdleListener(mClusterManager);
                            map.setOnMarkerClickListener(mClusterManager);
                            map.setOnInfoWindowClickListener(mClusterManager);
                            for (int i = 0; i < jsonArrayData.length(); i++) {
                                JSONObject jsonObjectData = jsonArrayData.getJSONObject(i);
                                mClusterManager.addItem(new MapAdderItem(Float.valueOf(jsonObjectData.getString("lat")), Float.valueOf(jsonObjectData.getString("lng")), jsonObjectData.getString("title")));
                                mClusterManager.cluster();
                            }
                        } catch (Exception e) {
                            Log.e("123123123", e.getMessage());
                        }
                    }
                } catch (JSONException e) {
                    Log.e("ErrorMapVolly", e.getMessage());
                }
            }
        });

    }

    /**
     * On the first resume the two ids match, because onCreate read the same key, so the load is
     * left to onMapReady.
     */
    @Override
    protected void onResume() {
        super.onResume();
        categoryIdOld = Tools.sharedpreferencesGet(MapActivity.this, "category_id");
        if (!categoryIdOld.equalsIgnoreCase(categoryId)) {
            renderMap();
        }
        // When offline, a dialog with a retry button is shown on top of the map.
        if (!Tools.isNetworkAvailable(this)) {
            Tools tools = new Tools();
            tools.isNetworkAvailablePopup(MapActivity.this);
        }
    }
}
