package com.melmemex.iphoneringtones;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.melmemex.iphoneringtones.activity.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The device's part for the tests: every tone plays for two seconds and lasts 95 s by its
 * metadata; the app is started and its lists are reached as a user reaches them.
 */
public class AppTestSupport {

    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    public static MainActivity startApp() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        for (Field field : R.raw.class.getFields()) {
            setDuration(field.getInt(null), "95000");
        }
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(100);
        return activity;
    }

    public static void setDuration(int resId, String millis) {
        Uri uri = Uri.parse("android.resource://" + RuntimeEnvironment.getApplication().getPackageName() + "/" + resId);
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(RuntimeEnvironment.getApplication(), uri),
                MediaMetadataRetriever.METADATA_KEY_DURATION, millis);
    }

    public static RecyclerView list(MainActivity activity, Class<? extends Fragment> page) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (page.isInstance(fragment)) {
                return fragment.getView().findViewById(R.id.rvRingtoneList);
            }
        }
        throw new AssertionError(page + " is not shown");
    }

    public static View row(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    public static void click(View row, int id) {
        row.findViewById(id).performClick();
        idle(100);
    }

    public static int icon(View row, int id) {
        return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /**
     * The Intent that tapping a Top row sends to the carousel.
     */
    public static Intent carouselIntent(int position) throws Exception {
        MainActivity activity = startApp();
        row(list(activity, com.melmemex.iphoneringtones.fragment.TopFragment.class), position).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * The phone's contacts: one contact, 7, named Ann; keeps the last update.
     */
    public static class Contacts extends ContentProvider {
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
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{7, "Ann", 1});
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
