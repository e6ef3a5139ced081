/*
 * Opens SynchronizeActivity twice from its tile, so supervisors are fetched twice. It checks the
 * success dialog and that the supervisor list passed onward holds each code once. Picking a
 * supervisor must then lead to a summary showing the name, code, year and villages. A second test
 * synchronizes with the service unreachable and expects a toast and no started screen.
 */
package com.user.grower_enquiry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Synchronizing the mill's supervisors, then a supervisor's villages. */
public class SynchronizeTest extends AppTestBase {
    /**
     * The current year is computed once when the class loads; the messages and the summary title
     * are expected to carry it.
     */
    private static final String YEAR = new SimpleDateFormat("yyyy").format(new Date());

    @Test
    public void supervisorsSynchronizedTwiceAreStoredOnceAndShowTheirVillages() {
        Intent sync = clickTile(mainPage(VILLAGE, GROWER, ACCOUNT), "Synchronize Mill Data");
        open(SynchronizeActivity.class, sync);
        // A second synchronization of the same data is what the single S01, S02 list below checks
        // against.
        SynchronizeActivity screen = open(SynchronizeActivity.class, sync);
        assertEquals("Superwiser Data For Year " + YEAR + " Updated Successfuly.", dialogMessage());

        screen.findViewById(R.id.btnSuperviser).performClick();
        Intent select = shadowOf(screen).getNextStartedActivity();
        assertEquals(Arrays.asList("S01", "S02"), select.getBundleExtra("bundle").getSerializable("scode"));
        SelectSuperviserActivity selectScreen = open(SelectSuperviserActivity.class, select);
        // button1 confirms the selection screen's default choice, which leads to S01's summary.
        selectScreen.findViewById(R.id.button1).performClick();

        SuperviserWiseSummaryActivity summary = open(SuperviserWiseSummaryActivity.class,
                shadowOf(selectScreen).getNextStartedActivity());
        // The title is the name, then the code in parentheses, then the year.
        assertEquals("महेश कुमार (S01) " + YEAR, text(summary.getWindow().getDecorView(), R.id.tv_sname));
        ListView villages = (ListView) summary.findViewById(R.id.lvVillages);
        ArrayList<Object> shown = new ArrayList<Object>();
        // Collects the adapter's items so the village list can be compared in order.
        for (int i = 0; i < villages.getAdapter().getCount(); i++) {
            shown.add(villages.getAdapter().getItem(i));
        }
        assertEquals(Arrays.asList("1001", "1002"), shown);
    }

    @Test
    public void failedSynchronizationLeavesNothingToPick() throws Exception {
        // A one-element array lets the lambda hand back the screen, since a lambda may capture
        // only effectively final locals.
        SynchronizeActivity[] screen = new SynchronizeActivity[1];
        withServiceUnreachable(() -> screen[0] = open(SynchronizeActivity.class,
                new Intent(context(), SynchronizeActivity.class)));
        screen[0].findViewById(R.id.btnSuperviser).performClick();
        // With nothing stored, the button shows a toast naming the year and starts no activity.
        assertEquals("No Superwiser Data For Year " + YEAR, ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen[0]).getNextStartedActivity());
    }
}
