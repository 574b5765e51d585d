/*
 * Robolectric tests drive the Top page of the main activity through the rows of its RecyclerView.
 * They check what startup shows, play and pause, the like toggle, and how tapping a row opens the
 * carousel. Each test starts the app with startApp, looks up the Top list and, where needed, its
 * fragment, and clicks controls inside rows. It then checks drawables, the fragment's mediaPlayer,
 * toasts, stored favourites, log lines and the next started intent.
 */
package com.melmemex.iphoneringtones.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.widget.TextView;

import com.melmemex.iphoneringtones.R;
import com.melmemex.iphoneringtones.activity.MainActivity;
import com.melmemex.iphoneringtones.activity.RingtoneCarousalActivity;
import com.melmemex.iphoneringtones.database.SQLiteHelper;
import com.melmemex.iphoneringtones.model.RingtoneModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import static com.melmemex.iphoneringtones.AppTestSupport.app;
import static com.melmemex.iphoneringtones.AppTestSupport.assertReleased;
import static com.melmemex.iphoneringtones.AppTestSupport.click;
import static com.melmemex.iphoneringtones.AppTestSupport.icon;
import static com.melmemex.iphoneringtones.AppTestSupport.idle;
import static com.melmemex.iphoneringtones.AppTestSupport.list;
import static com.melmemex.iphoneringtones.AppTestSupport.page;
import static com.melmemex.iphoneringtones.AppTestSupport.row;
import static com.melmemex.iphoneringtones.AppTestSupport.startApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TopFragmentTest {

    @Test
    public void startShowsBothPagesAndEveryBundledToneInTop() throws Exception {
        // The favourite is written before startApp, so the Top list must read it from the database
        // when it first binds its rows.
        SQLiteHelper db = new SQLiteHelper(RuntimeEnvironment.getApplication());
        db.open();
        db.addFavourite(new RingtoneModel(R.raw.old_phone, "old_phone"));
        db.close();
        MainActivity activity = startApp();

        ViewPager pager = activity.findViewById(R.id.viewPager);
        assertEquals("Top", pager.getAdapter().getPageTitle(0));
        assertEquals("Favourites", pager.getAdapter().getPageTitle(1));
        RecyclerView top = list(activity, TopFragment.class);
        // One row is expected per field of R.raw, so adding or removing a raw resource changes
        // this count.
        assertEquals(R.raw.class.getFields().length, top.getAdapter().getItemCount());
        Set<String> names = new HashSet<>();
        for (int i = 0; i < top.getAdapter().getItemCount(); i++) {
            String name = ((TextView) row(top, i).findViewById(R.id.txtName)).getText().toString();
            names.add(name);
            // Only the seeded "old_phone" tone, shown as "old phone", may carry the filled like
            // icon; every other row must show the outline icon.
            assertEquals(name.equals("old phone") ? R.drawable.icon_like_fill : R.drawable.icon_like, icon(row(top, i), R.id.imgLike));
        }
        assertTrue(names.contains("old phone") && names.contains("soft chime"));
        // Only row 1's card colour is asserted here.
        assertEquals(Color.parseColor("#AFAFA8"), ((CardView) row(top, 1)).getCardBackgroundColor().getDefaultColor());
    }

    @Test
    public void playStopsAndSwitchesRows() throws Exception {
        MainActivity activity = startApp();
        RecyclerView top = list(activity, TopFragment.class);
        TopFragment fragment = page(activity, TopFragment.class);

        // The first click on a row starts it and shows pause; a second click on the same row stops
        // it and shows play again.
        click(row(top, 0), R.id.imgPlayPause);
        assertTrue(fragment.mediaPlayer.isPlaying());
        assertEquals(R.drawable.icon_pause, icon(row(top, 0), R.id.imgPlayPause));
        click(row(top, 0), R.id.imgPlayPause);
        assertFalse(fragment.mediaPlayer.isPlaying());
        assertEquals(R.drawable.icon_play, icon(row(top, 0), R.id.imgPlayPause));

        // Player references are kept so that the test can later check that each one was released.
        MediaPlayer stopped = fragment.mediaPlayer;
        click(row(top, 0), R.id.imgPlayPause);
        MediaPlayer switched = fragment.mediaPlayer;
        // Playing row 1 while row 0 plays must reset row 0's icon and leave only row 1 showing
        // pause.
        click(row(top, 1), R.id.imgPlayPause);
        assertEquals(R.drawable.icon_play, icon(row(top, 0), R.id.imgPlayPause));
        assertEquals(R.drawable.icon_pause, icon(row(top, 1), R.id.imgPlayPause));
        assertReleased(stopped);
        assertReleased(switched);

        // After 3000 ms of idle main-looper time, row 1 is expected to have finished and shown
        // play again.
        idle(3000);
        assertEquals(R.drawable.icon_play, icon(row(top, 1), R.id.imgPlayPause));
        assertTrue(ShadowLog.getLogsForTag("InterstitialAd").isEmpty());
        // No InterstitialAd log is expected on the earlier plays; this play on row 5 must produce
        // exactly one, at INFO level, from InterstitialAd.show.
        click(row(top, 5), R.id.imgPlayPause);
        assertEquals(1, ShadowLog.getLogsForTag("InterstitialAd").size());
        assertEquals(Log.INFO, ShadowLog.getLogsForTag("InterstitialAd").get(0).type);

        MediaPlayer last = fragment.mediaPlayer;
        // Pausing, stopping and destroying the activity must release whichever player was current.
        app.pause().stop().destroy();
        assertReleased(last);
    }

    @Test
    public void likeTogglesTheFavourite() throws Exception {
        MainActivity activity = startApp();
        RecyclerView top = list(activity, TopFragment.class);
        // A separate helper reads the same database that the fragment writes. It relies on an
        // empty favourites table, since this test seeds nothing.
        SQLiteHelper db = new SQLiteHelper(activity);
        db.open();

        // Row 2 is liked and then unliked, and each step is checked through the toast, the icon
        // and the stored row count.
        click(row(top, 2), R.id.imgLike);
        assertEquals("Added as Favourite successfully!", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.icon_like_fill, icon(row(top, 2), R.id.imgLike));
        assertEquals(1, db.getAllFavourites().size());

        click(row(top, 2), R.id.imgLike);
        assertEquals("Removed from Favourite successfully!", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.icon_like, icon(row(top, 2), R.id.imgLike));
        assertEquals(0, db.getAllFavourites().size());
        db.close();
    }

    @Test
    public void tappingARowStopsPlaybackAndOpensTheCarouselThere() throws Exception {
        MainActivity activity = startApp();
        RecyclerView top = list(activity, TopFragment.class);
        TopFragment fragment = page(activity, TopFragment.class);
        // Row 3 is started first so that the row tap can be shown to stop playback.
        click(row(top, 3), R.id.imgPlayPause);

        row(top, 3).performClick();
        // The 100 ms idle lets posted work run before the player and intent are checked.
        idle(100);
        assertFalse(fragment.mediaPlayer.isPlaying());
        assertEquals(R.drawable.icon_play, icon(row(top, 3), R.id.imgPlayPause));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(RingtoneCarousalActivity.class.getName(), intent.getComponent().getClassName());
        // The carousel receives the tapped position under "currentPos" and the full tone list
        // under "ringtoneModels".
        assertEquals(3, intent.getIntExtra("currentPos", -1));
        assertEquals(R.raw.class.getFields().length, ((ArrayList<?>) intent.getSerializableExtra("ringtoneModels")).size());
    }
}
