package com.elmevia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elmevia.stub.server.StubServer;
import com.elmevia.ui.activity.AdvertisementActivity;
import com.elmevia.ui.activity.HomeActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's start, with Robolectric as the device (not part of the default test run; README):
 * the stand-in server on loopback, then ApplicationContext, the launcher activity (the splash) and
 * the HomeActivity it opens, on the tab that -Dtab names (home, category, mine). Each screen's
 * visible texts are printed and its picture written to a PNG whose path is printed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.startForApp();
    }

    @Test
    public void start() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        ActivityController<AdvertisementActivity> splash = Robolectric.buildActivity(AdvertisementActivity.class, launch).setup();
        settle(splash.get());
        show(splash.get(), "splash");
        // the splash's own delay
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        splash.pause();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
        splash.stop().destroy();
        String tab = System.getProperty("tab", "home");
        if (tab.equals("category")) {
            home.findViewById(R.id.bottom_diy).performClick();
        } else if (tab.equals("mine")) {
            home.findViewById(R.id.bottom_mine).performClick();
        }
        settle(home);
        show(home, tab);
    }

    /** Runs the main thread's work until the screen's texts and pictures stop changing. */
    private static void settle(Activity activity) throws Exception {
        String last = null;
        int same = 0;
        for (int i = 0; i < 400 && same < 30; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            String now = texts(activity).toString() + drawn(activity.getWindow().getDecorView());
            same = now.equals(last) ? same + 1 : 0;
            last = now;
        }
    }

    private static void show(Activity activity, String name) throws Exception {
        System.out.println("== " + name + ": " + activity.getClass().getSimpleName());
        for (String text : texts(activity)) {
            System.out.println(text);
        }
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File png = new File(System.getProperty("png.dir", "target"), "screen-" + name + ".png").getAbsoluteFile();
        png.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== picture: " + png);
    }

    /** The texts of the views on the screen, top to bottom as laid out. */
    private static List<String> texts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** How many image views on the screen hold a picture. */
    private static int drawn(View view) {
        int n = view instanceof android.widget.ImageView && ((android.widget.ImageView) view).getDrawable() != null ? 1 : 0;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                n += drawn(((ViewGroup) view).getChildAt(i));
            }
        }
        return n;
    }
}
