/*
 * Shows one image loaded with Picasso from the URL in the "image" extra. Once it loads, the "alt"
 * extra becomes the caption unless it is the string "null". Each resume shows the offline dialog
 * when there is no network.
 */
package com.sybevan.sybevan;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

public class SecondActivity extends AppCompatActivity {
    ImageView selectedImage;
    TextView textSecond;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_second);
        selectedImage = findViewById(R.id.selectedImage);
        textSecond = findViewById(R.id.textSecond);
        // The caption is set only in onSuccess, so a failed load leaves textSecond as the layout
        // defines it.
        Picasso.with(SecondActivity.this)
                .load(getIntent().getExtras().getString("image"))
                .into(selectedImage, new com.squareup.picasso.Callback() {
                    @Override
                    public void onSuccess() {
                        if (!getIntent().getExtras().getString("alt").equalsIgnoreCase("null")) {
                            textSecond.setText(getIntent().getExtras().getString("alt"));

                        }
                    }

                    @Override
                    public void onError() {


                    }

                });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Tools is instantiated only to call its instance method for the popup.
        if (!Tools.isNetworkAvailable(SecondActivity.this)) {
            Tools tools = new Tools();
            tools.isNetworkAvailablePopup(SecondActivity.this);
        }

    }
}
