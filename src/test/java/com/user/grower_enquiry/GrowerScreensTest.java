package com.user.grower_enquiry;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.view.View;

import org.junit.Test;

/** The MainPage tiles that show the chosen grower's records from the mill service. */
public class GrowerScreensTest extends AppTestBase {

    @Test
    public void growerDetailsShowTheGrower() {
        View root = openTile("पूछताछ", GrowerEnquiryActivity.class).getWindow().getDecorView();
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
        assertArrayEquals(new String[]{"खाद", "यूरिया ऋण", "12000", "8000", "4000", "12/06/2026"}, row(screen, 0));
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
        assertEquals(12 * 3 + 1, rows(screen));
        String[] early1 = row(screen, 0);
        assertEquals("1", early1[0]);
        assertEquals("EARLY", early1[1]);
        assertEquals("1", early1[2 + 2]);
        assertEquals("1", early1[16]);
        String[] general2 = row(screen, 4);
        assertEquals("GENERAL", general2[1]);
        assertEquals("2", general2[2 + 4]);
        assertEquals("2", general2[16]);
        assertEquals("0", row(screen, 5)[16]);
        String[] summary = row(screen, 36);
        assertEquals("कुल पर्ची", summary[15]);
        assertEquals("4", summary[16]);
    }

    @Test
    public void indentsShowWeightedAndNotWeighted() {
        MyIntentActivity screen = openTile("इंडेंट्स", MyIntentActivity.class);
        assertEquals(2, rows(screen));
        assertArrayEquals(new String[]{"1", "100231", "11", "EARLY", "1", "Weighted", "बैलगाड़ी", "तुली हुई "}, row(screen, 0));
        assertEquals("बगैर तुली हुई ", row(screen, 1)[7]);
    }

    @Test
    public void canePaymentsListThePayments() {
        PaymentActivity screen = openTile("केन पेमेंट", PaymentActivity.class);
        assertEquals(2, rows(screen));
        assertArrayEquals(new String[]{"1", "15/11/2026", "2", "141.5", "48110", "4000", "44110",
                "भारतीय स्टेट बैंक", "दौराला", "30012345678", "CPP-51-0012"}, row(screen, 0));
    }

    @Test
    public void weighmentsShowEveryColumnWithTheCentre() {
        WeighmentActivity screen = openTile("तौल", WeighmentActivity.class);
        assertEquals(2, rows(screen));
        assertArrayEquals(new String[]{"1", "510001", "05/11/2026", "रामपुर गेट", "बैलगाड़ी", "92.4",
                "21.1", "71.3", "24242", "100231", "EARLY"}, row(screen, 0));
    }

    @Test
    public void purchisShowWeightedAndNotWeighted() {
        IndentActivity screen = openTile("पर्ची", IndentActivity.class);
        assertEquals(4, rows(screen));
        assertArrayEquals(new String[]{"1", "1", "3", "EARLY", "बैलगाड़ी", "01/11/2026", "05/11/2026", "तुली हुई "}, row(screen, 0));
        assertEquals("बगैर तुली हुई ", row(screen, 2)[7]);
    }

    @Test
    public void unknownGrowerGetsNoDataFound() {
        MainPage page = mainPage(VILLAGE, "99", ACCOUNT);
        open(LoanMenuActivityN.class, clickTile(page, "ऋण जानकारी"));
        assertEquals("No Data Found For 99", dialogMessage());
    }
}
