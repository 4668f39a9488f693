package com.taltalia.eyehd.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.taltalia.eyehd.R;
import com.taltalia.eyehd.app.AndroidBaseActivity_SFA;

/**
 * Launcher: shows the start screen briefly, then hands over to HelloActivity (guide, or straight
 * to login once the guide is skipped). It extends AndroidBaseActivity_SFA rather than BaseActivity
 * because BaseActivity restarts the app here when the language changes.
 */
public class StartActivity extends AndroidBaseActivity_SFA {

    private static final long START_DELAY_MS = 1500;

    private final Handler handler = new Handler();

    private final Runnable toHello = new Runnable() {
        @Override
        public void run() {
            startActivity(new Intent(StartActivity.this, HelloActivity.class));
            finish();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        handler.postDelayed(toHello, START_DELAY_MS);
    }

    @Override
    protected void onDestroy() {
        // Leaving early (back) must not open the guide afterwards.
        handler.removeCallbacks(toHello);
        super.onDestroy();
    }
}
