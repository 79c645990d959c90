/*
 * Shows the newest version and its change list fetched from the api_get_update endpoint, and a
 * button that opens the store page for PACKAGE_NAME. When offline it opens ConnectTestActivity
 * with ID "1", closes the task and sends no request. The response must be a JSON object with a
 * "version" string and a "changes" array, and each change is appended on its own line below the
 * version. A network error shows a long toast; each resume shows the offline dialog if the
 * connection has dropped.
 */
package com.sybevan.sybevan;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateActivity extends AppCompatActivity {
    /**
     * Used to build the store link for the update button.
     */
    String PACKAGE_NAME = "com.sybevan.sybevan";

    @Override
    @TargetApi(17)
    @RequiresApi(api = 16)
    protected void onCreate(Bundle savedInstanceState) {
        String mUrl = getResources().getString(R.string.api_get_update);
        // This activity makes its own request queue rather than using VolleyClass.
        RequestQueue requestQueue = Volley.newRequestQueue(getApplicationContext());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update);
        // When offline this starts the connection screen and closes the task without sending the
        // request below.
        if (!Tools.isNetworkAvailable(UpdateActivity.this)) {
            Intent openActivity = new Intent(UpdateActivity.this, ConnectTestActivity.class).putExtra("ID", "1");
            startActivity(openActivity);
            finishAffinity();
            return;
        }
        final TextView text_version = findViewById(R.id.text_v);
        // The change list is a TextView created in code and appended to the Line_sv layout.
        final TextView text_change = new TextView(this);
        Button btn_update = findViewById(R.id.btn_update);
        LinearLayout linearLayout = findViewById(R.id.Line_sv);
        linearLayout.addView(text_change);
        text_change.setTextColor(Color.WHITE);
        text_change.setTextSize(24);
        // Sets right-to-left layout direction for the whole window; this call needs API 17.
        getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        btn_update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // The market: scheme needs an installed store app; without one the error
                    // toast shows.
                    intent.setData(Uri.parse("market://details?id=" + PACKAGE_NAME));
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(UpdateActivity.this, "متاسفانه خطایی به وجود امده لطفا بعدا دوباره سعی کنید", Toast.LENGTH_LONG).show();
                    }
                }
        });
        final StringRequest stringRequest = new StringRequest(Request.Method.GET, mUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Starting from an empty array lets the loop below run zero times when parsing
                // fails before changes is assigned; a missing "changes" key still leaves the
                // version shown.
                JSONArray changes = new JSONArray();
                try {
                    JSONObject jsonobject = new JSONObject(response);
                    String version = jsonobject.getString("version");
                    text_version.setText(version);
                    changes = jsonobject.getJSONArray("changes");

                } catch (Exception e) {

                }

                for (int i = 0; i < changes.length(); i++) {
                    try {
                        String change = changes.get(i).toString();
                        // Each change is appended with a newline and a space; for ["a","b"] the
                        // text becomes "a\n b\n ".
                        text_change.setText(text_change.getText() + change + "\n " );
                    } catch (JSONException e) {
                        e.printStackTrace();

                    }
                }

            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(UpdateActivity.this, "متاسفانه خطایی به وجود امده لطفا بعدا دوباره سعی کنید", Toast.LENGTH_LONG).show();
            }
        });
        // The request runs asynchronously, and its listener updates the two text views when the
        // response arrives.
        requestQueue.add(stringRequest);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reaching here offline shows the retry dialog instead of leaving the screen.
        if (!Tools.isNetworkAvailable(UpdateActivity.this)) {
            Tools tools = new Tools();
            tools.isNetworkAvailablePopup(UpdateActivity.this);
        }

    }
}
