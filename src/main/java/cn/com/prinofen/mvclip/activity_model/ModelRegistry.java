package cn.com.prinofen.mvclip.activity_model;

import android.app.Activity;
import android.content.Context;

import com.renrelor.video.jniinterface.VideoConvert;

/**
 * Keeps the editing screen that currently drives the native video engine, so other screens (the
 * publish screen) can reach it, and routes the engine's play-state changes to it.
 */
public final class ModelRegistry {

    private static ModelRegistry instance;

    private Activity current;

    public static synchronized ModelRegistry getInstance() {
        if (instance == null) {
            instance = new ModelRegistry();
        }
        return instance;
    }

    /**
     * Creates the engine front end with the application context.
     */
    public void init(Context context) {
        VideoConvert.getInstance(context.getApplicationContext());
    }

    public void bindContext(Activity activity) {
        current = activity;
    }

    public Activity getCurrent() {
        return current;
    }

    public void addObserver(VideoConvert.VideoStatusListener listener) {
        VideoConvert.setVideoStatusListener(listener);
    }
}
