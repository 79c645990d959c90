/*
 * Shows one company's profile on four tabs, fetched by the id passed in the launching intent.
 * onCreate first builds the toolbar and the tab host. Each prepareTabView call gives a tab
 * indicator's marker view the next id from idTabView, so the markers can later be found by those
 * ids and recoloured on tab change. It then sends one GET request, and the response handler parses
 * the "data" object to fill the profile texts, the contact cards, the certificate list and the
 * gallery grid. Map, certificate and gallery clicks check the network first and show the offline
 * popup when there is none, and onResume runs the same check whenever the screen returns.
 */
package com.sybevan.sybevan;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CompanyInfoActivity extends AppCompatActivity {


    /**
     * Its title is switched by the tab listener so it always names the selected tab.
     */
    Toolbar toolbar;

    /**
     * Created once in onCreate and used for the single info request.
     */
    VolleyClass volleyClass;

    /**
     * Taken from the intent extra "id"; if the extra is missing it is null, and string
     * concatenation then appends the text "null" to the request URL.
     */
    private String id;
    GridView galleryImageGrid;
    /**
     * Set only when the response arrives; the grid click listener reads both arrays by the clicked
     * position.
     */
    String[] imgGallery;
    String[] imgAlt;
    //==============================================

    int countIdTabView = 0;
    /**
     * Handed out in order by prepareTabView, with countIdTabView as the next index. The four tab
     * setups in onCreate use all four entries, so the listener can find the markers as tabView1 to
     * tabView4.
     */
    int[] idTabView = new int[]{
            R.id.tabView1,
            R.id.tabView2,
            R.id.tabView3,
            R.id.tabView4
    };

    //-----------------------------------------------
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_company_info);

        // Read before the request below is built, since the request URL ends with this value.
        id = getIntent().getStringExtra("id");


        toolbar = findViewById(R.id.toolbar);

        volleyClass = new VolleyClass();

        //---------------------------------------
        setSupportActionBar(toolbar);
        // Not null here, because the line before installs the toolbar as the action bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_arrow_forward_black_24dp));
        toolbar.setTitle(getResources().getString(R.string.textToolbarProfile));
        toolbar.setTitleTextColor(getResources().getColor(R.color.colorTextToolBar));
        // The navigation arrow only finishes this activity, which returns to the screen beneath
        // it.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        TabHost mTabHost = findViewById(R.id.tabHost);
        // A TabHost found by id, rather than one owned by a TabActivity, needs setup before any
        // addTab call.
        mTabHost.setup();

        // These tags are the strings onTabChanged receives, so they must match the four tags
        // tested there, ignoring case.
        TabHost.TabSpec mSpec = mTabHost.newTabSpec("Tab One");
        mSpec.setContent(R.id.tab1);
        // Each prepareTabView call takes the next marker id, so the order of these four calls
        // decides which tab owns tabView1 through tabView4.
        mSpec.setIndicator(prepareTabView("پروفایل", R.drawable.ic_account_balance_black_24dp));
        mTabHost.addTab(mSpec);

        mSpec = mTabHost.newTabSpec("Tab Tow");
        mSpec.setContent(R.id.tab2);
        mSpec.setIndicator(prepareTabView("اطلاعات تماس", R.drawable.ic_contact_phone_black_24dp));
        mTabHost.addTab(mSpec);

        mSpec = mTabHost.newTabSpec("Tab Three");
        mSpec.setContent(R.id.tab3);
        mSpec.setIndicator(prepareTabView("گالری", R.drawable.ic_collections_black_24dp));
        mTabHost.addTab(mSpec);

        mSpec = mTabHost.newTabSpec("Tab Four");
        mSpec.setContent(R.id.tab4);
        mSpec.setIndicator(prepareTabView("گواهینامه", R.drawable.ic_contact_phone_black_24dp));
        mTabHost.addTab(mSpec);

        // These lookups only work after the four tabs are added, since the ids are assigned inside
        // prepareTabView. The first tab starts out selected, so its marker starts in the accent
        // colour.
        final View tabViewProfile = findViewById(R.id.tabView1);
        tabViewProfile.setBackgroundColor(getResources().getColor(R.color.colorAccent));
        final View tabViewContactUs = findViewById(R.id.tabView2);
        final View tabViewGallery = findViewById(R.id.tabView3);
        final View tabViewCertification = findViewById(R.id.tabView4);

        mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                // Each branch sets that tab's toolbar title and paints only its marker in the
                // accent colour. A colour of 0 is fully transparent, which clears the other three.
                if(tabId.equalsIgnoreCase("Tab One")){
                    toolbar.setTitle(getResources().getString(R.string.textToolbarProfile));
                    tabViewProfile.setBackgroundColor(getResources().getColor(R.color.colorAccent));
                    tabViewContactUs.setBackgroundColor(0);
                    tabViewGallery.setBackgroundColor(0);
                    tabViewCertification.setBackgroundColor(0);
                }

                if(tabId.equalsIgnoreCase("Tab Tow")){
                    toolbar.setTitle(getResources().getString(R.string.textToolbarContactUs));
                    tabViewProfile.setBackgroundColor(0);
                    tabViewContactUs.setBackgroundColor(getResources().getColor(R.color.colorAccent));
                    tabViewGallery.setBackgroundColor(0);
                    tabViewCertification.setBackgroundColor(0);
                }

                if(tabId.equalsIgnoreCase("Tab Three")){
                    toolbar.setTitle(getResources().getString(R.string.textToolbarGallery));
                    tabViewProfile.setBackgroundColor(0);
                    tabViewContactUs.setBackgroundColor(0);
                    tabViewGallery.setBackgroundColor(getResources().getColor(R.color.colorAccent));
                    tabViewCertification.setBackgroundColor(0);
                }

                if(tabId.equalsIgnoreCase("Tab Four")){
                    toolbar.setTitle(getResources().getString(R.string.textToolbarCertification));
                    tabViewProfile.setBackgroundColor(0);
                    tabViewContactUs.setBackgroundColor(0);
                    tabViewGallery.setBackgroundColor(0);
                    tabViewCertification.setBackgroundColor(getResources().getColor(R.color.colorAccent));
                }
            }
        });
        //----------------------------------------------------------------------------

        final ImageView imgLogo = findViewById(R.id.imgLogo);
        final TextView textTitle = findViewById(R.id.textTitle);
        final TextView textLocation = findViewById(R.id.textLocation);
        final TextView textAboutUs = findViewById(R.id.textAboutUs);
        final TextView textNameAdmin = findViewById(R.id.textNameAdmin);
        final TextView textOurService = findViewById(R.id.textOurService);

        final LinearLayout linearLayoutContactUs = findViewById(R.id.LLSVtab2);
        final LinearLayout linearLayoutCertification = findViewById(R.id.LLSVtab4);

        // The screen width in pixels sizes the image requests below and the fallback logo.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        final int width = displayMetrics.widthPixels;


        // Everything below runs when the response string arrives. A JSONException from any missing
        // key stops the filling at that point and is only printed, so every section after the
        // failing key stays empty.
        volleyClass.get(getResources().getString(R.string.api_get_info_company) + id, this, new Response.Listener<String>() {
            @RequiresApi(api = 21)
            @Override
            public void onResponse(String response) {
                try {
                    // The response must be a JSON object with a "data" object inside, or nothing
                    // is shown.
                    JSONObject jsonObject = new JSONObject(response);
                    final JSONObject jsonObjectData = jsonObject.getJSONObject("data");

                    // A size path is inserted into the logo URL. With a width of 1080 px, width /
                    // 3 is 360, so ".../uploads/a.png" becomes ".../resize/360/360/uploads/a.png".
                    // String.replace changes every "uploads" in the URL, not only the first.
                    Picasso.with(CompanyInfoActivity.this).load(
                            jsonObjectData.getString("image")
                                    .replace("uploads", "resize/" + String.valueOf(width / 3) + "/" + String.valueOf(width / 3) + "/uploads")
                            )

                            .into(imgLogo, new com.squareup.picasso.Callback() {
                                @Override
                                public void onSuccess() {

                                }

                                @Override
                                public void onError() {
                                    // If the logo fails to load, the bundled default picture is
                                    // shown instead as a width / 7 square, which is 154 px at a
                                    // width of 1080.
                                    Picasso.with(CompanyInfoActivity.this)
                                            .load(R.drawable.defultconpany)
                                            .resize(width / 7, width / 7)
                                            .into(imgLogo);
                                }
                            });
                    textTitle.setText(jsonObjectData.getString("title"));

                    // org.json's getString turns a JSON null into the text "null", so that text
                    // stands for a missing value here and in every check below. When no manager is
                    // given, the view keeps its layout text.
                    if (!jsonObjectData.getString("manager").equalsIgnoreCase("null")) {
                        textNameAdmin.setText("  نام مدیر : " + jsonObjectData.getString("manager"));
                    }
                    // There are four cases. With both missing, nothing is set. With only a city,
                    // the city is shown, and with only a province, the province is shown. With
                    // both A and B present, it shows "A  B" with the province first and two spaces
                    // between.
                    if((jsonObjectData.getString("province").equalsIgnoreCase("null") && (jsonObjectData.getString("city").equalsIgnoreCase("null")))){
                        // no location to show
                    }else{
                        if(!(jsonObjectData.getString("city").equalsIgnoreCase("null")) && (jsonObjectData.getString("province").equalsIgnoreCase("null"))){
                            textLocation.setText(jsonObjectData.getString("city"));
                            //============================
                        }else{
                            if(!(jsonObjectData.getString("province").equalsIgnoreCase("null")) && (jsonObjectData.getString("city").equalsIgnoreCase("null"))){
                                textLocation.setText(jsonObjectData.getString("province"));
                                //============================
                            }else {
                                textLocation.setText(jsonObjectData.getString("province") + "  " + jsonObjectData.getString("city"));
                            }
                            //============================
                        }
                    }

                    final LinearLayout LLinfo = findViewById(R.id.LLinfo);
                    final View viewLine = findViewById(R.id.viewLine);
                    final LinearLayout LLservices = findViewById(R.id.LLservices);

                    // Each of these two sections is made visible only when its text is present.
                    if (!jsonObjectData.getString("about_us").equalsIgnoreCase("null")) {
                        textAboutUs.setText(jsonObjectData.getString("about_us"));
                        LLinfo.setVisibility(View.VISIBLE);
                    }

                    if (!jsonObjectData.getString("our_service").equalsIgnoreCase("null")) {
                        textOurService.setText(jsonObjectData.getString("our_service"));
                        LLservices.setVisibility(View.VISIBLE);
                    }


                    // The divider appears when at least one of the two sections above it was
                    // shown.
                    if ((!jsonObjectData.getString("our_service").equalsIgnoreCase("null")) || (!jsonObjectData.getString("about_us").equalsIgnoreCase("null"))) {
                        viewLine.setVisibility(View.VISIBLE);
                    }


                    // This single helper builds every card for the contact and certificate tabs.
                    final Card card = new Card(CompanyInfoActivity.this);

                    //----------------PHONES-----------------------------
                    JSONArray jsonArrayPhones = jsonObjectData.getJSONArray("phones");
                    // An empty phone array adds no card at all. Each empty object inside the array
                    // adds its own no-items card, and a "null" title is shown as an empty title.
                    for (int i = 0; i < jsonArrayPhones.length(); i++) {
                        final JSONObject jsonObjectPhone = jsonArrayPhones.getJSONObject(i);
                        if (jsonObjectPhone.length() == 0) {
                            linearLayoutContactUs.addView(card.cardNoItemsFound("هیچ شماره تماسی وجود ندارد",3.0f,2.0f));
                        } else {
                            if (jsonObjectPhone.getString("title").equalsIgnoreCase("null")) {
                                CardView cardViewPhone = card.cardPhone("", jsonObjectPhone.getString("number"),3.0f,2.0f);
                                linearLayoutContactUs.addView(cardViewPhone);
                            } else {
                                CardView cardViewPhone = card.cardPhone(jsonObjectPhone.getString("title"), jsonObjectPhone.getString("number"),3.0f,2.0f);
                                linearLayoutContactUs.addView(cardViewPhone);
                            }
                        }
                    }
                    //-----------------Addresses-----------------------------

                    JSONArray jsonArrayAddresses = jsonObjectData.getJSONArray("addresses");

                    // An empty address array adds one no-items card to the contact tab.
                    if (jsonArrayAddresses.length() == 0) {
                        linearLayoutContactUs.addView(card.cardNoItemsFound("هیچ ادرسی وجود ندارد",3.0f,2.0f));
                    } else {
                        for (int i = 0; i < jsonArrayAddresses.length(); i++) {

                            final JSONObject jsonObjectAddress = jsonArrayAddresses.getJSONObject(i);

                            // This map icon is built for each address and handed to that address's
                            // card.
                            ImageView imageViewMap = new ImageView(CompanyInfoActivity.this);
                            imageViewMap.setImageResource(R.drawable.ic_map_24dp);

                            // On click it reads title, lat and lng from this address object. A
                            // "null" address title falls back to the company title, and the
                            // coordinates go as strings to the action
                            // "android.intent.action.MAPACTIVITY".
                            imageViewMap.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if(!Tools.isNetworkAvailable(CompanyInfoActivity.this)) {
                                        Tools tools = new Tools();
                                        tools.isNetworkAvailablePopup(CompanyInfoActivity.this);
                                    } else {
                                        try {
                                            String title;
                                            if(jsonObjectAddress.getString("title").equalsIgnoreCase("null")){
                                                title = jsonObjectData.getString("title");
                                            }else {
                                                title = jsonObjectAddress.getString("title");
                                            }
                                            Intent intent = new Intent("android.intent.action.MAPACTIVITY")
                                                    .putExtra("title",title)
                                                    .putExtra("lat", jsonObjectAddress.getString("lat"))
                                                    .putExtra("lng", jsonObjectAddress.getString("lng"));
                                            startActivity(intent);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            });

                            // The card receives the raw field values, including any "null" text.
                            CardView cardViewAddress = card.cardAddress(jsonObjectAddress.getString("title"),
                                    jsonObjectAddress.getString("lat"), jsonObjectAddress.getString("lng"),
                                    jsonObjectAddress.getString("address"),jsonObjectAddress.getString("province"),jsonObjectAddress.getString("city"), imageViewMap,
                                    3.0f,2.0f);
                            linearLayoutContactUs.addView(cardViewAddress);
                        }
                    }

                    //----------------Websit-----------------------------
                    if (!jsonObjectData.getString("website").equalsIgnoreCase("null")) {
                        // Any exception while building the website card is logged with its
                        // message, and the email and later sections still run.
                        try {
                            final CardView cardWebsite = card.cardWebsite(jsonObjectData.getString("website"),3.0f,2.0f);
                            linearLayoutContactUs.addView(cardWebsite);

                            // The URL is read from JSON again on click; a JSONException, or no
                            // app to open it (as for a web address without a scheme), shows the
                            // website error toast.
                            cardWebsite.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    try {
                                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(jsonObjectData.getString("website")));
                                        startActivity(browserIntent);
                                    } catch (JSONException | ActivityNotFoundException e) {
                                        Toast.makeText(CompanyInfoActivity.this, getResources().getString(R.string.errorWebsite), Toast.LENGTH_LONG).show();
                                    }
                                }
                            });
                        } catch (Exception e) {
                            Log.e("Error", e.getMessage());
                        }
                    }
                    //-----------------Email-----------------------------
                    if (!jsonObjectData.getString("email").equalsIgnoreCase("null")) {
                        // The address is re-read from JSON on click and passed to the mail
                        // chooser.
                        final CardView cardEmail = card.cardEmail(jsonObjectData.getString("email"),3.0f,2.0f);
                        linearLayoutContactUs.addView(cardEmail);

                        cardEmail.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent emailIntent = null;
                                try {
                                    // ACTION_SENDTO with a mailto URI offers only apps that handle
                                    // that scheme; the address is the scheme-specific part.
                                    emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", jsonObjectData.getString("email"), null));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                startActivity(Intent.createChooser(emailIntent, "Send email..."));
                            }
                        });
                    }

                    //----------------Certifications-----------------------------

                    JSONArray jsonArrayCertifications = jsonObjectData.getJSONArray("cerifications");
                    // An empty certificate array adds one no-items card to the certificate tab.
                    if (jsonArrayCertifications.length() == 0) {
                        linearLayoutCertification.addView(card.cardNoItemsFound("هیچ گواهینامه ای وجود ندارد",3.0f,2.0f));

                    } else {

                        for (int i = 0; i < jsonArrayCertifications.length(); i++) {
                            final JSONObject jsonObjectCertificate = jsonArrayCertifications.getJSONObject(i);
                            // The card shows the resized image, using the same width / 3 rule as
                            // the logo. The click still passes the unmodified "image" URL onward.
                            CardView cardCertificate = card.cardCertifications(
                                    jsonObjectCertificate.getString("image")
                                            .replace("uploads", "resize/" + String.valueOf(width / 3) + "/" + String.valueOf(width / 3) + "/uploads"),
                                    jsonObjectCertificate.getString("title"),
                                    jsonObjectCertificate.getString("description"),
                                    3.0f,2.0f);
                            cardCertificate.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if(!Tools.isNetworkAvailable(CompanyInfoActivity.this)) {
                                        Tools tools = new Tools();
                                        tools.isNetworkAvailablePopup(CompanyInfoActivity.this);
                                    } else {
                                        try {
                                            // SecondActivity gets the image URL and the
                                            // certificate title as its "image" and "alt" extras.
                                            startActivity(new Intent(CompanyInfoActivity.this, SecondActivity.class)
                                                    .putExtra("image", jsonObjectCertificate.getString("image"))
                                                    .putExtra("alt", jsonObjectCertificate.getString("title"))
                                            );
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            });

                            linearLayoutCertification.addView(cardCertificate);
                        }
                    }

                    //----------------Gallery-----------------------------
                    JSONArray jsonArrayPictures;
                    String img = "";
                    String alt = "";
                    jsonArrayPictures = jsonObjectData.getJSONArray("pictures");
                    // The lists are joined with a trailing comma. For pictures a and b with alts
                    // "x" and JSON null, img is "a,b," and alt is "x,null,", which split into
                    // ["a","b"] and ["x","null",""].
                    for (int i = 0; i < jsonArrayPictures.length(); i++) {
                        JSONObject jsonObjectPictures = jsonArrayPictures.getJSONObject(i);
                        img = img + jsonObjectPictures.getString("image") + ",";
                        alt = alt + jsonObjectPictures.getString("alt") + ",";
                    }
                    // With no pictures, "".split(",") yields one empty element, so the grid gets
                    // one item, which the adapter leaves blank. The alts keep their trailing empty
                    // strings, so there is an alt for every image.
                    imgGallery = img.split(",");
                    imgAlt = alt.split(",", -1);

                    galleryImageGrid = findViewById(R.id.simpleGridView);
                    // The adapter is given the application context, which it uses for inflating
                    // and for Picasso.
                    CustomAdapter customAdapter = new CustomAdapter(getApplicationContext(), imgGallery, imgAlt);
                    galleryImageGrid.setAdapter(customAdapter);

                    // Set after the adapter, so a grid position maps straight to the index in
                    // imgGallery and imgAlt.
                    galleryImageGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            if(!Tools.isNetworkAvailable(CompanyInfoActivity.this)) {
                                Tools tools = new Tools();
                                tools.isNetworkAvailablePopup(CompanyInfoActivity.this);
                            } else {
                                // Indexes the arrays by grid position; the alts are at least as
                                // many as the images.
                                startActivity(new Intent(CompanyInfoActivity.this, SecondActivity.class)
                                        .putExtra("image", imgGallery[position])
                                        .putExtra("alt", imgAlt[position])
                                );
                            }
                        }
                    });

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
    //=============================================================================================

    private View prepareTabView(String text, int resId) {
        // Inflates the tabcustom layout without a parent and sets its icon and label. The layout's
        // TabView marker takes the next id from idTabView, and the counter advances.
        View view = LayoutInflater.from(this).inflate(R.layout.tabcustom, null);
        ImageView iv = view.findViewById(R.id.TabImageView);
        TextView tv = view.findViewById(R.id.TabTextView);
        View v = view.findViewById(R.id.TabView);
        iv.setImageResource(resId);
        tv.setText(text);
        // idTabView has four entries, so each activity instance supports four calls here.
        v.setId(idTabView[countIdTabView]);
        countIdTabView++;
        return view;
    }

    //==============================================================================================
    @Override
    protected void onResume() {
        super.onResume();

        // Also runs straight after onCreate on first start. It only shows the popup and does not
        // stop the screen.
        if(!Tools.isNetworkAvailable(CompanyInfoActivity.this)){
            Tools tools = new Tools();
            tools.isNetworkAvailablePopup(CompanyInfoActivity.this);
        }
    }
    //----------------------------------------------------------------------------------------------

}
