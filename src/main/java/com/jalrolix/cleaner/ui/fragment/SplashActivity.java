/*
 * Shows a progress bar that a background thread fills over about one second, then opens
 * MainActivity and finishes. The thread posts ProgressEvent objects on EventBus, and
 * onEventMainThread receives them on the main thread and updates the bar. When the value reaches
 * 100 it posts one more event with 200, which triggers the switch.
 */
package com.jalrolix.cleaner.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;

import com.bitel.escudo.cleaner.R;

import de.greenrobot.event.EventBus;

public class SplashActivity extends AppCompatActivity {
    @Override
    public void onBackPressed() {
        // Back is ignored on the splash screen
    }

    ProgressBar progressBar;

    /**
     * An inner class, so each event holds a reference to the activity whose thread created it.
     */
    final class ProgressEvent {
        int progress;

        ProgressEvent(int progress) {
            this.progress = progress;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        // Registration comes before the thread starts, so no event is posted while this activity
        // is not yet a subscriber.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_splash);
        progressBar = (ProgressBar) findViewById(R.id.progress);
        progressBar.setMax(100);
        new Thread(new Runnable() {
            @Override
            public void run() {
                int count = 50;
                for (int i = 1; i < count + 1; i++) {
                    // i runs from 1 to 50 and progress is i * 100 / 50, so the events carry 2, 4,
                    // … up to 100, one every 20 ms.
                    int progress = i * 100 / count;
                    EventBus.getDefault().post(new ProgressEvent(progress));

                    SystemClock.sleep(20);
                }
            }
        }).start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    public void onEventMainThread(ProgressEvent event) {
        // 200 marks the end of the progress animation
        if (event.progress == 200) {
            Intent i = new Intent(this, MainActivity.class);
            startActivity(i);
            finish();
        } else {
            progressBar.setProgress(event.progress);
            if (event.progress == 100) {
                EventBus.getDefault().post(new ProgressEvent(200));
            }
        }
    }
}
