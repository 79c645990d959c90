/*
 * Sends GET requests through Volley with a query string built by addQuery. Callers clear the
 * query, add their pairs and then call get; the query stays on the instance and is appended to
 * every later request until clearQuery runs. The body goes only to the caller's listener, and
 * errors are logged without calling it.
 */
package com.sybevan.sybevan;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

public class VolleyClass extends Activity {
    String response = "";
    String queryString = "";
    /**
     * Created lazily by get from the first context passed in.
     */
    RequestQueue requestQueue;

    /**
     * Appends queryString to url, sends the log_request header, and delivers the body to
     * myResponse; callers get data only through that listener, since the request finishes after
     * this method returns.
     */
    public String get(String url, final Context mcontext, final Response.Listener<String> myResponse) {
        // The first call creates the request queue, and later calls reuse it.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(mcontext);
        }
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url + queryString, myResponse, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // timeouts and connection errors carry no message
                Log.e("ErrorVolleyGet", String.valueOf(error.getMessage()));

            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                // Every request carries the header log_request: ok.
                params.put("log_request", "ok");
                return params;
            }
        };
        requestQueue.add(stringRequest);


        return response;
    }


    /**
     * For example, addQuery("category", "7") on an empty query gives "?category=7", and then
     * addQuery("q", "a b") gives "?category=7&q=a%20b".
     */
    public void addQuery(String key, String value) {
        // The first pair starts with "?" and later ones with "&"; the value is URL-encoded.
        if (queryString.equalsIgnoreCase("")) {
            queryString = queryString + "?";
        } else {
            queryString = queryString + "&";
        }
        queryString = queryString + key + "=" + Uri.encode(value);
    }

    /**
     * Call before adding a new set of pairs; otherwise they accumulate onto the previous query.
     */
    public void clearQuery() {
        queryString = "";
    }
}
