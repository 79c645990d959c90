/*
 * Shows the logo as a splash screen and then sends the user on. Without a network it opens the
 * connection screen. Otherwise, after a one-second pause on a background thread, it fetches the
 * update endpoint with Volley and compares the server's version string with the installed version
 * name. Any mismatch opens the update screen, and a match opens the main screen.
 */
package com.sybevan.sybevan;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import org.json.JSONException;
import org.json.JSONObject;

public class LogoActivity extends AppCompatActivity {

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_logo);

        // When there is no network, the connection screen opens instead of the update check below.
        if (!Tools.isNetworkAvailable(this)) {
            Intent openActivity = new Intent(this, ConnectTestActivity.class);
            startActivity(openActivity);
            // This also finishes the activities below this one in the task, and the return skips
            // the update check.
            finishAffinity();
            return;
        }

        PackageInfo pInfo = null;
        try {
            // Reads the installed package's versionName, which is the value compared with the
            // server's answer.
            pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        final String versionmain = pInfo.versionName;

        final String mUrl = getResources().getString(R.string.api_get_update);
        // The queue uses the application context, so it is not tied to this activity.
        final RequestQueue requestQueue = Volley.newRequestQueue(getApplicationContext());


        ImageView imageView = findViewById(R.id.imageViewLogo);
        imageView.setImageResource(R.drawable.logo);

        // The sleep keeps the logo visible for about a second. The request is built in finally, so
        // an interrupted sleep still sends it.
        Thread splashDelay = new Thread() {
            @Override
            public void run() {
                try {
                    sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } finally {

                    final StringRequest stringRequest = new StringRequest(Request.Method.GET, mUrl,
                            new Response.Listener<String>() {
                                @Override
                                public void onResponse(String s) {
                                    try {
                                        JSONObject data = new JSONObject(s);
                                        String version = data.getString("version");
                                        // Any difference sends the user to update, not only a
                                        // newer server version. For example, installed "1.2"
                                        // against server "1.1" still opens UpdateActivity, while
                                        // "1.2" against "1.2" opens MainActivity.
                                        if (!versionmain.equalsIgnoreCase(version)) {
                                            Intent openActivity = new Intent(LogoActivity.this, UpdateActivity.class);
                                            startActivity(openActivity);
                                            finish();

                                        } else {
                                            Intent openActivity = new Intent(LogoActivity.this, MainActivity.class);
                                            startActivity(openActivity);
                                            finish();
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            },
                            new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError volleyError) {
                                    // A failed request shows a toast but goes nowhere, so the
                                    // splash stays on screen.
                                    Toast.makeText(LogoActivity.this, "متاسفانه خطایی به وجود امده لطفا بعدا دوباره سعی کنید", Toast.LENGTH_LONG).show();
                                }
                            });
                    // Adding the request to the queue is what sends it, and Volley delivers both
                    // listeners on the main thread.
                    requestQueue.add(stringRequest);


                }
            }
        };
        splashDelay.start();
    }

}
