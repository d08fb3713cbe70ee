package com.galvizo.babygrowth;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.galvizo.babygrowth.activity.LauncherActivity;
import com.galvizo.babygrowth.activity.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The start: launches the app from its launcher against the stand-in, draws and prints the screen it shows. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LauncherStartTest extends AppTestBase {

    @Test
    public void appStartsFromItsLauncherShowsTheIntroOnceThenLogin() throws Exception {
        LauncherActivity launcher = launch(LauncherActivity.class, null);
        // 2500 ms lets the splash pass so the intro pager shows.
        idleFor(2500);
        ViewPager pager = (ViewPager) launcher.findViewById(R.id.launcher_viewPager);
        assertEquals(View.VISIBLE, pager.getVisibility());
        assertEquals(3, pager.getAdapter().getCount());

        View screen = launcher.getWindow().getDecorView();
        // createBitmap throws on a zero width or height, so each side is at least 1.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, screen.getWidth()), Math.max(1, screen.getHeight()), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target/screen-launcher.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen drawn into " + png.getAbsolutePath() + "; visible text:\n" + visibleText(screen));

        // The last page, without a smooth scroll.
        pager.setCurrentItem(2, false);
        idleFor(100);
        View last = null;
        // The child with a click listener is the control that leaves the intro.
        for (int i = 0; i < pager.getChildCount(); i++) if (pager.getChildAt(i).hasOnClickListeners()) last = pager.getChildAt(i);
        assertTrue(last.performClick());
        Intent next = nextStarted(launcher);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void leavingDuringTheSplashClosesCleanly() {
        // Closed while the splash is still running.
        Robolectric.buildActivity(LauncherActivity.class).setup().pause().stop().destroy();
        idleFor(2500); // the splash's switch to the intro must not run on the closed screen
    }
}
