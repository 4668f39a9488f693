package com.taltalia.eyehd.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.Player.Core.PlayerCore;
import com.taltalia.eyehd.R;
import com.taltalia.eyehd.app.BaseActivity;
import com.taltalia.eyehd.task.ThreadPool;

/**
 * Plays a local recording (extra "path") through the camera SDK's PlayerCore into an ImageView
 * as tall as the picture it was opened from (extra "height", when positive), under a title bar
 * with back and the file manager's page text (extra "titleString").
 */
public class PlayVideoActivity extends BaseActivity {

    private PlayerCore playerCore;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_play_video);
        String path = getIntent().getStringExtra("path");
        int height = getIntent().getIntExtra("height", 0);

        ((TextView) findViewById(R.id.indicator)).setText(getIntent().getStringExtra("titleString"));
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ImageView videoView = (ImageView) findViewById(R.id.video_image);
        if (height > 0) {
            ViewGroup.LayoutParams lp = videoView.getLayoutParams();
            lp.height = height;
            videoView.setLayoutParams(lp);
        }
        playerCore = new PlayerCore(this);
        playerCore.InitParam(path, 0, videoView);
        playerCore.Play();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        final PlayerCore pc = playerCore;
        playerCore = null;
        if (pc != null) {
            // Stop may block; the play screens stop cores on the pool too.
            ThreadPool.getInstance().getExecutorService().execute(new Runnable() {
                @Override
                public void run() {
                    pc.Stop();
                }
            });
        }
    }
}
