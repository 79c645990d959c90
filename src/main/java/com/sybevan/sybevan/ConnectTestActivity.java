/*
 * A no-connection screen that opens LogoActivity and finishes itself as soon as the network is
 * available, either when the screen is created or when the retry button is pressed. Otherwise it
 * shows the no-connection image and waits.
 */
package com.sybevan.sybevan;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

public class ConnectTestActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connect_test);


        // finish only schedules closing, so the rest of onCreate still runs, setting the image and
        // the button.
        if(Tools.isNetworkAvailable(ConnectTestActivity.this)) {
            Intent openActivity = new Intent(ConnectTestActivity.this, LogoActivity.class);
            startActivity(openActivity);
            finish();
        }

        ImageView imgNotConnect = findViewById(R.id.imgNotConnect);
        imgNotConnect.setImageResource(R.drawable.no_wifi);
        //=====================BTN======================================================================
        Button btn_trying_to_connect = findViewById(R.id.btn_trying_to_connect);
        btn_trying_to_connect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A press while still offline does nothing visible, and the user can keep
                // retrying.
                if(Tools.isNetworkAvailable(ConnectTestActivity.this)) {
                    Intent openActivity = new Intent(ConnectTestActivity.this, LogoActivity.class);
                    startActivity(openActivity);
                    finish();
                }
            }
        });
    }
}
