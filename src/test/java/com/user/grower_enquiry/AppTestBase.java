/*
 * Gives the Robolectric tests a shared harness. A local mill service starts once per test class,
 * and the JVM's HTTP proxy properties point at its port, so the app's requests reach it; the
 * service stops after the class. Before each test, AsyncTasks are set to run on the calling
 * thread, so a screen's background call finishes inside the main-looper idle that follows. The
 * helpers build MainPage with a grower already placed in its static fields, click its tiles, and
 * open the screens those tiles start. Other helpers read back text views, table rows and the
 * message of the latest dialog.
 */
package com.user.grower_enquiry;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;
import java.time.Duration;

import millservice.MillService;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Runs the app under Robolectric against the mill-service stand-in, which the app's fixed service
 * addresses reach through the JVM's HTTP proxy settings.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * Fixed codes that the local mill service answers for. mainPage and openTile use them, and the
     * tests compare bundle values with them.
     */
    static final String SOCIETY = "101", UNIT = "51", VILLAGE = "1001", GROWER = "25", ACCOUNT = "30012345678";
    static MillService mill;

    @BeforeClass
    public static void startMill() throws Exception {
        // Port 0 lets the service take any free port; getPort reports the port it chose, and that
        // value becomes the proxy port.
        mill = MillService.start(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(mill.getPort()));
    }

    @AfterClass
    public static void stopMill() {
        mill.stop();
    }

    @Before
    public void runTasksInline() {
        // Each AsyncTask's background work runs directly on the thread that submits it, so a
        // screen's call is complete by the next idle(). Tests that need to hold calls back replace
        // this executor again.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** Runs the action while the app's service addresses reach nothing. */
    static void withServiceUnreachable(Runnable action) throws Exception {
        // Binding to port 0 and closing the socket right away gives a port with no listener.
        // Proxied requests to it then fail to connect.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        try {
            action.run();
        } finally {
            // This runs in finally so that a failing action still points the proxy back at the
            // mill service for the tests that follow.
            System.setProperty("http.proxyPort", String.valueOf(mill.getPort()));
        }
    }

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** MainPage as LoginActivity starts it, with the grower already chosen (null: none chosen). */
    static MainPage mainPage(String village, String grower, String account) {
        // Writes the unit code under the preferences file and key the app reads. commit writes
        // synchronously, so the value is there before the activity is created.
        context().getSharedPreferences("mysettings", Context.MODE_PRIVATE).edit().putString("unitcode", UNIT).commit();
        // These statics hold the chosen village, grower and account. With all three null, MainPage
        // has no grower, so a tile click opens the grower dialog instead of a screen.
        MainPage.vc = village;
        MainPage.gc = grower;
        MainPage.acc = account;
        Intent intent = new Intent(context(), MainPage.class).putExtra("socCode", SOCIETY).putExtra("getData", "2026-12-17");
        return Robolectric.buildActivity(MainPage.class, intent).setup().get();
    }

    /** Clicks the MainPage tile with that label; returns the intent it started, if any. */
    static Intent clickTile(MainPage page, String label) {
        GridView grid = (GridView) page.findViewById(R.id.gridView);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // The adapter's item at each position is compared with the label, so items are
            // expected to be the tile label strings.
            if (label.equals(grid.getAdapter().getItem(i))) {
                // Clicks with the view the adapter builds for that position, and passes the
                // position as both position and id.
                grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
                // Idles so that any work the click posted has run before the started intent is
                // read. getNextStartedActivity returns null when the click showed a dialog instead
                // of starting a screen.
                idle();
                return shadowOf(page).getNextStartedActivity();
            }
        }
        // Reached when no adapter item equals the label.
        throw new AssertionError("no tile " + label);
    }

    /** Opens the screen that the tile starts, and lets its service call and table finish. */
    static <T extends Activity> T openTile(String label, Class<T> screen) {
        Intent intent = clickTile(mainPage(VILLAGE, GROWER, ACCOUNT), label);
        // Fails with the tile label as the message when the tile started nothing.
        assertNotNull(label, intent);
        return open(screen, intent);
    }

    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // setup takes the activity through create, start and resume.
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        idle();
        // After idle() runs the posts already queued, advancing the clock one second also runs
        // delayed posts. Examples are a delayed dismissal or a table drawn later.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return activity;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(View root, int id) {
        // Assumes the id names a TextView inside root.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The text of each cell of the table's row. */
    static String[] row(Activity activity, int index) {
        // Index counts the TableLayout's child views from 0, whatever kind of row each one is.
        TableRow row = (TableRow) ((TableLayout) activity.findViewById(R.id.table)).getChildAt(index);
        String[] cells = new String[row.getChildCount()];
        for (int i = 0; i < cells.length; i++) {
            cells[i] = ((TextView) row.getChildAt(i)).getText().toString();
        }
        return cells;
    }

    static int rows(Activity activity) {
        return ((TableLayout) activity.findViewById(R.id.table)).getChildCount();
    }

    /** The message of the dialog shown last. */
    static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Reads the standard message view that dialogs fill through setMessage. If the latest
        // dialog has no such view, the cast result is null and getText throws.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }
}
