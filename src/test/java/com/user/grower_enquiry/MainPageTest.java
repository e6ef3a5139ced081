/*
 * Drives MainPage's grower dialog, logout confirmation and offline alert. fill types into the
 * dialog's three fields and clicks Done. The tests then check toasts, whether the dialog stays
 * open, MainPage.vc, and the bundle a tile passes on. setOnline replaces the active network on the
 * shadow ConnectivityManager, so a click can meet the offline alert; the alert's negative button
 * then retries once the network is back.
 */
package com.user.grower_enquiry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** MainPage: choosing the grower, logging out and the offline dialog. */
public class MainPageTest extends AppTestBase {

    /**
     * Sets the three fields, clicks Done, and idles so that posted dismissals and toasts have run
     * before the assertions.
     */
    private static void fill(Dialog dialog, String village, String grower, String account) {
        ((TextView) dialog.findViewById(R.id.edvillagecode)).setText(village);
        ((TextView) dialog.findViewById(R.id.edgrowercode)).setText(grower);
        ((TextView) dialog.findViewById(R.id.edgAccnocode)).setText(account);
        dialog.findViewById(R.id.btnDone).performClick();
        idle();
    }

    @Test
    public void growerChosenInTheDialogIsValidatedAndUsedByTheTiles() {
        // With no grower chosen, the tile shows the grower dialog and starts no activity.
        MainPage page = mainPage(null, null, null);
        assertNull(clickTile(page, "पूछताछ"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        fill(dialog, VILLAGE, GROWER, ACCOUNT);
        // A complete entry closes the dialog and leaves MainPage running.
        assertFalse(dialog.isShowing());
        assertFalse(page.isFinishing());

        // The tile now passes a bundle under "bundle". It holds the chosen codes, the society from
        // the launch intent and the unit from preferences.
        Bundle bundle = clickTile(page, "पूछताछ").getBundleExtra("bundle");
        assertEquals(VILLAGE, bundle.getString("vill"));
        assertEquals(GROWER, bundle.getString("grower"));
        assertEquals(ACCOUNT, bundle.getString("accno"));
        assertEquals(SOCIETY, bundle.getString("soccode"));
        assertEquals(UNIT, bundle.getString("unit"));
        assertEquals("2026", bundle.getString("year"));
    }

    @Test
    public void anEmptyFieldShowsItsMessage() {
        MainPage page = mainPage(null, null, null);
        // btnCGrower opens the same grower dialog without going through a tile.
        page.findViewById(R.id.btnCGrower).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Each rejected entry shows a toast whose text depends on which fields are empty, as the
        // three pairs below show.
        fill(dialog, "", "", "");
        assertEquals(page.getString(R.string.enter_gram_code), ShadowToast.getTextOfLatestToast());
        fill(dialog, "", GROWER, "");
        assertEquals(page.getString(R.string.enter_gram_form), ShadowToast.getTextOfLatestToast());
        fill(dialog, VILLAGE, GROWER, "");
        assertEquals(page.getString(R.string.enter_gram_account), ShadowToast.getTextOfLatestToast());
        // After three rejections the dialog is still open and MainPage.vc is still null, so no
        // grower was stored.
        assertTrue(dialog.isShowing());
        assertNull(MainPage.vc);
    }

    @Test
    public void logoutAsksFirst() {
        MainPage page = mainPage(VILLAGE, GROWER, ACCOUNT);
        clickTile(page, "लॉगआउट");
        AlertDialog quit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Are you sure you want to logout?", shadowOf(quit).getMessage().toString());
        // The negative button dismisses the confirmation and leaves the page running.
        quit.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(page.isFinishing());

        // A back press shows the same confirmation; its positive button finishes the activity.
        page.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(page.isFinishing());
    }

    private static void setOnline(boolean online) {
        ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing both per-type network infos leaves only the active network to decide. A null
        // active network reads as offline.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        // The arguments give a connected Wi-Fi network with subtype 0 that is available.
        shadowOf(cm).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    @Test
    public void offlineTileOffersSettingsAndTryAgain() {
        MainPage page = mainPage(VILLAGE, GROWER, ACCOUNT);
        setOnline(false);
        // While offline, the tile shows an alert instead of starting its screen.
        assertNull(clickTile(page, "तौल"));
        AlertDialog offline = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(offline).getMessage().toString().startsWith("You cannot be connect to Server"));
        assertEquals("Network Settings", offline.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());

        // The network comes back before the negative button is pressed, so the retry gets through
        // and starts the weighment screen.
        setOnline(true);
        offline.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        Intent started = shadowOf(page).getNextStartedActivity();
        assertEquals(WeighmentActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void tryAgainAfterAnOfflineDoneGoesBackToTheGrowerDialog() {
        MainPage page = mainPage(null, null, null);
        page.findViewById(R.id.btnCGrower).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        setOnline(false);
        // Done is pressed while offline, so the offline alert appears instead of the grower being
        // accepted.
        fill(dialog, VILLAGE, GROWER, ACCOUNT);
        setOnline(true);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        // After the retry the grower dialog is showing again, MainPage.vc is still null and no
        // activity has started.
        assertTrue(dialog.isShowing());
        assertNull(MainPage.vc);
        assertNull(shadowOf(page).getNextStartedActivity());
    }
}
