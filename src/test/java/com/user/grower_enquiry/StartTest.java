/*
 * Opens LoginActivity against the local service. It reads each spinner's rows through its adapter
 * to check the society list, the factory list for the chosen society, and what the login button
 * passes to MainPage. A second test starts the launcher with the service unreachable and expects
 * the Network Problem dialog.
 */
package com.user.grower_enquiry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.Spinner;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The launcher: society and factory, then the main menu. */
public class StartTest extends AppTestBase {

    private static String[] items(Spinner spinner) {
        String[] items = new String[spinner.getAdapter().getCount()];
        for (int i = 0; i < items.length; i++) {
            // The two spinners' row layouts use different text view ids, so the id depends on
            // which spinner is being read.
            items[i] = text(spinner.getAdapter().getView(i, null, spinner), spinner.getId() == R.id.spSociety
                    ? R.id.tvSpinner : R.id.textView1);
        }
        return items;
    }

    @Test
    public void societyAndFactoryChosenGoOnToTheMainMenu() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        idle();
        Spinner societies = (Spinner) login.findViewById(R.id.spSociety);
        Spinner factories = (Spinner) login.findViewById(R.id.spFactory);
        assertEquals("[दौराला सहकारी गन्ना विकास समिति, मवाना सहकारी गन्ना विकास समिति]",
                java.util.Arrays.toString(items(societies)));
        assertEquals("[दौराला चीनी मिल, सकौती चीनी मिल]", java.util.Arrays.toString(items(factories)));

        // Selecting the second society replaces the factory list with that society's single mill.
        societies.setSelection(1);
        idle();
        assertEquals("[मवाना चीनी मिल]", java.util.Arrays.toString(items(factories)));
        login.findViewById(R.id.btnLogin).performClick();

        Intent main = shadowOf(login).getNextStartedActivity();
        assertEquals(MainPage.class.getName(), main.getComponent().getClassName());
        // Both the society code 102 and the unit 53 stored in preferences come from the second
        // society and its mill.
        assertEquals("102", main.getStringExtra("socCode"));
        // The expected getData value is today's date in yyyy-MM-dd, computed when the test runs.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), main.getStringExtra("getData"));
        assertEquals("53", login.getSharedPreferences("mysettings", Context.MODE_PRIVATE).getString("unitcode", ""));
    }

    @Test
    public void failedFetchShowsNetworkProblem() throws Exception {
        withServiceUnreachable(() -> {
            // Runs inside the action, so the startup request goes to the closed port.
            Robolectric.buildActivity(LoginActivity.class).setup();
            idle();
        });
        assertEquals("Network Problem.", dialogMessage());
    }
}
