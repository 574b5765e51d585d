/*
 * Tests the details screen opened the way the app opens it: Top row 2, then card 2 in the
 * carousel. The contact and save checks reuse the AppTestSupport assertions that the carousel test
 * also uses, so both screens must keep the same permission order, request codes and toasts. The
 * default-tone check sets the notification tone while writing is allowed, then blocks writing and
 * expects the settings screen for the ringtone instead.
 */
package com.melmemex.iphoneringtones.activity;

import android.app.AppOpsManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Process;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.widget.Button;

import com.melmemex.iphoneringtones.AppTestSupport;
import com.melmemex.iphoneringtones.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static com.melmemex.iphoneringtones.AppTestSupport.carouselIntent;
import static com.melmemex.iphoneringtones.AppTestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RingtoneDetailsActivityTest {

    /**
     * Opens the details screen as the app does: Top row 2, then its carousel card.
     */
    private RingtoneDetailsActivity open() throws Exception {
        // Building the carousel from carouselIntent also starts MainActivity, the way a real user
        // would reach it.
        RingtoneCarousalActivity carousel = Robolectric.buildActivity(RingtoneCarousalActivity.class, carouselIntent(2)).setup().get();
        idle(100);
        carousel.dsvRingtone.findViewHolderForAdapterPosition(2).itemView.performClick();
        // The details activity gets the exact Intent the carousel started, so its ringtoneModel
        // comes from the real extra.
        return Robolectric.buildActivity(RingtoneDetailsActivity.class, shadowOf(carousel).getNextStartedActivity()).setup().get();
    }

    private void tap(RingtoneDetailsActivity activity, int id) {
        activity.findViewById(id).performClick();
        idle(100);
    }

    @Test
    public void showsFiveActionsAndSetsTheDefaultToneOrOpensTheWriteSettingsScreen() throws Exception {
        RingtoneDetailsActivity activity = open();
        assertEquals("Contact ringtone", ((Button) activity.findViewById(R.id.btnContact)).getText().toString());
        tap(activity, R.id.btnNotification);
        assertEquals(Uri.parse("android.resource://" + activity.getPackageName() + "/" + activity.ringtoneModel.getResId()),
                RingtoneManager.getActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_NOTIFICATION));
        // This screen's toast reads "Ringtone set successfully!", while the carousel's reads "Tone
        // set successfully!".
        assertEquals("Ringtone set successfully!", ShadowToast.getTextOfLatestToast());

        AppOpsManager appOps = activity.getSystemService(AppOpsManager.class);
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), activity.getPackageName(), AppOpsManager.MODE_ERRORED);
        tap(activity, R.id.btnRingtone);
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        // With writing refused, the ringtone default stays unset.
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_RINGTONE));
    }

    @Test
    public void contactRingtoneAsksForContactsThenPicksAndAssigns() throws Exception {
        // The provider must be registered before the contact flow runs.
        Robolectric.setupContentProvider(AppTestSupport.Contacts.class, ContactsContract.AUTHORITY);
        RingtoneDetailsActivity activity = open();
        tap(activity, R.id.btnContact);
        AppTestSupport.assertContactGetsToneAfterAsking(activity, activity.ringtoneModel);
    }

    @Test
    public void saveAsksForStorageThenCopiesTheTone() throws Exception {
        RingtoneDetailsActivity activity = open();
        tap(activity, R.id.btnSave);
        AppTestSupport.assertSavesToneAfterAsking(activity, activity.ringtoneModel);
    }
}
