/*
 * Shows the saved favourites in a list and plays one at a time through a single MediaPlayer. init
 * loads rows from the database through SQLiteHelper and builds an adapter whose callbacks play or
 * stop a row, remove it from favourites, or open the carousel activity. mediaPlayPos holds the
 * list index of the sounding row, or -1 for none, and is passed to the adapter after each change.
 * Playback stops when the page is hidden or the fragment stops, and the player is released on
 * destroy. Starting a sound at some list positions also loads and shows an interstitial ad.
 */
package com.melmemex.iphoneringtones.fragment;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.melmemex.iphoneringtones.R;
import com.melmemex.iphoneringtones.activity.RingtoneCarousalActivity;
import com.melmemex.iphoneringtones.adapter.RingtoneListAdapter;
import com.melmemex.iphoneringtones.database.SQLiteHelper;
import com.melmemex.iphoneringtones.model.RingtoneModel;

import java.util.ArrayList;

public class FavouritesFragment extends Fragment implements MediaPlayer.OnCompletionListener {
    private InterstitialAd mInterstitialAd;
    RecyclerView rvRingtoneList;
    RingtoneListAdapter ringtoneListAdapter;

    View view;
    ArrayList<RingtoneModel> ringtoneModels;
    MediaPlayer mediaPlayer;
    /**
     * Index into ringtoneModels of the row now playing, or -1 when none; it is copied to the
     * adapter via setPlayPos.
     */
    int mediaPlayPos = -1;

    public FavouritesFragment() {
        // Required empty public constructor
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A view kept from an earlier call is detached from its old parent, and a new one is then
        // inflated; if inflation throws, the old view (or null) is returned as is.
        if (view != null) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null)
                parent.removeView(view);
        }
        try {
            view = inflater.inflate(R.layout.fragment_favourites, container, false);
            init();
        } catch (InflateException e) {
            e.printStackTrace();
        }
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Each time the page becomes visible the list is reloaded from the database, so favourites
        // changed on other pages show up; before the first onCreateView the view is null and
        // nothing is built.
        if(isVisibleToUser){
            if(view != null)
                init();
        }else {
            // stop playback when the page is hidden
            if(mediaPlayer != null && mediaPlayer.isPlaying()){
                mediaPlayer.stop();
            }
        }
    }

    private void init() {
        // A new list and adapter are built on each call, and the callbacks below index into this
        // list by adapter position.
        ringtoneModels = new ArrayList<>();
        ringtoneModels.addAll(getAllFavourites());

        rvRingtoneList = view.findViewById(R.id.rvRingtoneList);
        rvRingtoneList.setLayoutManager(new LinearLayoutManager(getActivity()));

        ringtoneListAdapter = new RingtoneListAdapter(getActivity(),ringtoneModels, new RingtoneListAdapter.RingtoneEventListener() {
            @Override
            public void onPlayPauseClick(int currentPos) {
                try {
                    // There are four cases: no player yet, the playing row clicked again (stop
                    // only, marker -1), another row clicked while playing (swap players), or an
                    // idle player (replace it). For example, with row 2 playing, clicking row 2
                    // stops it and clicking row 4 starts row 4.
                    if(mediaPlayer != null) {
                        if (mediaPlayer.isPlaying()) {
                            if(mediaPlayPos == currentPos){
                                mediaPlayer.stop();
                                mediaPlayPos = -1;
                            }else{
                                mediaPlayer.stop();
                                // The old player is released before a new one replaces it.
                                mediaPlayer.release();
                                mediaPlayer = MediaPlayer.create(getActivity(), ringtoneModels.get(currentPos).getResId());
                                mediaPlayer.start();
                                mediaPlayPos = currentPos;
                            }
                        }else{
                            mediaPlayer.release();
                            mediaPlayer = MediaPlayer.create(getActivity(), ringtoneModels.get(currentPos).getResId());
                            mediaPlayer.start();
                            mediaPlayPos = currentPos;
                            // An ad is requested only when starting from an idle or missing
                            // player, at indices 5, 10, 15 and so on; index 0 never triggers one,
                            // and switching rows while sound plays never does.
                            if(currentPos > 0 && currentPos % 5 == 0) {
                                mInterstitialAd = new InterstitialAd(getActivity());
                                mInterstitialAd.setAdUnitId(getString(R.string.ad_interstitial_id));
                                AdRequest adRequest = new AdRequest.Builder()
                                        .addTestDevice("YOUR_TEST_DEVICE_ID")
                                        .build();
                                mInterstitialAd.loadAd(adRequest);
                                // The ad is shown as soon as it finishes loading.
                                mInterstitialAd.setAdListener(new AdListener(){
                                    @Override
                                    public void onAdLoaded() {
                                        mInterstitialAd.show();
                                    }
                                });
                            }
                        }
                        // The completion listener is set on whichever player is current, so a
                        // sound that ends on its own clears the marker.
                        mediaPlayer.setOnCompletionListener(FavouritesFragment.this);
                    }else {
                        mediaPlayer = MediaPlayer.create(getActivity(), ringtoneModels.get(currentPos).getResId());
                        mediaPlayer.start();
                        mediaPlayPos = currentPos;
                        mediaPlayer.setOnCompletionListener(FavouritesFragment.this);
                        if(currentPos > 0 && currentPos % 5 == 0) {
                            mInterstitialAd = new InterstitialAd(getActivity());
                            mInterstitialAd.setAdUnitId(getString(R.string.ad_interstitial_id));
                            AdRequest adRequest = new AdRequest.Builder()
                                    .addTestDevice("YOUR_TEST_DEVICE_ID")
                                    .build();
                            mInterstitialAd.loadAd(adRequest);
                            mInterstitialAd.setAdListener(new AdListener(){
                                @Override
                                public void onAdLoaded() {
                                    mInterstitialAd.show();
                                }
                            });
                        }
                    }
                    // Any exception above skips this refresh and leaves the adapter's marker as it
                    // was.
                    ringtoneListAdapter.setPlayPos(mediaPlayPos);
                    ringtoneListAdapter.notifyDataSetChanged();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onLikeClick(int currentPos) {
                try {
                    // Only the clicked row's own sound is stopped; the favourite is then removed
                    // by its resId.
                    if(mediaPlayPos == currentPos) {
                        if (mediaPlayer.isPlaying())
                            mediaPlayer.stop();
                    }
                    SQLiteHelper db = new SQLiteHelper(getActivity());
                    db.open();
                    if(db.removeFavourite(ringtoneModels.get(currentPos))){
                        Toast.makeText(getActivity(), "Removed from Favourite successfully!", Toast.LENGTH_SHORT).show();
                    }
                    db.close();
                    // The list handed to the adapter is refilled in place rather than replaced,
                    // and then the adapter is notified.
                    ringtoneModels.clear();
                    ringtoneModels.addAll(getAllFavourites());
                    // Removal shifts later rows up one index, so removing row 2 moves row 3 to
                    // index 2; the play marker is therefore cleared rather than left pointing at
                    // another row.
                    mediaPlayPos = -1;
                    ringtoneListAdapter.setPlayPos(mediaPlayPos);
                    ringtoneListAdapter.notifyDataSetChanged();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onDetailsClick(int currentPos) {
                try {
                    if(mediaPlayer != null && mediaPlayer.isPlaying()) {
                        mediaPlayer.stop();
                        mediaPlayPos = -1;
                        ringtoneListAdapter.setPlayPos(mediaPlayPos);
                        ringtoneListAdapter.notifyDataSetChanged();
                    }
                    Intent intent = new Intent(getActivity(), RingtoneCarousalActivity.class);
                    intent.putExtra("currentPos", currentPos);
                    // The whole list goes out as a Serializable extra together with the clicked
                    // index, so its elements must be serializable.
                    intent.putExtra("ringtoneModels", ringtoneModels);
                    startActivity(intent);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
        rvRingtoneList.setAdapter(ringtoneListAdapter);
    }

    /**
     * Opens a fresh helper for one read and closes it again; it returns an empty list when the
     * table has no rows.
     */
    private ArrayList<RingtoneModel> getAllFavourites() {
        ArrayList<RingtoneModel> ringtoneModels = new ArrayList<>();
        SQLiteHelper db = new SQLiteHelper(getActivity());
        db.open();
        ringtoneModels.addAll(db.getAllFavourites());
        db.close();
        return ringtoneModels;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops the player but keeps it; the next play click finds it idle and replaces it.
        if(mediaPlayer != null && mediaPlayer.isPlaying())
            mediaPlayer.stop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The player is released when the fragment goes away.
        if(mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // Runs when a sound ends on its own, clearing the marker so no row is shown as playing.
        try {
            mediaPlayPos = -1;
            ringtoneListAdapter.setPlayPos(mediaPlayPos);
            ringtoneListAdapter.notifyDataSetChanged();
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
