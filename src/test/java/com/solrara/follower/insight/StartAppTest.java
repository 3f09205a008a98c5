/*
 * Finds the app's single MAIN/LAUNCHER activity through the package manager, starts it through its
 * full lifecycle under Robolectric, drains pending main-thread work, then renders the decor view
 * offscreen and writes the PNG. The test fails on any launcher count other than one, or if
 * encoding fails.
 */
package com.solrara.follower.insight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.util.List;

/**
 * The host's part: starts the app as Android does, at the activity that the manifest marks
 * MAIN/LAUNCHER, and saves what its window draws as target/launcher.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartAppTest {

    @Test
    public void startsTheLauncherActivity() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
        List<ResolveInfo> launchers = context.getPackageManager().queryIntentActivities(main, 0);
        // Zero or several matches fail here, so taking index 0 below is unambiguous.
        assertEquals(1, launchers.size());

        String name = launchers.get(0).activityInfo.name;
        // setClassName makes the delivered intent explicit; setup() drives create, start, resume
        // and visible.
        Activity activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class),
                main.setClassName(context, name)).setup().get();
        // Runs queued layout and posted work so the frame below is complete.
        shadowOf(Looper.getMainLooper()).idle();
        View window = activity.getWindow().getDecorView();
        // The qualifiers give 360 by 640 dp at 2x density, so about 720 by 1280 pixels; a zero
        // size would make createBitmap throw.
        Bitmap screen = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(screen));
        // Relative to the working directory; the target directory must already exist.
        try (FileOutputStream out = new FileOutputStream("target/launcher.png")) {
            assertTrue(screen.compress(Bitmap.CompressFormat.PNG, 100, out));
        }
        System.out.println("Started " + name);
    }
}
