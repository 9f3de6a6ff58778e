/*
 * Stand-in for the device and its launcher, for the start and the tests: Robolectric hosts the
 * app. It launches SplashActivity as the launcher would and follows it to MainActivity.
 */
package com.pelnotra.pro.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.pelnotra.pro.MainActivity;
import com.pelnotra.pro.SplashActivity;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

public class Device {

    /** Runs the main looper for the given time, as a device's clock would. */
    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Puts the device's parts in place: mounted shared storage and the media database. */
    public static Context install() {
        Context context = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MediaStoreProvider.install(context);
        // The media player (Robolectric's shadow) plays any source given: it prepares in 100 ms and lasts 5 s.
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(
                new org.robolectric.shadows.ShadowMediaPlayer.MediaInfoProvider() {
                    @Override
                    public org.robolectric.shadows.ShadowMediaPlayer.MediaInfo get(
                            org.robolectric.shadows.util.DataSource source) {
                        return new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(5000, 100);
                    }
                });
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
        }
        if (next == null || !MainActivity.class.getName().equals(next.getComponent().getClassName())) {
            throw new IllegalStateException("SplashActivity did not open MainActivity: " + next);
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        idle(500);
        return main;
    }
}
