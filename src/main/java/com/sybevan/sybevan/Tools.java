/*
 * Gathers helpers the activities call: layout parameters, string storage in the private
 * preferences file "MyPref", a connectivity check, an offline dialog and dp/px conversion. Values
 * written by sharedpreferencesSet are read back by sharedpreferencesGet under the same key, which
 * is how the chosen category reaches MapActivity. Callers create a Tools instance only to open the
 * offline dialog.
 */
package com.sybevan.sybevan;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class Tools extends Activity {

    /**
     * Width and height are not used; the params always match the parent in both directions, with
     * the given margins in pixels and layout weight.
     */
    static LinearLayout.LayoutParams LayoutParams(int width, int height, int left, int top, int right, int bottom, int weight) {
        LinearLayout.LayoutParams myParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT,
                weight);
        myParams.setMargins(left, top, right, bottom);
        return myParams;
    }

    /**
     * Stores value under id in "MyPref", replacing any earlier value for that key.
     */
    static void sharedpreferencesSet(Context mcontext, String id, String value) {
        SharedPreferences pref = mcontext.getSharedPreferences("MyPref", MODE_PRIVATE); // 0 - for private mode
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(id, value); // Storing string
        editor.commit(); // commit changes
        editor.apply();
    }


    /**
     * A key that was never stored returns "", never null.
     */
    static String sharedpreferencesGet(Context mcontext, String id) {
        SharedPreferences pref = mcontext.getSharedPreferences("MyPref", MODE_PRIVATE); // 0 - for private mode
        return pref.getString(id, "");
    }

    /**
     * True only when there is an active network and it reports itself connected.
     */
    public static boolean isNetworkAvailable(Context ctx) {

        ConnectivityManager connectivityManager
                = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        return connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isConnected();
    }

    /**
     * Builds a dialog from the network popup layout; the retry button dismisses it only when the
     * network is back, and otherwise the dialog stays open.
     */
    public void isNetworkAvailablePopup(Context mcontext) {
        // init assistant view component
        View view = LayoutInflater.from(mcontext).inflate(R.layout.layout_is_network_available_popup, null);
        LinearLayout linearLayoutIsNet = view.findViewById(R.id.LLisNet);
        ImageView imgNotNet = view.findViewById(R.id.imgNotNet);
        imgNotNet.setImageResource(R.drawable.no_wifi);
        imgNotNet.setAdjustViewBounds(false);
        Button buttonTryButton = view.findViewById(R.id.buttonTry);
        buttonTryButton.setText("تلاش مجدد");
        // Only the LLisNet sub-layout is used as the dialog's content.
        final AlertDialog dialog = new AlertDialog.Builder(mcontext)
                .setView(linearLayoutIsNet).create();
        dialog.show();

        buttonTryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isNetworkAvailable(mcontext)) {
                    dialog.dismiss();
                    onRestart();
                }
            }
        });
    }

    /**
     * Multiplies by screen density; at density 2.0, 16 dp gives 32 px.
     */
    public static Float DpToPx(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return dp * density;
    }

    /**
     * The inverse of DpToPx; at density 3.0, 48 px gives 16 dp.
     */
    public static Float PxToDp(Context context, float px) {
        float density = context.getResources().getDisplayMetrics().density;
        return px / density;
    }


}
