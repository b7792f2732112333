/*
 * Stand-in for PictureSelector 2.x's com.luck.picture.lib.PicturePlayAudioActivity (the forked
 * module is not served by any registry): plays the file under "audio_path" with a play/pause
 * button and stops the player when the screen finishes.
 */
package com.luck.picture.lib;

import android.app.Activity;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class PicturePlayAudioActivity extends Activity {

    private MediaPlayer mediaPlayer;
    private Button playPause;
    private boolean prepared;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String audioPath = getIntent().getStringExtra("audio_path");

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        root.setBackgroundColor(Color.BLACK);
        TextView name = new TextView(this);
        name.setTextColor(Color.WHITE);
        name.setGravity(Gravity.CENTER);
        name.setText(audioPath == null ? "" : audioPath.substring(audioPath.lastIndexOf('/') + 1));
        root.addView(name);
        playPause = new Button(this);
        playPause.setText("Play");
        playPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePlay();
            }
        });
        root.addView(playPause);
        setContentView(root);

        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                playPause.setText("Play");
            }
        });
        try {
            mediaPlayer.setDataSource(audioPath);
            mediaPlayer.prepare();
            prepared = true;
            togglePlay();
        } catch (Exception e) {
            playPause.setEnabled(false);
        }
    }

    private void togglePlay() {
        if (!prepared) {
            return;
        }
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            playPause.setText("Play");
        } else {
            mediaPlayer.start();
            playPause.setText("Pause");
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (isFinishing()) {
            stopPlayer();
        }
    }

    @Override
    protected void onDestroy() {
        stopPlayer();
        super.onDestroy();
    }

    private void stopPlayer() {
        if (mediaPlayer != null) {
            if (prepared && mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
