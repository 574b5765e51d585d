/*
 * Shared helpers for the Robolectric tests. startApp fakes playback and duration metadata before
 * it launches MainActivity. page, list, row and click then walk down to one row's button, and each
 * click is followed by an idle so that posted work runs. The two assert methods feed permission
 * results to an activity that has already asked, and check the denied path, the granted path and
 * the follow-up. Tests that need contacts register Contacts as the provider, and it records the
 * last update in static fields.
 */
package com.melmemex.iphoneringtones;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.melmemex.iphoneringtones.activity.MainActivity;
import com.melmemex.iphoneringtones.model.RingtoneModel;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;

import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The device's part for the tests: every tone plays for two seconds and lasts 95 s by its
 * metadata; the app is started and its lists are reached as a user reaches them.
 */
public class AppTestSupport {

    /**
     * The app that startApp last started, so that a test can close it.
     */
    public static ActivityController<MainActivity> app;

    /**
     * The main looper runs posted tasks only when told to. Advancing its clock by millis runs
     * every task that falls due in that span.
     */
    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    public static MainActivity startApp() throws Exception {
        // Every data source prepares at once (delay 0) and reports a length of 2000 ms.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        // Each bundled raw tone gets 95000 ms of duration metadata, which the cards show as 01:35
        // (95 s). A test can later override one tone with setDuration.
        for (Field field : R.raw.class.getFields()) {
            setDuration(field.getInt(null), "95000");
        }
        // setup() takes the activity through create, start and resume. The controller is kept in
        // app so a test can later pause, stop and destroy it.
        app = Robolectric.buildActivity(MainActivity.class).setup();
        idle(100);
        return app.get();
    }

    public static void setDuration(int resId, String millis) {
        // The shadow retriever keys metadata by data source, so the app finds this value only when
        // it reads the tone through this same android.resource URI.
        Uri uri = Uri.parse("android.resource://" + RuntimeEnvironment.getApplication().getPackageName() + "/" + resId);
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(RuntimeEnvironment.getApplication(), uri),
                MediaMetadataRetriever.METADATA_KEY_DURATION, millis);
    }

    /**
     * The pager has its default offscreen limit of one and only two pages, so after startApp both
     * fragments are attached and can be found here.
     */
    public static <T extends Fragment> T page(MainActivity activity, Class<T> page) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (page.isInstance(fragment)) {
                return page.cast(fragment);
            }
        }
        throw new AssertionError(page + " is not shown");
    }

    public static RecyclerView list(MainActivity activity, Class<? extends Fragment> page) {
        return page(activity, page).getView().findViewById(R.id.rvRingtoneList);
    }

    public static View row(RecyclerView list, int position) {
        // Only rows that have been laid out have a holder. An off-screen position gives null,
        // which ends in a NullPointerException.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    public static void click(View row, int id) {
        row.findViewById(id).performClick();
        idle(100);
    }

    public static void assertReleased(MediaPlayer player) {
        // The shadow player reaches END only through release(), so passing here shows the player
        // was released and not merely stopped.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }

    public static int icon(View row, int id) {
        // Returns the drawable resource the icon was made from, for example R.drawable.icon_pause
        // on a playing row.
        return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /**
     * The Intent that tapping a Top row sends to the carousel.
     */
    public static Intent carouselIntent(int position) throws Exception {
        // Starts a fresh app on each call, which replaces app, and taps the whole row rather than
        // one of its buttons.
        MainActivity activity = startApp();
        row(list(activity, com.melmemex.iphoneringtones.fragment.TopFragment.class), position).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * After the tap on Contact ringtone has asked for the contacts permissions: a denial opens
     * nothing, a grant opens the picker, a cancelled pick changes nothing and a picked contact
     * gets the tone. Needs the Contacts provider.
     */
    public static void assertContactGetsToneAfterAsking(Activity activity, RingtoneModel tone) {
        String[] permissions = {Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS};
        assertArrayEquals(permissions, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        // Clears earlier launches, so the later reads see only what the results below start.
        shadowOf(activity).clearNextStartedActivities();
        activity.onRequestPermissionsResult(2001, permissions, new int[]{PERMISSION_DENIED, PERMISSION_DENIED});
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Granting the permissions in the shadow application is what makes later permission checks
        // pass. The result callback alone does not change that state.
        shadowOf(activity.getApplication()).grantPermissions(permissions);
        activity.onRequestPermissionsResult(2001, permissions, new int[]{PERMISSION_GRANTED, PERMISSION_GRANTED});
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(activity).receiveResult(pick, Activity.RESULT_CANCELED, null);
        assertNull(Contacts.updatedUri);
        Uri phone = Uri.withAppendedPath(ContactsContract.Data.CONTENT_URI, "42");
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(phone));
        // The update must go to contact 7, the contact that data row 42 belongs to, and not to the
        // row itself.
        assertEquals(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7"), Contacts.updatedUri);
        ContentValues ringtone = new ContentValues();
        ringtone.put(ContactsContract.Contacts.CUSTOM_RINGTONE, "android.resource://" + activity.getPackageName() + "/" + tone.getResId());
        assertEquals(ringtone, Contacts.updatedValues);
        assertEquals("Ringtone assigned to: Ann", ShadowToast.getTextOfLatestToast());
    }

    /**
     * After the tap on Save has asked for the storage permissions: a denial, or a grant under the
     * contacts' request code, saves nothing; a grant saves the tone's bytes.
     */
    public static void assertSavesToneAfterAsking(Activity activity, RingtoneModel tone) throws Exception {
        String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // Only a grant under code 9924 leads to a save.
        assertEquals(9924, shadowOf(activity).getLastRequestedPermission().requestCode);
        // The tone's name gives the file: old_phone would be saved as PhoneRingtones/old_phone.mp3
        // under external storage.
        File saved = new File(Environment.getExternalStorageDirectory(), "PhoneRingtones/" + tone.getName() + ".mp3");
        activity.onRequestPermissionsResult(9924, permissions, new int[]{PERMISSION_DENIED, PERMISSION_DENIED});
        assertFalse(saved.exists());

        shadowOf(activity.getApplication()).grantPermissions(permissions);
        int[] granted = {PERMISSION_GRANTED, PERMISSION_GRANTED};
        activity.onRequestPermissionsResult(2001, permissions, granted);
        assertFalse(saved.exists());
        activity.onRequestPermissionsResult(9924, permissions, granted);
        // This path is relative, so it resolves against the directory the tests run from, which
        // must be the module root.
        assertArrayEquals(Files.readAllBytes(new File("src/main/res/raw/" + tone.getName() + ".mp3").toPath()),
                Files.readAllBytes(saved.toPath()));
        assertEquals("File saved in PhoneRingtones", ShadowToast.getTextOfLatestToast());
    }

    /**
     * The phone's contacts: one contact, 7, named Ann, whose phone is data row 42; keeps the last
     * update.
     */
    public static class Contacts extends ContentProvider {
        /**
         * These fields are static so the assertions can read them without the provider instance.
         * onCreate clears them whenever a test registers the provider.
         */
        public static Uri updatedUri;
        public static ContentValues updatedValues;

        @Override
        public boolean onCreate() {
            updatedUri = null;
            updatedValues = null;
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Ignores the URI and the selection and always answers with one row. MatrixCursor
            // keeps only the columns the caller projected.
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.newRow().add(ContactsContract.Data._ID, 42).add(ContactsContract.Data.CONTACT_ID, 7)
                    .add(ContactsContract.Data.DISPLAY_NAME, "Ann").add(ContactsContract.Data.HAS_PHONE_NUMBER, 1);
            return cursor;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            updatedUri = uri;
            updatedValues = values;
            return 1;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
