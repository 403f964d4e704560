/*
 * Base activity that forwards "ACTION_IMAGE_CACHED" broadcasts to its subclass. onCreate builds
 * the receiver, a Handler and the ImageManager. onResume registers the receiver and onPause
 * unregisters it, so broadcasts are only handled while the activity is in the foreground. Each
 * broadcast's url and success extras are posted through the Handler to the abstract onImageCached.
 */
package com.valralin.android.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;

import com.valralin.android.tools.ImageManager;
import com.valralin.android.tools.Logger;

public abstract class ImageCacheActivity extends Activity {
    protected ImageManager imageManager;

    private Handler handler;
    private BroadcastReceiver receiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        receiver = new ImageLoadedBroadCastReceiver();
        // Created in onCreate on the main thread, so runnables posted to it, and with them
        // onImageCached, run on the main thread.
        handler = new Handler();
        imageManager = new ImageManager(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        IntentFilter iFilter = new IntentFilter("ACTION_IMAGE_CACHED");
        registerReceiver(receiver, iFilter);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Must stay paired with the registration in onResume, because unregistering a receiver
        // that is not registered throws IllegalArgumentException.
        unregisterReceiver(receiver);
    }

    public abstract void onImageCached(String url, boolean result);

    private class ImageLoadedBroadCastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Check source
            if (context != ImageCacheActivity.this) {
                Logger.d(this, "Received broadcast from other activity - dismissed");
            }

            String url = intent.getStringExtra("url");
            // A broadcast without a success extra is treated as a failure.
            boolean result = intent.getBooleanExtra("success", false);

            Logger.d(this, "Received image cache broadcast for url " + url + " - Success: " + result);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    onImageCached(url, result);
                }
            });
        }
    }

    public ImageManager getImageManager() {
        return imageManager;
    }
}
