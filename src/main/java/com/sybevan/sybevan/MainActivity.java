/*
 * Shows a scrolling list of companies fetched from the company API, loading more pages as the user
 * nears the bottom, with a toolbar for picking a location, a category, a text search or the map.
 * The chosen category and location ids live in shared preferences under "category_id" and
 * "locations_id", where "0" means no filter. filters() turns those ids and the search text into a
 * query, saves it in filtersQuery, clears the list and loads the first page through
 * renderCompaniesCard(). The scroll listener reuses filtersQuery with a "page" parameter for later
 * pages, and allowNextRendering keeps one page request in flight at a time. onResume() reruns
 * filters() when the stored ids differ from those last shown.
 */
package com.sybevan.sybevan;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {


    /**
     * Page number sent with the next scroll-triggered request; it is incremented right after each
     * such request is started.
     */
    int pageScrollView = 2;
    // The query of the first page, and the stored category and location ids it was built from.
    String filtersQuery = "", filtersShown = "";

    LinearLayout linearLayoutMainScrollView;
    TextView textArea, textCategory;

    /**
     * Search text kept from each keystroke in the SearchView; it only reaches the server as the
     * "search" parameter when filters() runs, and closing the search view empties it.
     */
    String valueSearch = "";
    /**
     * Gate against overlapping page loads: the scroll listener clears it when it starts a request,
     * and only a response with at least one item sets it back to true. An empty page, a JSON error
     * or a final page ("next_page_url" is null) leaves it false, so scrolling loads nothing more.
     */
    boolean allowNextRendering = true;
    Toolbar toolbar;
    boolean exit = false;
    VolleyClass volleyClass;
    Card card;

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @Override

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Created before the scroll listener because that listener hides and shows this search
        // row.
        final LinearLayout linearLayoutSearchView = new LinearLayout(this);
        linearLayoutMainScrollView = findViewById(R.id.LLSV);
        // Resets both ids to "0" on each creation, so the first list shown is unfiltered.
        Tools.sharedpreferencesSet(this, "category_id", "0");
        Tools.sharedpreferencesSet(this, "locations_id", "0");
        volleyClass = new VolleyClass();
        card = new Card(this);
        final ScrollView SV = findViewById(R.id.SV);
        // Hides the search bar while scrolling down, shows it again when scrolling up,
        // and loads the next page when the bottom of the list is reached.
        SV.getViewTreeObserver().addOnScrollChangedListener(
                new ViewTreeObserver.OnScrollChangedListener() {
                    @Override
                    public void onScrollChanged() {
                        // scrollY still holds the position from the previous event here; it is
                        // updated further down, after the direction test. Within the first 500 px
                        // the search row stays visible. Beyond that, count works as a damper
                        // between 0 and 10: scrolling up raises it one step per event and the row
                        // reappears only once it has reached 10, while scrolling down lowers it
                        // and the row hides once it is 0. For example, from count 0 the row
                        // returns on the eleventh upward event.
                        if (scrollY > 500) {

                            if (scrollY > SV.getScrollY()) {

                                if (count == 10) {
                                    linearLayoutSearchView.setVisibility(View.VISIBLE);
                                }
                                if (count < 10) {
                                    count++;
                                }
                            } else {

                                if (count == 0) {
                                    linearLayoutSearchView.setVisibility(View.GONE);
                                }
                                if (count > 0) {
                                    count--;
                                }

                            }
                        } else {
                            linearLayoutSearchView.setVisibility(View.VISIBLE);
                        }
                        if (SV != null) {
                            // diff is the distance in pixels between the bottom of the content and
                            // the bottom of the visible area. For example, content bottom 3000, no
                            // padding, height 1800 and scroll 1050 give diff 150, which is within
                            // 200 and starts a load, while a diff of 0 does not.
                            View view = SV.getChildAt(SV.getChildCount() - 1);
                            int diff = (view.getBottom() + SV.getPaddingBottom()) - (SV.getHeight() + SV.getScrollY());
                            scrollY = SV.getScrollY();
                            if (allowNextRendering && diff <= 200 && diff > 0) {

                                allowNextRendering = false;

                                SV.scrollTo(0, SV.getBottom());

                                // Later pages carry the filters of the first page, set in
                                // filters(), and their page number.
                                volleyClass.queryString = filtersQuery;
                                // Resetting queryString to filtersQuery first means each request
                                // starts from the first page's query and not from one already
                                // carrying an earlier page number.
                                volleyClass.addQuery("page", String.valueOf(pageScrollView));
                                // After a page load, count restarts at 0, so the search row needs
                                // a full run of ten upward events to reappear.
                                if (count > 0) {
                                    count = 0;
                                }
                                renderCompaniesCard();
                                // The page counter starts at 2 because filters() loads the first
                                // page without a page parameter, and filters() sets it back to 2.
                                pageScrollView++;
                            }
                        }
                    }
                }
        );
        // This one params object is shared by the location and category labels, the toolbar column
        // and both toolbar rows.
        LinearLayout.LayoutParams layoutParamsToolbar = Tools.LayoutParams(1, 1, 0, 0, 0, 0, 1);
        toolbar = findViewById(R.id.toolbar);

        textArea = new TextView(this);
        textArea.setPadding(0, 15, 10, 15);
        textArea.setGravity(Gravity.CENTER_VERTICAL);
        textArea.setText(" " + getResources().getString(R.string.textArea));

        textArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a network connection the locations screen is not opened; a popup is
                // shown instead.
                if (!Tools.isNetworkAvailable(MainActivity.this)) {
                    Tools tools = new Tools();
                    tools.isNetworkAvailablePopup(MainActivity.this);
                } else {
                    Intent intent;
                    try {
                        intent = new Intent(MainActivity.this, LocationsActivity.class);
                        startActivity(intent);
                    } catch (Exception e) {
                        Log.e("error", e.getMessage());
                    }
                }
            }
        });

        textArea.setBackgroundColor(0);
        textArea.setTextColor(getResources().getColor(R.color.colorTextToolBar));
        textArea.setTypeface(null, Typeface.BOLD);
        textArea.setLayoutParams(layoutParamsToolbar);
        textArea.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_place_white_24dp, 0);
        textArea.setTextSize(16);
        textArea.setSingleLine(true);
        textArea.setEllipsize(TextUtils.TruncateAt.END);

        textCategory = new TextView(this);

        textCategory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Tools.isNetworkAvailable(MainActivity.this)) {
                    Tools tools = new Tools();
                    tools.isNetworkAvailablePopup(MainActivity.this);
                } else {
                    startActivity(new Intent(MainActivity.this, CategaryActivity.class));
                }
            }
        });
        textCategory.setLayoutParams(layoutParamsToolbar);
        textCategory.setPadding(0, 15, 10, 15);
        textCategory.setGravity(Gravity.CENTER_VERTICAL);
        textCategory.setText(" " + getResources().getString(R.string.textCategory));
        textCategory.setTypeface(null, Typeface.BOLD);
        textCategory.setBackgroundColor(0);
        textCategory.setTextColor(getResources().getColor(R.color.colorTextToolBar));
        textCategory.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_folder_white_24dp, 0);
        textCategory.setTextSize(16);
        textCategory.setSingleLine(true);
        textCategory.setEllipsize(TextUtils.TruncateAt.END);

        LinearLayout LinearLayoutMainToolbar = new LinearLayout(this);
        LinearLayoutMainToolbar.setOrientation(LinearLayout.VERTICAL);
        LinearLayoutMainToolbar.setLayoutParams(layoutParamsToolbar);

        // The search field starts hidden. The white button in cardViewSearch stands in for it and
        // shows the current search text once a search has been submitted.
        final SearchView searchView = new SearchView(this);
        searchView.setVisibility(View.GONE);
        searchView.setLayoutParams(Tools.LayoutParams(1, 1, 0, 0, 0, 0, 1));
        searchView.setBackgroundColor(Color.WHITE);
        searchView.setDrawingCacheBackgroundColor(Color.BLACK);
        final Button buttonSearch = new Button(this);
        buttonSearch.setPadding(10, 10, 10, 10);
        buttonSearch.setText(getResources().getString(R.string.buttonSearch));
        buttonSearch.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        buttonSearch.setTextColor(getResources().getColor(R.color.colorTextToolBar));
        buttonSearch.setBackgroundColor(Color.WHITE);
        final CardView cardViewSearch = new CardView(this);
        cardViewSearch.addView(buttonSearch);
        cardViewSearch.setRadius(10);
        cardViewSearch.setLayoutParams(Tools.LayoutParams(1, 1, 20, 15, 5, 15, 1));
        final ImageButton buttonMap = new ImageButton(this);
        buttonMap.setLayoutParams(Tools.LayoutParams(1, 1, 0, 0, 0, 0, 5));
        buttonMap.setBackgroundColor(0);
        buttonMap.setImageResource(R.drawable.ic_map_24dp);
        buttonMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Tools.isNetworkAvailable(MainActivity.this)) {
                    Tools tools = new Tools();
                    tools.isNetworkAvailablePopup(MainActivity.this);
                } else {
                    // The literal "null" is passed as the "lat" extra.
                    startActivity(new Intent(MainActivity.this, MapActivity.class).putExtra("lat", "null"));
                }
            }
        });
        // Tapping the search button swaps the map button and search card for the expanded
        // SearchView.
        buttonSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cardViewSearch.setVisibility(View.GONE);
                buttonMap.setVisibility(View.GONE);
                searchView.setVisibility(View.VISIBLE);
                searchView.setIconified(false);
            }
        });

        // Closing restores the compact row and the default button label, drops the search text and
        // reloads the list without it. Returning false lets the SearchView run its own close
        // handling too.
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                cardViewSearch.setVisibility(View.VISIBLE);
                buttonMap.setVisibility(View.VISIBLE);
                searchView.setVisibility(View.GONE);
                buttonSearch.setText(getResources().getString(R.string.buttonSearch));
                valueSearch = "";
                filters();
                return false;
            }
        });
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                cardViewSearch.setVisibility(View.VISIBLE);
                buttonMap.setVisibility(View.VISIBLE);
                searchView.setVisibility(View.GONE);
                buttonSearch.setText(valueSearch);
                filters();
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                valueSearch = newText;
                return false;
            }

        });
        linearLayoutSearchView.setLayoutParams(layoutParamsToolbar);
        linearLayoutSearchView.addView(buttonMap);
        linearLayoutSearchView.addView(cardViewSearch);
        linearLayoutSearchView.addView(searchView);

        LinearLayout linearLayoutbtn = new LinearLayout(this);
        linearLayoutbtn.setLayoutParams(layoutParamsToolbar);
        linearLayoutbtn.addView(textArea);
        linearLayoutbtn.addView(textCategory);

        LinearLayoutMainToolbar.addView(linearLayoutSearchView);
        LinearLayoutMainToolbar.addView(linearLayoutbtn);
        toolbar.addView(LinearLayoutMainToolbar);
        // Loads the first page from the ids just reset to "0".
        filters();
    }

    /**
     * Shared state of the scroll listener: count moves between 0 and 10, and scrollY is the scroll
     * position seen on the previous event.
     */
    int count = 0;
    int scrollY = 0;

    /**
     * Sends a GET to the company endpoint with whatever query volleyClass holds, so callers must
     * set that query first. Cards are appended and never removed here; only filters() empties the
     * list.
     */
    public void renderCompaniesCard() {

        LinearLayout.LayoutParams layoutParams = Tools.LayoutParams(1, 1, 20, 10, 20, 10, 1);

        volleyClass.get(getResources().getString(R.string.api_get_company), MainActivity.this, new Response.Listener<String>() {

            public void onResponse(String response) {
                Log.i("onResponse", response);

                try {
                    JSONObject jsonObjectMain = new JSONObject(response);
                    DisplayMetrics displayMetrics = new DisplayMetrics();
                    getWindowManager()
                            .getDefaultDisplay()
                            .getMetrics(displayMetrics);
                    // The screen width in pixels is saved under "width" in shared preferences and
                    // also sizes the thumbnails below.
                    int width = displayMetrics.widthPixels;
                    Tools.sharedpreferencesSet(MainActivity.this, "width", String.valueOf(width));
                    JSONArray jsonArray = jsonObjectMain.getJSONArray("data");

                    // An empty "data" array adds a single no-results card and leaves
                    // allowNextRendering false.
                    if (jsonArray.length() == 0) {

                        linearLayoutMainScrollView.addView(
                                card.cardNoItemsFound(" هیچ شرکتی موجود نیست ", 5, 3)
                        );

                    } else {

                        for (int i = 0; i < jsonArray.length(); i++) {
                            // Declared final so the click listener can read this company's "id"
                            // when tapped.
                            final JSONObject jsonObject = jsonArray.getJSONObject(i);
                            // Each "uploads" in the image path becomes "resize/W/W/uploads" with W
                            // equal to a third of the screen width. For example, width 1080 gives
                            // "resize/360/360/uploads".
                            CardView cardViewCompany = card.cardCompany(jsonObject.getString("image").replace("uploads", "resize/" + String.valueOf(width / 3) + "/" + String.valueOf(width / 3) + "/uploads"), jsonObject.getString("title"), jsonObject.getString("location"), 3, 5);
                            cardViewCompany.setLayoutParams(layoutParams);
                            linearLayoutMainScrollView.addView(cardViewCompany);
                            cardViewCompany.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        if (!Tools.isNetworkAvailable(MainActivity.this)) {
                                            Tools tools = new Tools();
                                            tools.isNetworkAvailablePopup(MainActivity.this);
                                        } else {
                                            startActivity(new Intent(MainActivity.this, CompanyInfoActivity.class)
                                                    .putExtra("id", jsonObject.getString("id")));
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                            // Paging is allowed again only after the last card of the page has
                            // been added.
                            if (jsonArray.length() - 1 == i) {

                                allowNextRendering = true;
                            }
                            // Runs after the check above on every item, so on the last item a
                            // "next_page_url" that reads as "null" (a JSON null read with
                            // getString) wins and stops further paging.
                            if(jsonObjectMain.getString("next_page_url").equalsIgnoreCase("null")){
                                allowNextRendering=false;
                            }
                        }
                    }

                } catch (
                        JSONException e)

                {
                    // A parse error is only printed; cards added before it stay in the list.
                    e.printStackTrace();
                }
            }
        });
    }


    // Requires a second back press within 3.5 seconds before the activity really finishes.
    @Override
    public void finish() {
        // The toast appears on every back press, including the one that closes. The first press
        // finds exit false, starts the timer thread and sets exit to true. A second press within
        // 3500 ms finds it true and really finishes. Otherwise the thread sets it back to false
        // and the next press starts over.
        Toast.makeText(this, "برای خروج یک بار دیگر لمس کنید", Toast.LENGTH_LONG).show();
        if (exit) {
            // Clears the stored filters before leaving the screen.
            Tools.sharedpreferencesSet(this,"category_id","0");
            Tools.sharedpreferencesSet(this,"locations_id","0");
            super.finish();
        }
        Thread thread = new Thread() {
            @Override
            public void run() {
                try {
                    Thread.sleep(3500);
                    exit = false;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        thread.start();
        exit = true;
    }

    @Override
    protected void onResume() {
        // Losing the network only shows the popup here; the filter check below still runs.
        if (!Tools.isNetworkAvailable(this)) {
            Tools popupTools = new Tools();
            popupTools.isNetworkAvailablePopup(this);
        }
        super.onResume();
        // A location or category chosen on another screen reloads the list on return.
        if (!filtersShown.equals(storedFilters())) {
            filters();
        }
    }

    /**
     * Joins both stored ids into one key, for example "3/0" for category 3 and no location.
     */
    private String storedFilters() {
        return Tools.sharedpreferencesGet(this, "category_id") + "/" + Tools.sharedpreferencesGet(this, "locations_id");
    }

    /**
     * Must run before any scroll-triggered page load, because it sets up filtersQuery and the page
     * counter that paging relies on.
     */
    public void filters() {
        // Recorded first so that onResume() only reloads when the stored ids change after this
        // point.
        filtersShown = storedFilters();
        volleyClass.clearQuery();
        // A category id of "0" sends no category parameter and resets both the label and the
        // stored "category_title" to the default text; the location branch resets only its label.
        if (!Tools.sharedpreferencesGet(this, "category_id").equalsIgnoreCase("0")) {
            volleyClass.addQuery("category", Tools.sharedpreferencesGet(this, "category_id"));
            textCategory.setText(Tools.sharedpreferencesGet(this, "category_title"));
        } else {
            textCategory.setText("  " + getResources().getString(R.string.textCategory));
            Tools.sharedpreferencesSet(this, "category_title", getResources().getString(R.string.textCategory));
        }
        if (!Tools.sharedpreferencesGet(this, "locations_id").equalsIgnoreCase("0")) {
            volleyClass.addQuery("location", Tools.sharedpreferencesGet(this, "locations_id"));
            textArea.setText(Tools.sharedpreferencesGet(this, "locations_title"));
        } else {
            textArea.setText(" " + getResources().getString(R.string.textArea));
        }
        if (!valueSearch.equalsIgnoreCase("")) {
            volleyClass.addQuery("search", valueSearch);
        }
        // Snapshot of the first page's query. The scroll listener copies it back into volleyClass
        // before adding each page number.
        filtersQuery = volleyClass.queryString;
        // Restarting at page 2, emptying the list and then loading makes a new filter replace the
        // old results and not add to them.
        pageScrollView = 2;
        linearLayoutMainScrollView.removeAllViews();
        renderCompaniesCard();
    }

}
