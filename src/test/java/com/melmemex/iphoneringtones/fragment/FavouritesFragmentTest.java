/*
 * Likes Top rows 1 and 4 and then switches to the Favourites page, which must list both from the
 * store. The tests check that playback moves between rows and releases the old player. They also
 * check that unliking the playing row stops it and removes the row, and that tapping a row stops
 * playback and opens the carousel at that row.
 */
package com.melmemex.iphoneringtones.fragment;

import android.content.Intent;
import android.media.MediaPlayer;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.melmemex.iphoneringtones.R;
import com.melmemex.iphoneringtones.activity.MainActivity;
import com.melmemex.iphoneringtones.activity.RingtoneCarousalActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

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
public class FavouritesFragmentTest {

    private MainActivity likeTwoInTopAndShowFavourites() throws Exception {
        MainActivity activity = startApp();
        RecyclerView top = list(activity, TopFragment.class);
        click(row(top, 1), R.id.imgLike);
        // Both likes are written to the store before the pager switches page.
        click(row(top, 4), R.id.imgLike);
        ((ViewPager) activity.findViewById(R.id.viewPager)).setCurrentItem(1);
        // The long idle lets the page change settle, so the Favourites list holds both likes
        // before it is read.
        idle(1000);
        return activity;
    }

    @Test
    public void showsTheStoredFavouritesAndItsLikeRemovesThePlayingRow() throws Exception {
        MainActivity activity = likeTwoInTopAndShowFavourites();
        RecyclerView favourites = list(activity, FavouritesFragment.class);
        FavouritesFragment fragment = page(activity, FavouritesFragment.class);
        assertEquals(2, favourites.getAdapter().getItemCount());
        String second = ((TextView) row(favourites, 1).findViewById(R.id.txtName)).getText().toString();

        click(row(favourites, 1), R.id.imgPlayPause);
        MediaPlayer switched = fragment.mediaPlayer;
        click(row(favourites, 0), R.id.imgPlayPause);
        // Starting a different row must release the previous row's player.
        assertReleased(switched);
        assertTrue(fragment.mediaPlayer.isPlaying());
        assertEquals(R.drawable.icon_pause, icon(row(favourites, 0), R.id.imgPlayPause));
        // Unliking the row that is playing must stop it, remove it, and move the former second row
        // up to position 0.
        click(row(favourites, 0), R.id.imgLike);
        assertFalse(fragment.mediaPlayer.isPlaying());
        assertEquals("Removed from Favourite successfully!", ShadowToast.getTextOfLatestToast());
        assertEquals(1, favourites.getAdapter().getItemCount());
        assertEquals(second, ((TextView) row(favourites, 0).findViewById(R.id.txtName)).getText().toString());

        MediaPlayer stopped = fragment.mediaPlayer;
        click(row(favourites, 0), R.id.imgPlayPause);
        MediaPlayer last = fragment.mediaPlayer;
        // Destroying the app must release both the player that was stopped and the one started
        // after it.
        app.pause().stop().destroy();
        assertReleased(stopped);
        assertReleased(last);
    }

    @Test
    public void tappingARowStopsPlaybackAndOpensTheCarouselThere() throws Exception {
        MainActivity activity = likeTwoInTopAndShowFavourites();
        RecyclerView favourites = list(activity, FavouritesFragment.class);
        click(row(favourites, 1), R.id.imgPlayPause);

        row(favourites, 1).performClick();
        idle(100);
        // The tap must reset the playing row's icon to play.
        assertEquals(R.drawable.icon_play, icon(row(favourites, 1), R.id.imgPlayPause));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(RingtoneCarousalActivity.class.getName(), intent.getComponent().getClassName());
        // currentPos carries the tapped row's position, 1, so the carousel opens on that tone.
        assertEquals(1, intent.getIntExtra("currentPos", -1));
    }
}
