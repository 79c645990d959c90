/*
 * Feeds the gallery grid one cell per image URL, loading each image with Picasso at 150 by 150 and
 * showing its alt text once the load succeeds. Both arrays are indexed by the same position, so
 * imgAlt must have at least as many entries as imgGallery.
 */
package com.sybevan.sybevan;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

public class CustomAdapter extends BaseAdapter {
    Context context;
    String[] imgGallery;
    String[] imgAlt;
    LayoutInflater inflater;

    public CustomAdapter(Context applicationContext, String[] imgGallery,String[] imgAlt) {
        this.context = applicationContext;
        this.imgGallery = imgGallery;
        this.imgAlt = imgAlt;
        inflater = LayoutInflater.from(applicationContext);
    }

    @Override
    public int getCount() {
        // The count comes only from the image array, so an empty-string entry still takes a cell.
        return imgGallery.length;
    }

    @Override
    public Object getItem(int i) {
        // Always null, with an id of 0 below, so callers must work from the position alone.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        // A new view is inflated on each call and the passed one is ignored, so no content from an
        // earlier position carries over.
        view = inflater.inflate(R.layout.activity_gridview, null);


        final ImageView icon = view.findViewById(R.id.icon);
        final TextView textGrid = view.findViewById(R.id.textGrid);

        // An empty URL leaves the cell as inflated, and no load is started.
        if(imgGallery[i].equalsIgnoreCase("")){
        }else{
            icon.setVisibility(View.VISIBLE);
            textGrid.setVisibility(View.VISIBLE);



            Picasso.with(context).load(imgGallery[i]).resize(150,150).into(icon, new Callback() {
                @Override
                public void onSuccess() {

                    // The caption is set only after a successful load and never for a "null" alt.
                    // It is kept to one line and ellipsized at the end.
                    if(!imgAlt[i].equalsIgnoreCase("null")){
                        textGrid.setText(imgAlt[i]);


                        textGrid.setSingleLine(true);
                        textGrid.setEllipsize(TextUtils.TruncateAt.END);
                    }

                }

                @Override
                public void onError() {

                }
            });
        }



        return view;
    }
}
