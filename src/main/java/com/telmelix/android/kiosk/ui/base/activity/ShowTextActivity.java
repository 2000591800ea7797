/*
 * Shows the "text" intent extra full screen, then closes itself after 1000 ms with no exit
 * animation.
 */
package com.telmelix.android.kiosk.ui.base.activity;

import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.telmelix.android.kiosk.R;

public class ShowTextActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_text);

        TextView tvText = findViewById(R.id.text);
        tvText.setText(getIntent().getStringExtra("text"));

        // The delayed finish runs on the main thread.
        new Handler(getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
                // Zero transitions make the screen vanish without animation.
                overridePendingTransition(0, 0);
            }
        }, 1000);
    }
}
