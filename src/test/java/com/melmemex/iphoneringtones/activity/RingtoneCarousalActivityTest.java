/*
 * Tests the carousel, always opened with the Intent that tapping a Top row sends, so it starts on
 * that row's tone. The tests read the activity's package-level fields (dsvRingtone, mediaPlayer,
 * ringtoneModels, ringtoneCarousalAdapter) directly. They cover playback following the centred
 * card, durations, likes, the banner and tracker, the download dialog's options, and opening
 * details.
 */
package com.melmemex.iphoneringtones.activity;

import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Process;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.melmemex.iphoneringtones.AppTestSupport;
import com.melmemex.iphoneringtones.R;
import com.melmemex.iphoneringtones.model.RingtoneModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import static com.melmemex.iphoneringtones.AppTestSupport.assertReleased;
import static com.melmemex.iphoneringtones.AppTestSupport.carouselIntent;
import static com.melmemex.iphoneringtones.AppTestSupport.click;
import static com.melmemex.iphoneringtones.AppTestSupport.idle;
import static com.melmemex.iphoneringtones.AppTestSupport.setDuration;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RingtoneCarousalActivityTest {

    /**
     * Kept so the playback test can pause, stop and destroy the activity and then check the last
     * player.
     */
    private ActivityController<RingtoneCarousalActivity> controller;

    private RingtoneCarousalActivity open(int position) throws Exception {
        // position is the Top row that gets tapped, and it becomes the first centred card.
        controller = Robolectric.buildActivity(RingtoneCarousalActivity.class, carouselIntent(position)).setup();
        idle(100);
        return controller.get();
    }

    private View card(RingtoneCarousalActivity activity, int position) {
        return activity.dsvRingtone.findViewHolderForAdapterPosition(position).itemView;
    }

    private RingtoneModel centred(RingtoneCarousalActivity activity) {
        return activity.ringtoneModels.get(activity.dsvRingtone.getCurrentItem());
    }

    /**
     * Opens the download dialog from the centred card, then taps one option in the newest dialog.
     */
    private void option(RingtoneCarousalActivity activity, int id) {
        click(card(activity, activity.dsvRingtone.getCurrentItem()), R.id.imgDownload);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(id).performClick();
        idle(100);
    }

    @Test
    public void playsTheCentredToneAndFollowsEachMove() throws Exception {
        RingtoneCarousalActivity activity = open(2);
        assertEquals(2, activity.dsvRingtone.getCurrentItem());
        assertTrue(activity.mediaPlayer.isPlaying());
        assertEquals(2, activity.ringtoneCarousalAdapter.getPlayPos());

        MediaPlayer opened = activity.mediaPlayer;
        // The smooth scroll animates, so the second-long idle lets it settle before the centred
        // item is read.
        activity.dsvRingtone.smoothScrollToPosition(3);
        idle(1000);
        assertEquals(3, activity.dsvRingtone.getCurrentItem());
        assertEquals(3, activity.ringtoneCarousalAdapter.getPlayPos());
        assertTrue(activity.mediaPlayer.isPlaying());
        // Moving to a new card must release the previous player, not just pause it.
        assertReleased(opened);

        MediaPlayer moved = activity.mediaPlayer;
        click(card(activity, 4), R.id.imgPlayPause);
        assertEquals(4, activity.ringtoneCarousalAdapter.getPlayPos());
        assertTrue(activity.mediaPlayer.isPlaying());
        assertReleased(moved);
        // Tapping play on card 3 while card 4 plays must leave nothing playing and set the play
        // position to -1.
        click(card(activity, 3), R.id.imgPlayPause);
        assertFalse(activity.mediaPlayer.isPlaying());
        assertEquals(-1, activity.ringtoneCarousalAdapter.getPlayPos());

        MediaPlayer stopped = activity.mediaPlayer;
        assertTrue(ShadowLog.getLogsForTag("InterstitialAd").isEmpty());
        activity.dsvRingtone.smoothScrollToPosition(5);
        idle(1000);
        assertEquals(5, activity.ringtoneCarousalAdapter.getPlayPos());
        // Nothing is logged under InterstitialAd before this move, and exactly one entry is logged
        // after the move to 5.
        assertEquals(1, ShadowLog.getLogsForTag("InterstitialAd").size());
        assertReleased(stopped);

        MediaPlayer last = activity.mediaPlayer;
        // Taking the activity through pause, stop and destroy must release the player that was
        // last in use.
        controller.pause().stop().destroy();
        assertReleased(last);
    }

    @Test
    public void cardsShowDurationAndLikeWithBannerTrackerAndUp() throws Exception {
        RingtoneCarousalActivity activity = open(0);
        // 3723000 ms is 3723 s, or 1 h 2 min 3 s, so this tone must show 01:02:03. The rebind
        // makes the card read the new value.
        setDuration(R.raw.digital_beep, "3723000");
        activity.ringtoneCarousalAdapter.notifyDataSetChanged();
        idle(100);
        for (int position = 0; position < 2; position++) {
            String duration = ((TextView) card(activity, position).findViewById(R.id.txtDuration)).getText().toString();
            // The other card keeps 95000 ms and shows 01:35.
            assertEquals(activity.ringtoneModels.get(position).getResId() == R.raw.digital_beep ? "01:02:03" : "01:35", duration);
        }
        assertEquals(View.VISIBLE, activity.findViewById(R.id.adView).getVisibility());
        assertEquals("screenview: Ringtone Carousal", ShadowLog.getLogsForTag("Tracker").get(0).msg);

        click(card(activity, 0), R.id.imgLike);
        assertEquals("Added as Favourite successfully!", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.icon_like_fill, AppTestSupport.icon(card(activity, 0), R.id.imgLike));
        click(card(activity, 0), R.id.imgLike);
        assertEquals("Removed from Favourite successfully!", ShadowToast.getTextOfLatestToast());

        ((Toolbar) activity.findViewById(R.id.toolbar)).getChildAt(1).performClick();
        // The tap on the toolbar's second child just above must finish the carousel.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void setsTheDefaultToneOrOpensTheWriteSettingsScreen() throws Exception {
        RingtoneCarousalActivity activity = open(1);
        option(activity, R.id.txtRingtone);
        assertEquals(Uri.parse("android.resource://" + activity.getPackageName() + "/" + centred(activity).getResId()),
                RingtoneManager.getActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_RINGTONE));
        assertEquals("Tone set successfully!", ShadowToast.getTextOfLatestToast());

        AppOpsManager appOps = activity.getSystemService(AppOpsManager.class);
        // Setting write-settings to MODE_ERRORED makes Settings.System.canWrite false.
        // Utils.checkSystemWritePermission then opens the grant screen instead of setting the
        // tone.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), activity.getPackageName(), AppOpsManager.MODE_ERRORED);
        option(activity, R.id.txtAlarmTone);
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        // Because permission was refused, the alarm default stays unset.
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_ALARM));
    }

    @Test
    public void contactRingtoneAsksForContactsThenPicksAndAssigns() throws Exception {
        // The provider is registered before the carousel opens, so the contact queries and the
        // update reach it.
        Robolectric.setupContentProvider(AppTestSupport.Contacts.class, ContactsContract.AUTHORITY);
        RingtoneCarousalActivity activity = open(1);
        option(activity, R.id.txtContactRingtone);
        AppTestSupport.assertContactGetsToneAfterAsking(activity, centred(activity));
    }

    @Test
    public void saveAsksForStorageThenCopiesTheTone() throws Exception {
        RingtoneCarousalActivity activity = open(1);
        option(activity, R.id.txtSave);
        AppTestSupport.assertSavesToneAfterAsking(activity, centred(activity));
    }

    @Test
    public void tappingACardOpensItsDetails() throws Exception {
        RingtoneCarousalActivity activity = open(2);
        card(activity, 2).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(RingtoneDetailsActivity.class.getName(), intent.getComponent().getClassName());
        // The model travels as a Serializable extra under ringtoneModel.
        assertEquals(activity.ringtoneModels.get(2).getName(), ((RingtoneModel) intent.getSerializableExtra("ringtoneModel")).getName());
    }
}
