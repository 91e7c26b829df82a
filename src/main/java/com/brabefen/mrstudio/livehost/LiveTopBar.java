/*
 * Polls the server for the shown program's record every ten seconds on the main looper, hands each
 * fresh result to the listener, and loads the program's cover into a bitmap for sharing. init()
 * builds the request and starts the cycle. No fetch happens until setProgram() gives a program
 * with a non-empty id, because refresh() checks for one. hide() stops the cycle, and release()
 * also cancels the request and drops the listener. The running flag gates both the reposting and
 * the delivery of results, so answers that arrive after hide() are dropped.
 */
package com.brabefen.mrstudio.livehost;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.brabefen.mrstudio.api.ProgramDetailRequest;
import com.brabefen.mrstudio.model.Program;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

/**
 * Keeps the live program of the top bar up to date: once started (init) it reloads the program
 * every few seconds and hands each fresh record to the listener (mute lock/state changes), and it
 * holds the program's cover as the picture to share.
 */
public class LiveTopBar {
    /**
     * Milliseconds between fetches; the first fetch after init() also waits this long.
     */
    private static final long REFRESH_INTERVAL = 10000;

    private final Activity activity;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private HostListener listener;
    private ProgramDetailRequest request;
    private Program program;
    private String programCode;
    private Bitmap shareBitmap;
    private SimpleTarget<Bitmap> coverTarget;
    private boolean running;

    /**
     * Reposts itself only while running is true; with removeCallbacks in hide() and init(), at
     * most one run is pending at a time.
     */
    private final Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            refresh();
            if (running) {
                handler.postDelayed(this, REFRESH_INTERVAL);
            }
        }
    };

    public interface HostListener {
        void onHostChanged(Program program);
    }

    public LiveTopBar(Activity activity) {
        this.activity = activity;
    }

    public void setListener(HostListener listener) {
        this.listener = listener;
    }

    public void init() {
        request = new ProgramDetailRequest(activity) {
            @Override
            protected void onSuccess(Program result, String message) {
                if (running && result != null) {
                    program = result;
                    if (listener != null) {
                        listener.onHostChanged(result);
                    }
                }
            }
        };
        running = true;
        // Removing any pending run first keeps a second init() from starting a second loop that
        // would fetch twice as often.
        handler.removeCallbacks(refreshTask);
        handler.postDelayed(refreshTask, REFRESH_INTERVAL);
    }

    public void setProgram(Program program) {
        this.program = program;
        shareBitmap = null;
        coverTarget = null;
        if (program != null && !TextUtils.isEmpty(program.getCoverUrl())) {
            coverTarget = new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> animation) {
                    // Only the latest target may set shareBitmap: a cover that finishes loading
                    // after setProgram() was called again is ignored, because coverTarget no
                    // longer points to its target.
                    if (coverTarget == this) {
                        shareBitmap = resource;
                    }
                }
            };
            Glide.with(activity).load(program.getCoverUrl()).asBitmap().into(coverTarget);
        }
    }

    public void setProgramCode(String programCode) {
        this.programCode = programCode;
    }

    public Bitmap getShareBitmap() {
        return shareBitmap;
    }

    /** A share changes the program's record (its share count), so it is reloaded at once. */
    public void onShared() {
        refresh();
    }

    public void hide() {
        running = false;
        handler.removeCallbacks(refreshTask);
    }

    public void release() {
        hide();
        if (request != null) {
            request.cancel();
        }
        listener = null;
    }

    private void refresh() {
        if (running && request != null && program != null && !TextUtils.isEmpty(program.getProgramId())) {
            request.fetch(program.getProgramId());
        }
    }
}
