/*
 * Opens the survey screen from its tile and checks the plot rows and the area total. It clicks a
 * row's last cell to open MapActivity, renders that screen, and counts strongly red pixels to tell
 * whether an outline was drawn. A second test holds the background call across a recreate and runs
 * it afterwards. It then clears the static myPd_ring by reflection and recreates again, expecting
 * four rows each time.
 */
package com.user.grower_enquiry;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The plot survey, and a plot's outline drawn from its GPS cell. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SurveyTest extends AppTestBase {

    /** Clicks the GPS cell of the survey's row and opens the map that it starts. */
    private static MapActivity openMap(SurveyNew survey, int index) {
        TableRow row = (TableRow) ((TableLayout) survey.findViewById(R.id.table)).getChildAt(index);
        // The GPS cell is taken to be the row's last child.
        row.getChildAt(row.getChildCount() - 1).performClick();
        Intent intent = shadowOf(survey).getNextStartedActivity();
        assertEquals(MapActivity.class.getName(), intent.getComponent().getClassName());
        // open idles and advances the clock one second, so the map has drawn before its pixels are
        // counted.
        return open(MapActivity.class, intent);
    }

    /** How many of the screen's pixels are the outline's red. */
    private static int redPixels(MapActivity map) {
        View decor = map.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        int red = 0;
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                int pixel = bitmap.getPixel(x, y);
                // A threshold band is used rather than one exact colour, so shades of the
                // outline's red also count.
                if (Color.red(pixel) > 200 && Color.green(pixel) < 80 && Color.blue(pixel) < 80) {
                    red++;
                }
            }
        }
        return red;
    }

    @Test
    public void surveyListsPlotsWithCategoryAndTotalAreaAndMapsThem() {
        SurveyNew survey = openTile("सर्वे", SurveyNew.class);
        assertEquals(4, rows(survey));
        assertArrayEquals(new String[]{"रामपुर", "1", "", "Co 0238", "पौधा", "नहर", "रास्ता", "श्याम लाल",
                "मोहन", "0.75", "GPS"}, row(survey, 0));
        assertEquals("पेडी", row(survey, 1)[4]);
        assertEquals("---", row(survey, 2)[4]);
        // The total row has only three cells: label, summed area and an empty cell.
        assertArrayEquals(new String[]{"कुल गन्ना क्षेत्रफल ->", "1.75", ""}, row(survey, 3));
        assertEquals("रामपुर/1001", text(survey.getWindow().getDecorView(), R.id.tv_vcode));

        // Row 0's plot draws well over 100 red pixels; row 2, whose category shows "---", draws
        // none.
        assertTrue(redPixels(openMap(survey, 0)) > 100);
        assertEquals(0, redPixels(openMap(survey, 2)));
    }

    @Test
    public void surveyTurnedWhileLoadingOrRestoredInANewProcessShowsItsPlotsOnce() throws Exception {
        Intent intent = clickTile(mainPage(VILLAGE, GROWER, ACCOUNT), "सर्वे");
        List<Runnable> calls = new ArrayList<Runnable>();
        // Holds the survey's background call, so the screen can be recreated before any reply
        // arrives.
        ShadowPausedAsyncTask.overrideExecutor(calls::add);
        ActivityController<SurveyNew> controller = Robolectric.buildActivity(SurveyNew.class, intent).setup();
        controller.recreate();
        // Iterates over a copy, so a call that queues more work cannot change the list mid-loop.
        for (Runnable call : new ArrayList<Runnable>(calls)) {
            call.run();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Four rows means the late reply was drawn into the live screen once, not duplicated.
        assertEquals(4, rows(controller.get()));

        Field dialog = SurveyNew.class.getDeclaredField("myPd_ring");
        dialog.setAccessible(true);
        // Passes null as the target because the field is static, and clears it the way a new
        // process would start without it.
        dialog.set(null, null);
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(4, rows(controller.get()));
        // After this second recreate the screen still shows four rows and the same total row.
        assertArrayEquals(new String[]{"कुल गन्ना क्षेत्रफल ->", "1.75", ""}, row(controller.get(), 3));
    }
}
