/*
 * Opens each grower screen from its MainPage tile with the shared grower, lets the service's reply
 * be drawn, and compares fields or table cells with that reply. Two tests go through every tile in
 * TILES. The first opens each screen with the service unreachable; it expects a Network Problem
 * dialog and no progress dialog still showing. The second holds the background calls, destroys the
 * screen, then runs the calls; it expects the progress dialog to remain the latest dialog. Other
 * tests cover a grower whose reply leaves out the quota, and a grower the service does not know.
 */
package com.user.grower_enquiry;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The MainPage tiles that show the chosen grower's records from the mill service. */
public class GrowerScreensTest extends AppTestBase {
    /** The MainPage tiles whose screens call the mill service as they open. */
    private static final String[] TILES = {"पूछताछ", "ऋण जानकारी", "बैंक विवरण", "सर्वे", "कैलेंडर", "इंडेंट्स",
            "केन पेमेंट", "तौल", "पर्ची"};

    @SuppressWarnings("unchecked")
    private static Class<Activity> screen(Intent intent) throws ClassNotFoundException {
        // Loads the class named in the intent's component, so one loop can open whichever screen
        // each tile starts. The cast is unchecked because Class.forName returns Class<?>.
        return (Class<Activity>) Class.forName(intent.getComponent().getClassName());
    }

    @Test
    public void growerDetailsShowTheGrower() {
        View root = openTile("पूछताछ", GrowerEnquiryActivity.class).getWindow().getDecorView();
        // The name and code are joined with a slash, as in "राम सिंह/25".
        assertEquals("राम सिंह/25", text(root, R.id.tv_gname));
        assertEquals("रामपुर/1001", text(root, R.id.tv_vname));
        assertEquals("350.50", text(root, R.id.tv_quota));
        assertEquals("1.75", text(root, R.id.tv_area));
        assertEquals("9876543210", text(root, R.id.tv_mobile));
    }

    @Test
    public void loansListTheGrowersLoans() {
        LoanMenuActivityN screen = openTile("ऋण जानकारी", LoanMenuActivityN.class);
        assertEquals(2, rows(screen));
        // In both rows the fifth cell equals the third minus the fourth: 12000 − 8000 = 4000 and
        // 5000 − 5000 = 0. The row whose fifth cell is 0 has an empty last cell.
        assertArrayEquals(new String[]{"खाद", "यूरिया ऋण", "12000", "8000", "4000", "12/06/2026"}, row(screen, 0));
        assertArrayEquals(new String[]{"बीज", "गन्ना बीज ऋण", "5000", "5000", "0", ""}, row(screen, 1));
    }

    @Test
    public void bankDetailsShowBankAndAccount() {
        View root = openTile("बैंक विवरण", GrowerAccountDetail.class).getWindow().getDecorView();
        assertEquals("राम सिंह/25", text(root, R.id.tv_gname));
        assertEquals("भारतीय स्टेट बैंक, दौराला", text(root, R.id.tv_bank));
        assertEquals("30012345678", text(root, R.id.tv_accno));
    }

    @Test
    public void calendarCountsPurchisPerCellRowAndSeason() {
        Calendar screen = openTile("कैलेंडर", Calendar.class);
        // The table holds twelve numbered groups of three rows each, plus a summary row at index
        // 36. So index 4 is group 2's second row, and index 6 starts group 3.
        assertEquals(12 * 3 + 1, rows(screen));
        String[] early1 = row(screen, 0);
        assertEquals("1", early1[0]);
        assertEquals("EARLY", early1[1]);
        // Per-cell counts begin at column 2, after the number and season columns. Column 16 holds
        // the row total, which is blank for a row with no count, as early3 shows.
        assertEquals("1", early1[2 + 2]);
        assertEquals("1", early1[16]);
        String[] general2 = row(screen, 4);
        assertEquals("GENERAL", general2[1]);
        assertEquals("2", general2[2 + 4]);
        assertEquals("2", general2[16]);
        String[] early3 = row(screen, 6);
        assertEquals("3", early3[0]);
        assertEquals("", early3[16]);
        String[] summary = row(screen, 36);
        assertEquals("कुल पर्ची", summary[15]);
        // The summary row puts its label in column 15 and the count for the whole table, 4 here,
        // in column 16.
        assertEquals("4", summary[16]);
    }

    @Test
    public void indentsShowWeightedAndNotWeighted() {
        MyIntentActivity screen = openTile("इंडेंट्स", MyIntentActivity.class);
        assertEquals(2, rows(screen));
        // The status labels end with a space, and assertArrayEquals compares them exactly. A
        // Weighted indent shows the first label; the Issued indent shows the other.
        assertArrayEquals(new String[]{"1", "100231", "11", "EARLY", "1", "Weighted", "बैलगाड़ी", "तुली हुई "}, row(screen, 0));
        assertArrayEquals(new String[]{"2", "100458", "12", "GENERAL", "1", "Issued", "", "बगैर तुली हुई "}, row(screen, 1));
    }

    @Test
    public void canePaymentsListThePayments() {
        PaymentActivity screen = openTile("केन पेमेंट", PaymentActivity.class);
        assertEquals(2, rows(screen));
        // The last cell holds a reference where one exists and is empty otherwise, as the second
        // row shows.
        assertArrayEquals(new String[]{"1", "15/11/2026", "2", "141.5", "48110", "4000", "44110",
                "भारतीय स्टेट बैंक", "दौराला", "30012345678", "CPP-51-0012"}, row(screen, 0));
        assertArrayEquals(new String[]{"2", "30/11/2026", "1", "70.2", "23868", "0", "0",
                "भारतीय स्टेट बैंक", "दौराला", "30012345678", ""}, row(screen, 1));
    }

    @Test
    public void weighmentsShowEveryColumnWithTheCentre() {
        WeighmentActivity screen = openTile("तौल", WeighmentActivity.class);
        assertEquals(2, rows(screen));
        // In both rows the sixth cell minus the seventh gives the eighth: 92.4 − 21.1 = 71.3 and
        // 91.3 − 21.1 = 70.2.
        assertArrayEquals(new String[]{"1", "510001", "05/11/2026", "रामपुर गेट", "बैलगाड़ी", "92.4",
                "21.1", "71.3", "24242", "100231", "EARLY"}, row(screen, 0));
        assertArrayEquals(new String[]{"2", "510077", "12/11/2026", "रामपुर गेट", "बैलगाड़ी", "91.3",
                "21.1", "70.2", "23868", "", "GENERAL"}, row(screen, 1));
    }

    @Test
    public void purchisShowWeightedAndNotWeighted() {
        IndentActivity screen = openTile("पर्ची", IndentActivity.class);
        // Four purchis rows; the third and fourth show the not-weighted label.
        assertEquals(4, rows(screen));
        assertArrayEquals(new String[]{"1", "1", "3", "EARLY", "बैलगाड़ी", "01/11/2026", "05/11/2026", "तुली हुई "}, row(screen, 0));
        assertEquals("बगैर तुली हुई ", row(screen, 2)[7]);
        assertArrayEquals(new String[]{"4", "4", "9", "REJECT", "", "02/12/2026", "06/12/2026", "बगैर तुली हुई "}, row(screen, 3));
    }

    @Test
    public void growerDetailsLeaveAQuotaTheReplyLeavesOutEmpty() {
        Intent intent = clickTile(mainPage("1002", "7", "30098765432"), "पूछताछ");
        // The unit is changed inside the bundle the tile placed in the intent, before the screen
        // reads it. The request therefore goes out for unit 52 and this other grower.
        intent.getBundleExtra("bundle").putString("unit", "52");
        View root = open(GrowerEnquiryActivity.class, intent).getWindow().getDecorView();
        assertEquals("सीता देवी/7", text(root, R.id.tv_gname));
        // A quota the reply leaves out is shown as empty text.
        assertEquals("", text(root, R.id.tv_quota));
    }

    @Test
    public void aFailedCallShowsNetworkProblemInPlaceOfTheSpinner() throws Exception {
        for (String tile : TILES) {
            // A fresh MainPage is built on each pass, so every tile starts from the same state.
            Intent intent = clickTile(mainPage(VILLAGE, GROWER, ACCOUNT), tile);
            Class<Activity> screen = screen(intent);
            withServiceUnreachable(() -> open(screen, intent));
            assertEquals(tile, "Network Problem.", dialogMessage());
            // Every dialog shown so far is checked, so a progress dialog still open from any
            // earlier tile also fails the test.
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                assertFalse(tile, dialog instanceof ProgressDialog && dialog.isShowing());
            }
        }
    }

    @Test
    public void aScreenLeftWhileLoadingShowsNothingAfterwards() throws Exception {
        List<Runnable> calls = new ArrayList<Runnable>();
        List<String> tiles = new ArrayList<String>(Arrays.asList(TILES));
        tiles.add("Synchronize Mill Data");
        for (String tile : tiles) {
            // Grower 99 is the one the service has no data for, as unknownGrowerGetsNoDataFound
            // shows.
            Intent intent = clickTile(mainPage(VILLAGE, "99", ACCOUNT), tile);
            // From here on, background work is queued in calls instead of run. It is set again on
            // each pass, after clickTile.
            ShadowPausedAsyncTask.overrideExecutor(calls::add);
            // The screen goes through pause, stop and destroy before any queued call has run.
            Robolectric.buildActivity(screen(intent), intent).setup().pause().stop().destroy();
            // The held calls run only after the screen is gone; whatever they post to the main
            // looper runs during the idleFor below.
            for (Runnable call : calls) {
                call.run();
            }
            calls.clear();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            // No dialog appears after destruction, so the latest one is still the progress dialog
            // the screen showed when it started loading.
            assertTrue(tile, ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        }
    }

    @Test
    public void unknownGrowerGetsNoDataFound() {
        MainPage page = mainPage(VILLAGE, "99", ACCOUNT);
        open(LoanMenuActivityN.class, clickTile(page, "ऋण जानकारी"));
        // The message names the grower code that was sent.
        assertEquals("No Data Found For 99", dialogMessage());
    }
}
