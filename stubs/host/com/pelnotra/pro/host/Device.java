/*
 * Stand-in for the device and its launcher, for the start and the tests: Robolectric hosts the
 * app. It launches SplashActivity as the launcher would and follows it to MainActivity.
 */
package com.pelnotra.pro.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;

import com.pelnotra.pro.AdsDialog;
import com.pelnotra.pro.MainActivity;
import com.pelnotra.pro.SplashActivity;

import java.time.Duration;
import java.util.concurrent.ThreadPoolExecutor;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

public class Device {

    /** Runs the main looper for the given time, as a device's clock would. */
    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Runs the main looper until the app's background tasks (AsyncTask) are done and their results
     * delivered, as a device left alone a moment would.
     */
    public static void settle() {
        ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        for (int i = 0; i < 200 && (i < 2 || tasks.getActiveCount() > 0 || !shadowOf(Looper.getMainLooper()).isIdle()); i++) {
            idle(50);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Puts the device's parts in place: mounted shared storage, the media database, the media player and the online services. */
    public static Context install() {
        Context context = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MediaStoreProvider.install(context);
        // The media player (Robolectric's shadow) plays any source given: it prepares in 100 ms and lasts 5 s.
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                return new ShadowMediaPlayer.MediaInfo(5000, 100);
            }
        });
        OnlineServer.start();
        return context;
    }

    /** Installs the device and launches the app from its launcher entry; returns the MainActivity it opens. */
    public static MainActivity launch() {
        install();
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        Intent next = null;
        for (int i = 0; i < 100 && next == null; i++) {
            idle(100);
            next = shadowOf(splash).getNextStartedActivity();
            // Online, the ads feed's AdsDialog may be started on top of it: look beneath.
            while (next != null && AdsDialog.class.getName().equals(next.getComponent().getClassName())) {
                next = shadowOf(splash).getNextStartedActivity();
            }
        }
        if (next == null || !MainActivity.class.getName().equals(next.getComponent().getClassName())) {
            throw new IllegalStateException("SplashActivity did not open MainActivity: " + next);
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        idle(500);
        // The launch's feed requests finish before the app is handed over.
        settle();
        return main;
    }
}
