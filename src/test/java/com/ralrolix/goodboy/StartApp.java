/*
 * Starts whatever activity the manifest marks as the launcher under Robolectric with native
 * graphics, optionally after storing a login built from system properties. It then pumps the main
 * looper for about four seconds, prints the screen's visible texts and renders the window into a
 * PNG file.
 */
package com.ralrolix.goodboy;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (see README): launches the manifest's launcher screen against the backend stand-in,
 * logged in with -Daccount (and -Dpassword, 123456 unless given) or as a guest, then prints the texts
 * on the screen and writes target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // An empty account means no login is stored, so the app starts as a guest and the banner
        // line says so.
        String account = System.getProperty("account", "");
        if (!account.isEmpty()) {
            AppDriver.storeLogin(account, System.getProperty("password", "123456"));
        }
        // The launcher is looked up through the package manager rather than named directly, so the
        // screen follows the manifest's launcher entry.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity activity = AppDriver.start((Class<Activity>) Class.forName(launch.getComponent().getClassName()), launch);
        // Runs for 4000 ms of wall-clock time, idling every 50 ms (about 80 rounds), so that
        // asynchronous loads have time to land before the screen is read.
        long end = System.currentTimeMillis() + 4000;
        while (System.currentTimeMillis() < end) {
            AppDriver.idle();
            Thread.sleep(50);
        }
        View root = activity.getWindow().getDecorView();
        System.out.println("=== " + activity.getClass().getSimpleName() + (account.isEmpty() ? " (guest)" : " (" + account + ")"));
        for (String text : AppDriver.visibleTexts(root)) {
            System.out.println(text);
        }
        // The bitmap takes the decor view's laid-out size, and drawing real pixels into it depends
        // on the native graphics mode set on the class.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("=== screenshot: " + png.getAbsolutePath());
    }
}
