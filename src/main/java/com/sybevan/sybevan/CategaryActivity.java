/*
 * Shows a category tree one level at a time and lets the user pick a category. onCreate fetches
 * the tree through VolleyClass; the response gives a "data" array and a "max_depth" value that
 * sizes three per-level arrays. addCategories refills the shared list for one level: a label row
 * comes first, then each child title. Tapping the label row or a childless entry stores the id and
 * title through Tools.sharedpreferencesSet and closes the screen; tapping an entry that has
 * children descends one level. The toolbar's back button goes up one level, or closes the screen
 * at the top level. depth is the shared index into all three arrays.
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

public class CategaryActivity extends AppCompatActivity {

    Toolbar toolbar;
    ListView listView;
    /**
     * Rows shown by the adapter; addCategories clears and refills this same list, then notifies
     * the adapter.
     */
    private ArrayList categoryList;
    private CustomArrayAdapter categoryListAdaptor;
    /**
     * Current level, with 0 as the top; it indexes jsonArrayDepth, titleDepth and idDepth
     * together.
     */
    int depth = 0;
    // Per-level state of the category tree navigation
    JSONArray[] jsonArrayDepth;
    /**
     * titleDepth holds each level's label row text, and idDepth holds the id that row selects; the
     * top level uses "0".
     */
    String[] titleDepth;
    String[] idDepth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_categary);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_arrow_forward_black_24dp));

        toolbar.setTitle(getResources().getString(R.string.text_Toolbar_categories));

        toolbar.setTitleTextColor(getResources().getColor(R.color.colorTextToolBar));


        listView = findViewById(R.id.listCat);

        categoryList = new ArrayList<>();


        // The adapter holds this list itself, so later changes show after notifyDataSetChanged.
        categoryListAdaptor = new CustomArrayAdapter(this, R.layout.simplerow, categoryList);

        listView.setAdapter(categoryListAdaptor);

        VolleyClass connection = new VolleyClass();
        connection.get(getResources().getString(R.string.api_get_categories), CategaryActivity.this, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                JSONObject jsonObject = null;

                try {
                    jsonObject = new JSONObject(response);
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    // The arrays have max_depth slots, so depth can range from 0 to max_depth
                    // minus 1; for example, a max_depth of 3 allows levels 0, 1 and 2.
                    jsonArrayDepth = new JSONArray[Integer.valueOf(jsonObject.getString("max_depth"))];
                    titleDepth = new String[Integer.valueOf(jsonObject.getString("max_depth"))];
                    idDepth = new String[Integer.valueOf(jsonObject.getString("max_depth"))];
                    jsonArrayDepth[depth] = jsonArray;
                    // The top level's label row stands for the whole tree and selects id "0".
                    titleDepth[depth] = "همه ی گروه ها";
                    idDepth[depth] = "0";
                    addCategories(jsonArray);

                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }
        });
    }

    private void addCategories(final JSONArray jsonArray) {


        // Clearing first keeps rows from the previous level out of the new list.
        categoryList.clear();
        // Back navigation goes up one level, or closes the screen at the top level
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (depth == 0) {
                    finish();
                } else {
                    try {
                        // depth is lowered before reloading, so the stored array for the parent
                        // level is shown; the deeper slots are overwritten on the next descent.
                        depth--;
                        addCategories(jsonArrayDepth[depth]);
                    } catch (Exception ignored) {

                    }

                }
            }
        });
        // The label row takes list position 0, so list position i maps to jsonArray index i minus
        // 1.
        categoryList.add(titleDepth[depth]);
        for (int counter = 0; counter < jsonArray.length(); counter++) {
            JSONObject json_data = null;
            try {
                json_data = jsonArray.getJSONObject(counter);
                // The three leading spaces indent child titles under the label row.
                categoryList.add("   " + json_data.getString("title"));

            } catch (JSONException e) {
                e.printStackTrace();
            }

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        // The first row selects the whole current level
                        if ((position - 1) == -1) {
                            Tools.sharedpreferencesSet(CategaryActivity.this, "category_id", idDepth[depth]);
                            Tools.sharedpreferencesSet(CategaryActivity.this, "category_title", titleDepth[depth]);
                            finish();
                        } else {
                            JSONObject json_data = jsonArray.getJSONObject(position - 1);
                            // An empty child array marks a leaf, which is selected. Otherwise the
                            // entry is opened: for example, tapping row 2 reads index 1, and if it
                            // has 3 children, depth goes from 0 to 1 and the list shows 4 rows.
                            if (json_data.getJSONArray("child").length() == 0) {
                                Tools.sharedpreferencesSet(CategaryActivity.this, "category_id", json_data.getString("id"));
                                Tools.sharedpreferencesSet(CategaryActivity.this, "category_title", json_data.getString("title"));
                                finish();
                            } else {
                                depth++;
                                titleDepth[depth] = "همه ی دسته های " + json_data.getString("title");
                                idDepth[depth] = json_data.getString("id");
                                jsonArrayDepth[depth] = json_data.getJSONArray("child");
                                addCategories(json_data.getJSONArray("child"));

                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });

        }
        // The adapter also receives this level's JSON array through categoryJson before it
        // redraws.
        categoryListAdaptor.categoryJson = jsonArray;
        categoryListAdaptor.notifyDataSetChanged();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The network check runs on every resume and only shows a popup; the category request made
        // in onCreate is not repeated here.
        if (!Tools.isNetworkAvailable(this)) {
            Tools tools = new Tools();
            tools.isNetworkAvailablePopup(CategaryActivity.this);
        }
    }

}
