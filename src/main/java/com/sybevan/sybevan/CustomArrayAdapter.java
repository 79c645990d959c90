/*
 * Builds the rows of a location list in which row 0 is a header and each later row n draws from
 * entry n-1 of a JSON array that the owner assigns to categoryJson. The base adapter supplies each
 * row's text. getView then clears what a recycled row showed and picks the side drawables by
 * whether the entry has children and an icon. Icons load asynchronously through Picasso into a
 * Target kept in the row's tag, and only the header is made bold.
 */
package com.sybevan.sybevan;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomArrayAdapter extends ArrayAdapter {

    /**
     * The owning screen sets this directly before it refreshes the list. Entry i backs row i+1,
     * and each entry is read for a "child" array and an "icon" string.
     */
    JSONArray categoryJson;
    /**
     * Every constructor keeps this for the Picasso calls and resource lookups in getView.
     */
    Context context;

    /**
     * Every constructor only forwards to the base adapter and stores the context.
     */
    public CustomArrayAdapter(Context context, int resource, int textViewResourceId, List objects) {
        super(context, resource, textViewResourceId, objects);
        this.context = context;

    }

    public CustomArrayAdapter(Context context, int resource) {
        super(context, resource);
        this.context = context;

    }

    public CustomArrayAdapter(Context context, int resource, int textViewResourceId) {
        super(context, resource, textViewResourceId);
        this.context = context;

    }

    public CustomArrayAdapter(Context context, int resource, Object[] objects) {
        super(context, resource, objects);
        this.context = context;

    }

    public CustomArrayAdapter(Context context, int resource, int textViewResourceId, Object[] objects) {
        super(context, resource, textViewResourceId, objects);
        this.context = context;

    }

    public CustomArrayAdapter(Context context, int resource, List objects) {
        super(context, resource, objects);
        this.context = context;

    }

    /**
     * Lays out one row, so the row layout must contain a TextView with id text; this method
     * changes its drawables and typeface.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    @Override
    public View getView(int position, final View convertView, ViewGroup parent) {
        // Get the row view from the base adapter
        final View returnedView = super.getView(position, convertView, parent);

        final TextView text = returnedView.findViewById(R.id.text);
        // A recycled row drops the icon and arrow of the row it showed before, and the icon load
        // still pending for it.
        text.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        // The tag holds the Target of the last icon load started for this view. Cancelling it
        // stops a late bitmap from landing on a row that now shows another entry.
        if (text.getTag() instanceof Target) {
            Picasso.with(context).cancelRequest((Target) text.getTag());
        }

        try {
            // Row 0 maps to index -1, which throws, and the catch below swallows it, so the header
            // row gets no drawables.
            JSONObject jsonObject = categoryJson.getJSONObject(position - 1);
            // An entry with no children is a leaf, so it gets at most an icon on the right and
            // never the arrow.
            if (jsonObject.getJSONArray("child").length() == 0) {
                // The icon value is compared case-insensitively with the text null, and a match
                // means no image is loaded.
                if (jsonObject.getString("icon").equalsIgnoreCase("null")) {
                    text.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                } else {
                    float px = Tools.DpToPx(context, 36);
                    // The icon URL is rewritten to a resize path sized at 36dp in pixels, e.g. at
                    // density 2.0 it becomes "resize/72.0/72.0/uploads". The float prints with its
                    // ".0".
                    // The row keeps its target, which the image loader holds only weakly.
                    Target icon = new Target() {
                        @Override
                        public void onBitmapLoaded(Bitmap bitmapPic, Picasso.LoadedFrom from) {
                            // The drawable is only set once the bitmap arrives; a recycled row
                            // has cancelled this load above.
                            final Drawable d = new BitmapDrawable(bitmapPic);
                            text.setCompoundDrawablesWithIntrinsicBounds(null, null, d, null);

                        }

                        @Override
                        public void onBitmapFailed(Drawable drawable) {
                        }

                        @Override
                        public void onPrepareLoad(Drawable placeHolderDrawable) {
                        }
                    };
                    text.setTag(icon);
                    // The load is asynchronous, so getView returns the row first and the Target
                    // callbacks set the icon later.
                    Picasso.with(context).load(jsonObject.getString("icon").replace("uploads", "resize/" + String.valueOf(px) + "/" + String.valueOf(px) + "/uploads")).into(icon);
                }
            } else {
                if (jsonObject.getString("icon").equalsIgnoreCase("null")) {
                    text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_keyboard_arrow_left_black_24dp, 0, 0, 0);
                } else {
                    float px = Tools.DpToPx(context, 36);
                    Target icon = new Target() {
                        @Override
                        public void onBitmapLoaded(Bitmap bitmapPic, Picasso.LoadedFrom from) {
                            // Both sides are set in one call, so the arrow, which was cleared at
                            // the top of getView, comes back together with the icon.
                            Drawable d = new BitmapDrawable(bitmapPic);
                            Drawable d1 = context.getResources().getDrawable(R.drawable.ic_keyboard_arrow_left_black_24dp);
                            text.setCompoundDrawablesWithIntrinsicBounds(d1, null, d, null);

                        }

                        @Override
                        public void onBitmapFailed(Drawable drawable) {
                        }

                        @Override
                        public void onPrepareLoad(Drawable placeHolderDrawable) {
                        }
                    };
                    text.setTag(icon);
                    Picasso.with(context).load(jsonObject.getString("icon").replace("uploads", "resize/" + String.valueOf(px) + "/" + String.valueOf(px) + "/uploads")).into(icon);
                }
            }
        } catch (JSONException e) {
            // Parse failures, including the header's index -1, only print a trace, and the row is
            // still returned with its text.
            e.printStackTrace();
        }
        // The view is reused, so every other row sets the normal style back.
        if (position == 0) {
            // Row 0 is the header entry that the owner adds before the items.
            text.setTypeface(null, Typeface.BOLD);
            Log.e("BOLD", "1");
        } else {
            text.setTypeface(null, Typeface.NORMAL);
        }
        return returnedView;
    }
}
