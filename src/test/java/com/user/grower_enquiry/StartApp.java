/*
 * Starts the local mill service on a free port, points the HTTP proxy properties at it, and makes
 * AsyncTasks run inline. It then builds LoginActivity, whose startup fetch completes when the
 * looper is idled. Under native graphics, the laid-out decor view is drawn into a bitmap and saved
 * as a PNG. Next, printTexts walks the view tree and prints every non-empty text. The service is
 * stopped in finally even if drawing or writing fails.
 */
package com.user.grower_enquiry;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import millservice.MillService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The README's start command (mvn -B test -Dtest=StartApp): the host's part only. It starts the
 * mill-service stand-in, points the app's service addresses at it, opens the launcher under
 * Robolectric, writes the screen to target/screens/start.png and prints the texts it shows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        MillService mill = MillService.start(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(mill.getPort()));
        // Must be set before the activity is built, so that its fetch runs during setup and the
        // idle that follows.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        try {
            LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
            // Lets posted results fill the screen before it is drawn.
            shadowOf(Looper.getMainLooper()).idle();
            View screen = login.getWindow().getDecorView();
            // The decor view has its size only once setup has laid it out; ARGB_8888 keeps full
            // colour.
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            File png = new File("target/screens/start.png");
            // The relative path resolves against the working directory; mkdirs creates
            // target/screens when it is absent.
            png.getParentFile().mkdirs();
            FileOutputStream out = new FileOutputStream(png);
            // PNG is lossless, so the quality value of 100 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            System.out.println("Screen written to " + png.getPath() + "; it shows:");
            printTexts(screen);
        } finally {
            mill.stop();
        }
    }

    private static void printTexts(View view) {
        // Walks depth-first in child order. Any TextView with text prints, and buttons print too
        // because they are TextViews.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
