/*
 * Runs the real screen against a local StoreServer so that its output can be read from the console
 * and a picture rather than from assertions. The server's port comes from the host setting. Taps
 * are looked up as id resource names, and settle runs after each one. After the last tap, the text
 * views, the started intents and a drawn copy of the window are written out.
 */
package com.lorrenia.mgps.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.wufan.test20181994473877.R;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import store.StoreServer;

/**
 * The start, with Robolectric as the host: serves the store stand-in on the port of the host
 * setting, opens the screen for -DgameId (and -DautoDown), taps each view named in -Dtaps in turn,
 * then prints what the screen shows and saves target/screen.png. It asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameDetailStart {

    /**
     * Number of toasts already printed, so that settle reports only a newly shown one.
     */
    private int toasts;

    @Test
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // getPort gives -1 when the host setting has no explicit port, so the setting must name
        // one.
        StoreServer store = StoreServer.start(Uri.parse(app.getString(R.string.host)).getPort());
        Intent intent = GamedetialModleFourActivity_.intentBuilder(app)
                .withGameId(System.getProperty("gameId")).withAutoDown(Boolean.getBoolean("autoDown")).get();
        Activity activity = Robolectric.buildActivity(GamedetialModleFourActivity_.class, intent).setup().get();
        settle();
        // An unset -Dtaps gives the empty string, whose split is a single empty entry, skipped
        // below.
        for (String tap : System.getProperty("taps", "").split(",")) {
            if (!tap.isEmpty()) {
                System.out.println("tap " + tap);
                activity.findViewById(app.getResources().getIdentifier(tap, "id", app.getPackageName())).performClick();
                settle();
            }
        }
        View screen = activity.getWindow().getDecorView();
        print(screen);
        // Each call removes one started intent; for a chooser, the wrapped intent and its extras
        // are printed with it.
        for (Intent started; (started = shadowOf(activity).getNextStartedActivity()) != null; ) {
            Intent chosen = started.getParcelableExtra(Intent.EXTRA_INTENT);
            System.out.println("started " + started + (chosen == null ? "" : " of " + chosen + " " + chosen.getExtras()));
        }
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory, so a target folder must exist there.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        store.stop();
    }

    /** Lets the background work and about six seconds of the main thread's delayed work run. */
    private void settle() throws InterruptedException {
        // 300 rounds of 20 ms of looper time make 6000 ms; the 10 ms sleeps add about 3 s of real
        // time for the background threads.
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
        // Only the latest toast is printed, so when two appear within one settle, the earlier one
        // is not seen.
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
    }

    private static void print(View view) {
        // Walks the tree depth-first; only leaf TextViews are printed, buttons included.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        } else if (view instanceof TextView) {
            // getResourceEntryName throws for a view without a resource id, so every TextView in
            // the tree needs one.
            System.out.println(view.getResources().getResourceEntryName(view.getId()) + ": "
                    + ((TextView) view).getText() + (view.isShown() ? "" : " (hidden)"));
        }
    }
}
