package com.melmemex.iphoneringtones.activity;

import android.Manifest;
import android.app.AppOpsManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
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

import java.io.File;
import java.nio.file.Files;

import static com.melmemex.iphoneringtones.AppTestSupport.carouselIntent;
import static com.melmemex.iphoneringtones.AppTestSupport.idle;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RingtoneDetailsActivityTest {

    private static final int[] GRANTED = {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED};
    private static final int[] DENIED = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED};

    /**
     * Opens the details screen as the app does: Top row 2, then its carousel card.
     */
    private RingtoneDetailsActivity open() throws Exception {
        RingtoneCarousalActivity carousel = Robolectric.buildActivity(RingtoneCarousalActivity.class, carouselIntent(2)).setup().get();
        idle(100);
        carousel.dsvRingtone.findViewHolderForAdapterPosition(2).itemView.performClick();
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
        assertEquals("Ringtone set successfully!", ShadowToast.getTextOfLatestToast());

        AppOpsManager appOps = activity.getSystemService(AppOpsManager.class);
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), activity.getPackageName(), AppOpsManager.MODE_ERRORED);
        tap(activity, R.id.btnRingtone);
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_RINGTONE));
    }

    @Test
    public void contactRingtoneAsksForContactsThenPicksAndAssigns() throws Exception {
        Robolectric.setupContentProvider(AppTestSupport.Contacts.class, ContactsContract.AUTHORITY);
        RingtoneDetailsActivity activity = open();
        tap(activity, R.id.btnContact);
        String[] permissions = {Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS};
        assertEquals(2001, shadowOf(activity).getLastRequestedPermission().requestCode);
        shadowOf(activity).clearNextStartedActivities();
        activity.onRequestPermissionsResult(2001, permissions, DENIED);
        assertNull(shadowOf(activity).getNextStartedActivity());

        shadowOf(activity.getApplication()).grantPermissions(permissions);
        activity.onRequestPermissionsResult(2001, permissions, GRANTED);
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(activity).receiveResult(pick, RingtoneDetailsActivity.RESULT_CANCELED, null);
        assertNull(AppTestSupport.Contacts.updatedUri);
        shadowOf(activity).receiveResult(pick, RingtoneDetailsActivity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7")));
        assertEquals(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7"), AppTestSupport.Contacts.updatedUri);
        assertEquals("Ringtone assigned to: Ann", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void saveAsksForStorageThenCopiesTheTone() throws Exception {
        RingtoneDetailsActivity activity = open();
        tap(activity, R.id.btnSave);
        String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        assertEquals(9924, shadowOf(activity).getLastRequestedPermission().requestCode);
        File saved = new File(Environment.getExternalStorageDirectory(), "PhoneRingtones/" + activity.ringtoneModel.getName() + ".mp3");
        activity.onRequestPermissionsResult(9924, permissions, DENIED);
        assertFalse(saved.exists());

        shadowOf(activity.getApplication()).grantPermissions(permissions);
        activity.onRequestPermissionsResult(9924, permissions, GRANTED);
        assertArrayEquals(Files.readAllBytes(new File("src/main/res/raw/" + activity.ringtoneModel.getName() + ".mp3").toPath()),
                Files.readAllBytes(saved.toPath()));
        assertEquals("File saved in PhoneRingtones", ShadowToast.getTextOfLatestToast());
    }
}
