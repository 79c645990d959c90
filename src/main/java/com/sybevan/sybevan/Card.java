/*
 * Builds CardView widgets in code for several kinds of entries: company, empty message, phone,
 * address, certification, website and email. Each builder method creates a fresh tree of
 * LinearLayouts, TextViews and ImageViews with the Context given to the constructor. It applies
 * elevation and radius, and sometimes a white background, then returns the card for the caller to
 * place. The only shared state is context and width, both set in the constructor, so a Card must
 * be constructed before any builder is called. Logos load asynchronously through Picasso, and only
 * the company card has a bundled fallback image.
 */
package com.sybevan.sybevan;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

public class Card extends Activity {
    DisplayMetrics displayMetrics = new DisplayMetrics();

    /**
     * Pixel width captured by the constructor; the only reader is the company card's fallback
     * image, which is sized from it.
     */
    int width;

    /**
     * Every view built here is created with this context, and the phone card's dial intent is
     * started from it.
     */
    protected Context context;

    /**
     * The context must be non-null. Its desired wallpaper width, or the screen width where the
     * device has no such preference, is read once here and later sizes the fallback company image.
     */
    public Card(Context context) {

        this.context = context;

        width = this.context.getWallpaperDesiredMinimumWidth();
        if (width <= 0) {
            width = this.context.getResources().getDisplayMetrics().widthPixels;
        }


    }

    /**
     * Builds a company card with a logo on one side and the title and location stacked on the
     * other. The location must not be null; the literal text "null" (any case) leaves it blank.
     */
    public CardView cardCompany(String img_url, String title, String location, float elevation, float radius) {


        final CardView card = new CardView(this.context);


        // A LinearLayout is horizontal by default, so llimg and llinfo sit side by side inside
        // llMain; only llinfo is switched to vertical below.
        LinearLayout llMain = new LinearLayout(this.context);

        LinearLayout llimg = new LinearLayout(this.context);

        LinearLayout llinfo = new LinearLayout(this.context);


        final ImageView imgIcon = new ImageView(this.context);

        final TextView tvItem_title = new TextView(this.context);

        tvItem_title.setText(title);

        // The four spacing values are all 15 and are passed to Tools.LayoutParams for both text
        // rows.
        int padg = 15,
                margin = 15,
                margin_top = 15,
                margin_bottom = 15;

        tvItem_title.setLayoutParams(Tools.LayoutParams(1, 1, padg, margin_top, margin, margin_bottom, 1));
        // Single line with an end ellipsis keeps a long title from wrapping and growing the card.
        tvItem_title.setSingleLine(true);
        tvItem_title.setEllipsize(TextUtils.TruncateAt.END);


        TextView tvItem_location = new TextView(this.context);

        if (!location.equalsIgnoreCase("null"))
            tvItem_location.setText(location);

        tvItem_location.setLayoutParams(Tools.LayoutParams(1, 1, padg, margin_top, margin, margin_bottom, 1));
        tvItem_location.setSingleLine(true);
        tvItem_location.setEllipsize(TextUtils.TruncateAt.END);

        // Picasso loads in the background, so this method returns before the logo arrives and
        // imgIcon stays empty until the load finishes; onSuccess adds nothing beyond the image
        // Picasso already set.
        Picasso.with(context)
                .load(img_url)
                .into(imgIcon, new Callback() {
                    @Override
                    public void onSuccess() {
                    }

                    // If the remote logo fails, the bundled image is drawn square at a third of
                    // the width read in the constructor (1080 becomes 360 by 360).
                    @Override
                    public void onError() {
                        // Fall back to the default company image
                        Picasso.with(Card.this.context).load(R.drawable.defultconpany).resize(width / 3, width / 3)
                                .into(imgIcon);
                        // Lets the ImageView resize its bounds to keep the fallback bitmap's
                        // aspect ratio.
                        imgIcon.setAdjustViewBounds(true);
                    }
                });

        // Add order sets the row order: the image container comes first and the text column after
        // it.
        llMain.addView(llimg);
        llMain.addView(llinfo);
        llMain.setLayoutParams(Tools.LayoutParams(1, 1, 0, 0, 0, 0, 1));


        llinfo.setLayoutParams(Tools.LayoutParams(1, 1, 0, 0, 0, 0, 1));
        llinfo.setOrientation(LinearLayout.VERTICAL);


        llimg.setLayoutParams(Tools.LayoutParams(1, 1, 0, 0, 0, 0, 2));
        llimg.addView(imgIcon);

        llinfo.addView(tvItem_title);
        llinfo.addView(tvItem_location);
        card.addView(llMain);
        // Below API 21 the elevation argument is ignored and the card keeps its default elevation.
        if (Build.VERSION.SDK_INT >= 21) {
            card.setCardElevation(elevation);
        }
        card.setCardBackgroundColor(Color.WHITE);
        // Only the title is forced black; the location keeps the TextView default color.
        tvItem_title.setTextColor(Color.BLACK);

        card.setRadius(radius);
        return card;
    }

    /**
     * Builds a card with one centered line of text. Unlike cardCompany, this card also gets its
     * own layout params, set just before it is returned.
     */
    public CardView cardNoItemsFound(String title, float elevation, float radius) {


        final CardView card = new CardView(this.context);


        LinearLayout llMain = new LinearLayout(this.context);


        final TextView tvItemTitle = new TextView(this.context);

        tvItemTitle.setText(title);

        int padg = 15,
                margin = 15,
                margin_top = 15,
                margin_bottom = 15;

        // The title's first, third and fourth spacing arguments all use margin; since every value
        // is 15, the result matches the other cards.
        tvItemTitle.setLayoutParams(Tools.LayoutParams(1, 1, margin, margin_top, margin, margin, 1));

        // Gravity.CENTER centers the message inside its TextView, both across and down.
        tvItemTitle.setGravity(Gravity.CENTER);

        llMain.setLayoutParams(Tools.LayoutParams(1, 1, 0, 0, 0, 0, 1));

        llMain.addView(tvItemTitle);
        card.addView(llMain);
        if (Build.VERSION.SDK_INT >= 21) {
            card.setCardElevation(elevation);
        }
        card.setCardBackgroundColor(Color.WHITE);
        card.setRadius(radius);

        // cardCompany sets no layout params on its card, so its outer spacing depends on the
        // caller; this card carries its own.
        card.setLayoutParams(Tools.LayoutParams(1, 1, padg, margin_top, margin, margin_bottom, 1));
        return card;
    }

    /**
     * Builds a phone card. The whole row is tappable and opens the dialer prefilled with item_number.
     */
    public CardView cardPhone(String item_title, String item_number, float elevation, float radius) {


        final CardView card = new CardView(context);

        final LinearLayout ll = new LinearLayout(context);
        // The 15 pixel padding is on the clickable row itself, so the padded area also responds to
        // taps.
        ll.setPadding(15, 15, 15, 15);
        final LinearLayout llPhone = new LinearLayout(context);
        llPhone.setOrientation(LinearLayout.VERTICAL);
        llPhone.setLayoutParams(Tools.LayoutParams(1, 1, 0, 0, 0, 0, 1));
        final TextView txtItem_Title = new TextView(context);
        txtItem_Title.setText(item_title);
        final TextView txtItem_Number = new TextView(context);
        txtItem_Number.setText(item_number);
        llPhone.addView(txtItem_Title);
        llPhone.addView(txtItem_Number);
        final LinearLayout llImage = new LinearLayout(context);

        llImage.setLayoutParams(Tools.LayoutParams(1, 1, 0, 0, 0, 0, 8));
        llImage.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

        final ImageView imgPhone = new ImageView(context);

        // Tapping the card opens the dialer with the number
        ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The number is appended after "tel:" without changes. ACTION_DIAL only opens the
                // dialer with the number filled in and does not place the call, so no call
                // permission is involved.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri
                        .parse("tel:" + item_number));
                context.startActivity(intent);
            }
        });

        imgPhone.setPadding(5, 5, 5, 5);
        imgPhone.setImageResource(R.drawable.ic_phone_black_24dp);
        llImage.addView(imgPhone);
        // The text column is added before the icon container, so the number appears first and the
        // phone icon after it.
        ll.addView(llPhone);
        ll.addView(llImage);
        card.setLayoutParams(Tools.LayoutParams(1, 1, 10, 10, 10, 10, 1));
        card.addView(ll);
        if (Build.VERSION.SDK_INT >= 21) {
            card.setCardElevation(elevation);
        }
        // No background color is set, so this card keeps the CardView default, unlike the white
        // company and address cards.
        card.setRadius(radius);
        return card;
    }

    /**
     * All four text parameters and both coordinates must be non-null, because equalsIgnoreCase is
     * called on each one. A value equal to "null" in any case is shown as an empty string.
     */
    public CardView cardAddress(String item_title, String latitude, String longitude, String item_address, String item_province, String item_city, ImageView mapShow, float elevation, float radius) {

        final CardView card = new CardView(this.context);

        String title = item_title;
        String address = item_address;
        String province = item_province;
        String city = item_city;

        // Each field is checked on its own, so one "null" blanks only that field; for example, a
        // "NULL" city with a real province still shows the province.
        if (item_title.equalsIgnoreCase("null")) {
            title = "";
        }
        if (item_address.equalsIgnoreCase("null")) {
            address = "";
        }
        if (item_province.equalsIgnoreCase("null")) {
            province = "";
        }
        if (item_city.equalsIgnoreCase("null")) {
            city = "";
        }
        final LinearLayout ll = new LinearLayout(this.context);
        ll.setOrientation(LinearLayout.VERTICAL);
        ll.setLayoutParams(Tools.LayoutParams(1, 1, 0, 0, 0, 0, 1));


        final TextView txtItem_Title = new TextView(this.context);
        txtItem_Title.setText(title);
        final TextView txtItem_Address = new TextView(this.context);
        txtItem_Address.setText(address);

        final TextView txtItem_Province = new TextView(this.context);
        txtItem_Province.setText(province);

        final TextView txtItem_City = new TextView(this.context);
        txtItem_City.setText(city);

        // The title gets horizontal padding only so it lines up with the province and city row
        // below it; the address gets padding on all sides.
        txtItem_Title.setPadding(15, 0, 15, 0);
        txtItem_Address.setPadding(15, 15, 15, 15);

        txtItem_Title.setLayoutParams(Tools.LayoutParams(1, 1, 0, 0, 0, 0, 1));
        txtItem_Address.setLayoutParams(Tools.LayoutParams(1, 1, 0, 0, 0, 0, 1));

        // Province and city share one horizontal row with nothing between them, so an empty
        // province leaves the city at the start of the row.
        final LinearLayout llProvinceAndCity = new LinearLayout(this.context);
        llProvinceAndCity.setLayoutParams(Tools.LayoutParams(1, 1, 0, 10, 10, 0, 1));
        llProvinceAndCity.addView(txtItem_Province);
        llProvinceAndCity.addView(txtItem_City);

        final LinearLayout llTitle = new LinearLayout(this.context);
        final LinearLayout llImage = new LinearLayout(this.context);

        // A view can have only one parent, so the caller must pass a fresh mapShow for each card.
        // The map icon is shown when either coordinate is present, not only when both are.
        if (!latitude.equalsIgnoreCase("null") || !longitude.equalsIgnoreCase("null")) {
            llImage.addView(mapShow);
        }
        llImage.setLayoutParams(Tools.LayoutParams(1, 1, 0, 0, 0, 0, 8));
        llImage.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

        llImage.setPadding(5, 5, 5, 5);

        // llT stacks the title above the province and city row and is placed beside the map icon
        // container inside llTitle.
        final LinearLayout llT = new LinearLayout(this.context);

        llT.setOrientation(LinearLayout.VERTICAL);
        llT.setLayoutParams(Tools.LayoutParams(1, 1, 0, 0, 0, 0, 1));

        llT.addView(txtItem_Title);
        llT.addView(llProvinceAndCity);


        llTitle.addView(llT);
        llTitle.addView(llImage);

        // ll is vertical: the title row with the map icon comes first, and the full address line
        // comes under it.
        ll.addView(llTitle);


        ll.addView(txtItem_Address);
        card.addView(ll);
        card.setLayoutParams(Tools.LayoutParams(1, 1, 10, 10, 10, 10, 1));
        if (Build.VERSION.SDK_INT >= 21) {
            card.setCardElevation(elevation);
        }
        card.setCardBackgroundColor(Color.WHITE);
        card.setRadius(radius);
        return card;
    }

    /**
     * Same layout as cardCompany, but with a description in place of the location. There is no
     * "null" filtering, and the empty onError leaves imgIcon blank when the image fails to load.
     */
    public CardView cardCertifications(String img_url, String item_Title, String description, float elevation, float radius) {
        final CardView card = new CardView(this.context);


        LinearLayout llMain = new LinearLayout(this.context);

        LinearLayout llimg = new LinearLayout(this.context);

        LinearLayout llinfo = new LinearLayout(this.context);


        final ImageView imgIcon = new ImageView(this.context);

        final TextView tvItem_title = new TextView(this.context);

        tvItem_title.setText(item_Title);

        int padg = 15,
                margin = 15,
                margin_top = 15,
                margin_bottom = 15;

        // The title here gets fixed padding and no layout params, unlike the company title, which
        // uses Tools.LayoutParams.
        tvItem_title.setPadding(15,15,15,15);
        tvItem_title.setSingleLine(true);
        tvItem_title.setEllipsize(TextUtils.TruncateAt.END);


        TextView tvItem_description = new TextView(this.context);

        tvItem_description.setText(description);

        tvItem_description.setPadding(5,5,5,5);

        tvItem_description.setLayoutParams(Tools.LayoutParams(1, 1, padg, margin_top, margin, margin_bottom, 1));


        Picasso.with(context)
                .load(img_url)
                .into(imgIcon, new Callback() {
                    @Override
                    public void onSuccess() {
                    }

                    @Override
                    public void onError() {
                    }
                });


        llMain.addView(llimg);
        llMain.addView(llinfo);
        llMain.setLayoutParams(Tools.LayoutParams(1, 1, 0, 0, 0, 0, 1));


        llinfo.setLayoutParams(Tools.LayoutParams(1, 1, 0, 0, 0, 0, 1));
        llinfo.setOrientation(LinearLayout.VERTICAL);


        llimg.setLayoutParams(Tools.LayoutParams(1, 1, 0, 0, 0, 0, 2));
        llimg.addView(imgIcon);

        llinfo.addView(tvItem_title);
        llinfo.addView(tvItem_description);
        card.addView(llMain);
        card.setCardElevation(elevation);
        card.setCardBackgroundColor(Color.WHITE);
        tvItem_title.setTextColor(Color.BLACK);
        card.setRadius(radius);
        card.setLayoutParams(Tools.LayoutParams(1, 1, 10, 10, 10, 10, 1));

        return card;
    }

    /**
     * Shows the website as plain text with no click handling, unlike the tappable phone card. The
     * elevation is set with View.setElevation rather than setCardElevation.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public CardView cardWebsite(String item_website, float elevation, float radius) {
        final CardView card = new CardView(context);
        final LinearLayout ll = new LinearLayout(context);
        ll.setPadding(15, 15, 15, 15);
        final TextView txtItem_Website = new TextView(context);
        txtItem_Website.setText(item_website);
        ll.addView(txtItem_Website);
        card.addView(ll);
        if (Build.VERSION.SDK_INT >= 21) {
            card.setElevation(elevation);
        }
        card.setLayoutParams(Tools.LayoutParams(1, 1, 10, 10, 10, 10, 1));
        card.setRadius(radius);
        return card;
    }

    /**
     * Same shape as cardWebsite: a padded single TextView holding the email address, with no tap
     * action.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public CardView cardEmail(String item_email, float elevation, float radius) {
        final CardView card = new CardView(context);
        final LinearLayout ll = new LinearLayout(context);
        ll.setPadding(15, 15, 15, 15);
        final TextView txtItem_Email = new TextView(context);
        txtItem_Email.setText(item_email);
        ll.addView(txtItem_Email);
        card.addView(ll);
        if (Build.VERSION.SDK_INT >= 21) {
            card.setElevation(elevation);
        }
        card.setLayoutParams(Tools.LayoutParams(1, 1, 10, 10, 10, 10, 1));
        card.setRadius(radius);
        return card;
    }

}
